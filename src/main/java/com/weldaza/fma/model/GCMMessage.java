package com.weldaza.fma.model;

import java.util.Date;

/**
 * A push message the studio sent, as listed on the notifications screen.
 */
public class GCMMessage {

    private Date dateCreated;
    private String location;
    private String text;

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
