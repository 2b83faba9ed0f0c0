/*
 * Holds one promotion's id, group id, title, body text, image address and link address, and is
 * Serializable. Every field except groupId has a setter, while groupId has only a getter.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * One of the studio's promotions (news and offers).
 */
public class Promo implements Serializable {

    private long id;
    private long groupId;
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
