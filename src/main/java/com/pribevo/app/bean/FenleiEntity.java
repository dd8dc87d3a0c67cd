/*
 * A deprecated holder for a category entry that can be passed between Android components as a
 * Parcelable: title, image source, comment, URL, a visibility flag, a type code and a sort order.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same sequence: four
 * strings, a one-element boolean array, then two ints. Changing the order on one side only shifts
 * every later field on read. comment starts as "", but setComment or a parceled value can still
 * replace it with null.
 */
package com.pribevo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class FenleiEntity implements Parcelable {
    private String title;
    private String imgSrc;
    private String comment = "";
    private String url;
    private boolean isShow;
    private int type;
    private int order;// 排序

    /**
     * Builds an instance through the no-argument constructor, then fills each field by reading the
     * Parcel in exactly the order writeToParcel wrote it.
     */
    public static final Parcelable.Creator<FenleiEntity> CREATOR = new Creator<FenleiEntity>() {

        @Override
        public FenleiEntity createFromParcel(Parcel source) {
            FenleiEntity bean = new FenleiEntity();
            bean.title = source.readString();
            bean.imgSrc = source.readString();
            bean.comment = source.readString();
            bean.url = source.readString();
            // The flag comes back through an array whose length must match the length of 1 written
            // by writeToParcel; readBooleanArray fills it in place.
            boolean[] b = new boolean[1];
            source.readBooleanArray(b);
            bean.isShow = b[0];
            bean.type = source.readInt();
            bean.order = source.readInt();
            return bean;
        }

        @Override
        public FenleiEntity[] newArray(int size) {
            return new FenleiEntity[size];
        }
    };

    /*
     * 获取comment
     */
    public String getComment() {
        return comment;
    }

    /*
     * 获取imgSrc
     */
    public String getImgSrc() {
        return imgSrc;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /*
     * 获取title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /*
     * 获取url
     */
    public String getUrl() {
        return url;
    }

    /*
     * 获取isShow
     */
    public boolean isShow() {
        return isShow;
    }

    /* 设置comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /* 设置imgSrc
     */
    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /* 设置isShow
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /* 设置title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /* 设置url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints imgSrc under the label imgUrl, so search logs for that label rather than the field
     * name.
     */
    @Override
    public String toString() {
        return "分类实体 [title=" + title + ", imgUrl=" + imgSrc + ", comment=" + comment + ", url=" + url
                + ", isShow=" + isShow + ", type=" + type + ", order=" + order + "]";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imgSrc);
        dest.writeString(comment);
        dest.writeString(url);
        // Wrapped in a one-element array to match the readBooleanArray call in createFromParcel.
        boolean[] b = {isShow};
        dest.writeBooleanArray(b);
        dest.writeInt(type);
        dest.writeInt(order);
    }

}
