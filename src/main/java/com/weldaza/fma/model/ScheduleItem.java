/*
 * Holds a staff member's bookable block or a single slot: id, start, end, bookable end, staff,
 * session type and location. It is both Serializable and Parcelable, and the Parcelable side
 * writes the whole object as one Serializable. ScheduleItemHelper clones a block with the copy
 * constructor and then sets new times on each copy.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A bookable slot of a staff member for a session type: appointments may start from the start
 * until the bookable end.
 */
public class ScheduleItem implements Serializable, Parcelable {

    private int id;
    private Date startDateTime;
    private Date endDateTime;
    /**
     * The latest moment an appointment may start within the block. When it is null,
     * ScheduleItemHelper uses the end minus the session length instead.
     */
    private Date bookableEndDateTime;
    private Staff staff;
    private SessionType sessionType;
    private Location location;

    public ScheduleItem() {
    }

    /**
     * Copies references, not values: the Date, Staff, SessionType and Location objects are shared
     * with the source. Mutating a shared Date in place would change both items, which is why the
     * splitter sets new Date objects on each slot.
     */
    public ScheduleItem(ScheduleItem other) {
        id = other.id;
        startDateTime = other.startDateTime;
        endDateTime = other.endDateTime;
        bookableEndDateTime = other.bookableEndDateTime;
        staff = other.staff;
        sessionType = other.sessionType;
        location = other.location;
    }

    public void setId(int id) {
        this.id = id;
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

    public Date getBookableEndDateTime() {
        return bookableEndDateTime;
    }

    public void setBookableEndDateTime(Date bookableEndDateTime) {
        this.bookableEndDateTime = bookableEndDateTime;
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

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object through Java serialization. The type of every non-null field
        // must therefore be Serializable, or writing fails.
        dest.writeSerializable(this);
    }

    public static final Creator<ScheduleItem> CREATOR = new Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel in) {
            // Reads back what writeToParcel wrote. The cast holds because that method writes the
            // ScheduleItem itself.
            return (ScheduleItem) in.readSerializable();
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
