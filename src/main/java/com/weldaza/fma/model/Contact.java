/*
 * Holds the studio's site and location ids, contact details, coordinates, opening hours for each
 * weekday as free text, and extra links. Phone, website, the weekday hours, comments and extra
 * links have getters but no setters, so this class's own methods can't change them; they keep the
 * value the object was built or deserialized with, which is null for a plain new instance.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.core.AppDataStore;

import java.io.Serializable;
import java.util.List;

/**
 * The studio's contact details; its site and location are what the SOAP requests are sent for.
 */
public class Contact implements AppDataStore, Serializable {

    private String siteid;
    private String locationid;
    private String title;
    private String phone;
    private String email;
    private String website;
    private String address;
    private String address2;
    /**
     * Latitude and longitude are boxed and null until set, so code that unboxes them, for example
     * to place a map marker, must check for null first.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Each day's hours are kept as a free-text string and never parsed, so any format the source
     * gives is passed through as it is.
     */
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    private String comments;
    /**
     * Unlike Client.messages there is no default list, so this field is null unless the object was
     * built with one.
     */
    private List<ExtraLink> extraLinks;

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this Contact's links.
     */
    public List<ExtraLink> getExtraLinks() {
        return extraLinks;
    }
}
