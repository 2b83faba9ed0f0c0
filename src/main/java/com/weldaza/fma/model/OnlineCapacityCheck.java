/*
 * Pairs a class instance id with whether online space remains for that class.
 */
package com.weldaza.fma.model;

/**
 * Whether a class still has space for online booking.
 */
public class OnlineCapacityCheck {

    private int classInstanceID;
    /**
     * Boolean, so null means no answer was set, which differs from false.
     */
    private Boolean onlineSpaceAvail;

    public void setClassInstanceID(int classInstanceID) {
        this.classInstanceID = classInstanceID;
    }

    public Boolean getOnlineSpaceAvail() {
        return onlineSpaceAvail;
    }

    public void setOnlineSpaceAvail(Boolean onlineSpaceAvail) {
        this.onlineSpaceAvail = onlineSpaceAvail;
    }
}
