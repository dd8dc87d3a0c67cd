/*
 * Holds one picture's title, url and desc and makes it Parcelable so it can travel in an Intent.
 * writeToParcel flattens the three strings, and CREATOR rebuilds a fresh object from them in the
 * same order. Setters fill the object before it is sent; on the receiving side only getUrl and
 * getDesc read it back.
 */
package com.pribevo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图集中的一张图片 (an element of "imgSrcs"); it travels to PhotoBrowserActivity in an intent.
 */
public class ImageEntity implements Parcelable {
    private String title;
    private String url;
    private String desc;

    /**
     * The CREATOR reads the fields in the order writeToParcel writes them: title, url, desc.
     */
    public static final Parcelable.Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {

        @Override
        public ImageEntity createFromParcel(Parcel source) {
            // The fields are assigned directly, which the nested CREATOR may do because it sits
            // inside the class.
            ImageEntity bean = new ImageEntity();
            bean.title = source.readString();
            bean.url = source.readString();
            bean.desc = source.readString();
            return bean;
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "图片实体 [title=" + title + ", url=" + url + ", desc=" + desc + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be written and read at the same position in createFromParcel;
        // otherwise every later string is read into the wrong field.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(desc);
    }

}
