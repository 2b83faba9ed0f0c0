/*
 * Describes one studio-defined schedule tab: its id, name, program ids, what kind of items it
 * lists and extra data. A copy constructor makes a field-by-field copy so a tab can be changed
 * without touching the original.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A schedule tab the studio defines: its programs and whether it lists classes, appointments, workshops or a web page.
 */
public class MBOTab implements Serializable {

    private int tabID;
    private String name;
    /**
     * All program ids are held in one string; this class never splits or checks it.
     */
    private String programIDs;
    private boolean isReservation;
    private boolean isAppointment;
    private boolean isEnrollment;
    /**
     * Free-form string; no format is enforced here.
     */
    private String data;

    public MBOTab() {
    }

    /**
     * Copies all seven fields; since they are primitives or immutable strings, the copy shares
     * nothing mutable with other. A field added to the class must be copied here too, or copies
     * will hold its default instead. A null other throws a NullPointerException.
     */
    public MBOTab(MBOTab other) {
        tabID = other.tabID;
        name = other.name;
        programIDs = other.programIDs;
        isReservation = other.isReservation;
        isAppointment = other.isAppointment;
        isEnrollment = other.isEnrollment;
        data = other.data;
    }

    public int getTabID() {
        return tabID;
    }

    public void setTabID(int tabID) {
        this.tabID = tabID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProgramIDs() {
        return programIDs;
    }

    public void setProgramIDs(String programIDs) {
        this.programIDs = programIDs;
    }

    public boolean getIsReservation() {
        return isReservation;
    }

    public void setIsReservation(boolean isReservation) {
        this.isReservation = isReservation;
    }

    public boolean getIsAppointment() {
        return isAppointment;
    }

    public void setIsAppointment(boolean isAppointment) {
        this.isAppointment = isAppointment;
    }

    public boolean getIsEnrollment() {
        return isEnrollment;
    }

    public void setIsEnrollment(boolean isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
