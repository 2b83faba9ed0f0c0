/*
 * Holds one booking: its id, class or appointment id, name, start and end, location, staff,
 * sign-in and late-cancel flags, confirmation and client. Equality and the hash code depend only
 * on the id, so a copy rebuilt from a Parcel still matches the original. It becomes Parcelable by
 * writing itself as one Serializable.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's booking of a class or an appointment.
 */
public class Visit implements Serializable, Parcelable {

    private long id;
    /**
     * These ids are boxed Integers, so either one may be null when the booking has no id of that
     * kind.
     */
    private Integer classID;
    private Integer appointmentID;
    private String name;
    private Date startDateTime;
    private Date endDateTime;
    private Location location;
    private Staff staff;
    /**
     * These flags are boxed Booleans: null means no value was given, which is not the same as
     * false. Callers must null-check before unboxing.
     */
    private Boolean signedIn;
    private Boolean lateCancelled;
    /**
     * A booking is confirmed unless its waitlist entry says otherwise.
     */
    private boolean confirmed = true;
    private Client client;

    /**
     * The start and end are equal when the time is not set yet.
     */
    public boolean isVisitTimeTBD() {
        // A null start gives false, and a non-null start with a null end also gives false, since
        // Date.equals(null) is false. For example, a start and an end at the same moment give
        // true.
        return startDateTime != null && startDateTime.equals(endDateTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public Integer getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(Integer appointmentID) {
        this.appointmentID = appointmentID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Boolean getSignedIn() {
        return signedIn;
    }

    public void setSignedIn(Boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Boolean getLateCancelled() {
        return lateCancelled;
    }

    public void setLateCancelled(Boolean lateCancelled) {
        this.lateCancelled = lateCancelled;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * One booking is one visit id, whichever copy holds it (GeofenceNotifier keys its
     * notification on the hash code).
     */
    @Override
    public boolean equals(Object o) {
        // Also false for null, since instanceof fails on null. Two visits that both have id 0,
        // such as two whose id was never set, compare equal.
        return o instanceof Visit && ((Visit) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids give
        // equal hashes. For example, id 5 gives 5, and id 4294967296 (2^32) gives 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole Visit, including its Location, Staff and Client. The types of those
        // fields, when they are non-null, must be Serializable or writing fails.
        dest.writeSerializable(this);
    }

    public static final Creator<Visit> CREATOR = new Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel in) {
            // Returns a new object rather than the one that was written, so identity differs, but
            // equals still matches it by id.
            return (Visit) in.readSerializable();
        }

        @Override
        public Visit[] newArray(int size) {
            return new Visit[size];
        }
    };
}
