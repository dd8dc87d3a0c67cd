/*
 * A deprecated mutable holder for a multi-picture item: title, comment, a main image source plus
 * three numbered extra sources, a URL, two int codes and a timestamp. No field has an initializer,
 * so strings start null and numbers zero until setters run. Nothing validates or links the values.
 */
package com.pribevo.app.bean;

/**
 * 多图对应实体
 */
@Deprecated
public class MorePicEntity {
    private String title;
    private String comment;
    private String imgSrc;

    /**
     * Three extra image slots alongside imgSrc, each set and read on its own; none is required,
     * and an unset one stays null.
     */
    private String imgSrc1;
    private String imgSrc2;
    private String imgSrc3;

    private String url;
    /**
     * type and itemType are separate codes; nothing here keeps them consistent with each other.
     */
    private int type;
    private int itemType;
    private long timestamp;

    /**
     * Leaves every field at its Java default, so a fresh instance has null strings, zero type
     * codes and a timestamp of 0.
     */
    public MorePicEntity() {

    }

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

    /*
     * 获取imgSrc1
     */
    public String getImgSrc1() {
        return imgSrc1;
    }

    /*
     * 获取imgSrc2
     */
    public String getImgSrc2() {
        return imgSrc2;
    }

    /*
     * 获取imgSrc3
     */
    public String getImgSrc3() {
        return imgSrc3;
    }

    /**
     * @return the itemType
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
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
     * 设置comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /*
     * 设置imgSrc
     */
    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    /*
     * 设置imgSrc1
     */
    public void setImgSrc1(String imgSrc1) {
        this.imgSrc1 = imgSrc1;
    }

    /*
     * 设置imgSrc2
     */
    public void setImgSrc2(String imgSrc2) {
        this.imgSrc2 = imgSrc2;
    }

    /*
     * 设置imgSrc3
     */
    public void setImgSrc3(String imgSrc3) {
        this.imgSrc3 = imgSrc3;
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /*
     * 设置title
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

    /*
     * 设置url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Joins all ten fields for logging; unset strings appear as the text "null".
     */
    @Override
    public String toString() {
        return "多图的实体 [title=" + title + ", comment=" + comment + ", imgSrc=" + imgSrc + ", imgSrc1=" + imgSrc1
                + ", imgSrc2=" + imgSrc2 + ", imgSrc3=" + imgSrc3 + ", url=" + url + ", type=" + type + ", itemType="
                + itemType + ", timestamp=" + timestamp + "]";
    }

}
