/*
 * A single mutable holder for a content item of any type. It carries text, one image source or a
 * list of images, author, URL, type codes, a timestamp, an order string, a show flag and three
 * spare temp slots. Most strings default to the placeholder text meaning "initialization failed".
 * imgSrc and tempString default to "", type, itemType and tempInt to -1, and tempBoolean to true.
 * A caller can therefore tell an untouched field by comparing it against these defaults. order and
 * imgSrcs stay null, and show stays false, until their setters run.
 */
package com.pribevo.app.bean;

import java.util.List;

/**
 * 统一的类型实体类。
 *
 */
public class TypeEntity {

    /**
     * An unset title reads as this placeholder rather than null, so displaying it never needs a
     * null check.
     */
    private String title = "初始化失败";
    private String brief = "初始化失败";
    private String imgSrc = "";
    /**
     * Has no initializer, so getImgSrcs returns null until setImgSrcs runs; callers iterating it
     * must check for null.
     */
    private List<ImageEntity> imgSrcs;
    private String author = "初始化失败";

    private String comment = "初始化失败";

    private String url = "初始化失败";

    /**
     * -1 marks that no type has been assigned, and itemType uses the same convention.
     */
    private int type = -1;

    /**
     * 逻辑的Type
     */
    private int itemType = -1;

    /**
     * 0 means no timestamp was set.
     */
    private long timestamp = 0;

    /**
     * 临时的String值,用于动态添加所需要更多的类型
     */
    private String tempString = "";
    /**
     * 临时的int值,用于动态添加所需要更多的类型
     */
    private int tempInt = -1;
    /**
     * 临时的boolean值,用于动态添加所需要更多的类型
     */
    private boolean tempBoolean = true;

    /**
     * Stored as a String, unlike the int order in FenleiEntity, and null by default.
     */
    private String order;

    /**
     * 是否显示的标志
     */
    private boolean show;

    public String getAuthor() {
        return author;
    }

    public String getBrief() {
        return brief;
    }

    public String getComment() {
        return comment;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public List<ImageEntity> getImgSrcs() {
        return imgSrcs;
    }

    public int getItemType() {
        return itemType;
    }

    public String getOrder() {
        return order;
    }

    public int getTempInt() {
        return tempInt;
    }

    public String getTempString() {
        return tempString;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isTempBoolean() {
        return tempBoolean;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this entity.
     */
    public void setImgSrcs(List<ImageEntity> imgSrcs) {
        this.imgSrcs = imgSrcs;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTempBoolean(boolean tempBoolean) {
        this.tempBoolean = tempBoolean;
    }

    /**
     * @param tempInt the tempInt to set
     */
    public void setTempInt(int tempInt) {
        this.tempInt = tempInt;
    }

    /**
     * @param tempString the tempString to set
     */
    public void setTempString(String tempString) {
        this.tempString = tempString;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists every field, including the temp slots, for logging.
     */
    @Override
    public String toString() {
        return "TypeEntity [title=" + title + ", brief=" + brief + ", imgSrc=" + imgSrc + ", imgSrcs=" + imgSrcs
                + ", author=" + author + ", comment=" + comment + ", url=" + url + ", type=" + type + ", itemType="
                + itemType + ", timestamp=" + timestamp + ", tempString=" + tempString + ", tempInt=" + tempInt
                + ", tempBoolean=" + tempBoolean + ", order=" + order + ", show=" + show + "]";
    }



}
