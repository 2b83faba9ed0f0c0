/*
 * An appointment's times, location, staff, session type and notes, together with the server's
 * action and messages. It is passed between components as a Parcelable by writing the whole object
 * with Java serialization.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An appointment to book, or the one the server booked, with the outcome of that call.
 */
public class Appointment implements Serializable, Parcelable {

    /**
     * Nullable until set; nothing here checks that the end follows the start.
     */
    private Date startDateTime;
    private Date endDateTime;
    private Location location;
    private Staff staff;
    private SessionType sessionType;
    private String notes;
    /**
     * Has no getter; read only through isActionFailed and isActionNone.
     */
    private String action;
    /**
     * Starts as an empty list, but setMessages can replace it with null.
     */
    private List<String> messages = new ArrayList<>();

    /**
     * Case-insensitive, so "failed" and "FAILED" both count. A null action makes this and
     * isActionNone false.
     */
    public boolean isActionFailed() {
        return "Failed".equalsIgnoreCase(action);
    }

    public boolean isActionNone() {
        return "None".equalsIgnoreCase(action);
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        // The parcel holds only serialized bytes and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object graph goes through Java serialization, so every field type, including
        // those added later, must be Serializable or writing fails.
        dest.writeSerializable(this);
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            // Reads back what writeToParcel wrote; the cast holds only for parcels written by this
            // class.
            return (Appointment) in.readSerializable();
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
