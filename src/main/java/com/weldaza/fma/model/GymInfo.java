/*
 * Groups what is known of the selected gym: its id, contact, settings, live-edit booking pages and
 * promo groups, all serializable as one object.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

/**
 * Everything the app's backend says about the selected gym.
 */
public class GymInfo implements Serializable {

    private String gymId;
    private Contact contact;
    /**
     * Settings, live-edit data and promo groups have getters but no setters in this class.
     */
    private GymSettings settings;
    private GymLiveEdit liveEdit;
    private List<PromosGroup> promosGroups;

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public GymSettings getSettings() {
        return settings;
    }

    public GymLiveEdit getLiveEdit() {
        return liveEdit;
    }

    public List<PromosGroup> getPromosGroups() {
        return promosGroups;
    }
}
