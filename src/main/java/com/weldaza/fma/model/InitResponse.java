package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * The gyms the app may show, and what that means for the start screen.
 */
public class InitResponse {

    private ArrayList<Gym> gyms;
    private Status status;

    public enum Status {
        API_USER_DISABLED, NO_GYMS_AVAILABLE, HAS_EXACTLY_A_GYM, HAS_MANY_GYMS
    }

    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
