/*
 * Holds a version-check result for one site, with parallel iOS and Android groups: version string,
 * update URL, forced-update flag and description. Every string defaults to "" and both flags to
 * false, so an unset field reads as empty rather than null. The class only stores what the setters
 * give; it does no comparison and no validation.
 */
package com.pribevo.app.bean;

/**
 * 描述：版本检测实体
 */
public class VersionEntity {
    // 站点id
    private String siteId = "";
    // IOS版本
    private String iosVersion = "";
    // ios更新的url
    private String iosUpdateUrl = "";
    // 是否是强制性更新 true/false
    private boolean iosForceUpdate;
    // 描述
    private String iosDesc = "";
    // android版本
    private String androidVersion = "";
    // android更新的url
    private String androidUpdateUrl = "";
    // 是否是强制性更新 true/false
    private boolean androidForceUpdate;
    // 描述
    private String androidDesc = "";

    public String getAndroidDesc() {
        return androidDesc;
    }

    public String getAndroidUpdateUrl() {
        return androidUpdateUrl;
    }

    /**
     * The version is kept as a String, so any ordering against the installed version is left to
     * the caller.
     */
    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getIosDesc() {
        return iosDesc;
    }

    public String getIosUpdateUrl() {
        return iosUpdateUrl;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * Reports only the stored flag; it is false until setAndroidForceUpdate(true) is called.
     */
    public boolean isAndroidForceUpdate() {
        return androidForceUpdate;
    }

    /**
     * Likewise false unless explicitly set.
     */
    public boolean isIosForceUpdate() {
        return iosForceUpdate;
    }

    public void setAndroidDesc(String androidDesc) {
        this.androidDesc = androidDesc;
    }

    public void setAndroidForceUpdate(boolean androidForceUpdate) {
        this.androidForceUpdate = androidForceUpdate;
    }

    public void setAndroidUpdateUrl(String androidUpdateUrl) {
        this.androidUpdateUrl = androidUpdateUrl;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setIosDesc(String iosDesc) {
        this.iosDesc = iosDesc;
    }

    public void setIosForceUpdate(boolean iosForceUpdate) {
        this.iosForceUpdate = iosForceUpdate;
    }

    public void setIosUpdateUrl(String iosUpdateUrl) {
        this.iosUpdateUrl = iosUpdateUrl;
    }

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    /**
     * Overwrites the "" default; a null argument is stored as is.
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Prints both platform groups in one line for logging.
     */
    @Override
    public String toString() {
        return "版本检测实体  [siteId=" + siteId + ", iosVersion=" + iosVersion + ", iosUpdateUrl=" + iosUpdateUrl
                + ", iosForceUpdate=" + iosForceUpdate + ", iosDesc=" + iosDesc + ", androidVersion=" + androidVersion
                + ", androidUpdateUrl=" + androidUpdateUrl + ", androidForceUpdate=" + androidForceUpdate + ", androidDesc="
                + androidDesc + "]";
    }

}
