/*
 * Describes one gym the app can list, with its studio, place and a favorite flag, and can be
 * serialized whole.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A gym (studio location) the app can show, as the app's backend lists it.
 */
public class Gym implements Serializable {

    /**
     * The gym's own identifier as a string, kept apart from studioID below.
     */
    private String id;
    private String studioID;
    private String name;
    private String studio;
    /**
     * Country and state are free strings; nothing here checks their format.
     */
    private String country;
    private String state;
    /**
     * Primitive flag, so a gym with no value set counts as not a favorite (false).
     */
    private boolean favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudioID() {
        return studioID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
