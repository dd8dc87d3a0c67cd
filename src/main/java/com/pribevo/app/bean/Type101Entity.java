/*
 * A plain holder for one bigImg entry's title, image address, target url and type, filled and read
 * only through its setters and getters, with no parsing or checks of its own.
 */
package com.pribevo.app.bean;

/**
 * 101类型对应实体 (an element of "bigImg")
 */
@Deprecated
public class Type101Entity {
    private String title;
    private String imgSrc;
    private String url;
    private int type;

    public String getImgSrc() {
        return imgSrc;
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

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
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

}
