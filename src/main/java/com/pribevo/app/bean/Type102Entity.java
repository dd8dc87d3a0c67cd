package com.pribevo.app.bean;

/**
 * 102类型对应实体
 */
@Deprecated
public class Type102Entity {
    /**
     * Every field defaults to null or 0, with no placeholder text as in TypeEntity, so callers get
     * null strings for unset values.
     */
    private String title;
    private String brief;
    private String imgSrc;
    private String comment;
    private String url;
    private int type;
    private int itemType;
    /**
     * The timestamp stays 0 until setTimestamp is called.
     */
    private long timestamp;

    /**
     * @return the brief
     */
    public String getBrief() {
        return brief;
    }

    /*
     * 获取comment
     */
    public String getComment() {
        return comment;
    }

    /*
     * 获取imgsrc
     */
    public String getImgSrc() {
        return imgSrc;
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

    /**
     * @param brief the brief to set
     */
    public void setBrief(String brief) {
        this.brief = brief;
    }

    /* 设置comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /*
     * 设置imgsrc
     */
    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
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

    @Override
    public String toString() {
        return "102类型对应实体 [title=" + title + ", brief=" + brief + ", imgsrc=" + imgSrc + ", comment=" + comment
                + ", url=" + url + ", type=" + type + ", itemType=" + itemType + ", timestamp=" + timestamp + "]";
    }

}
