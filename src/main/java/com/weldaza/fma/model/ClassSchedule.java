/*
 * Describes a recurring class offering: which class, staff and location, a date range, a daily
 * time window and seven per-weekday flags. getDaysOfWeekString turns the flags into an ordered
 * weekday map for display, and hasFailedAction reads the action string stored by setAction. The
 * Parcelable side writes no fields one by one; it wraps Java serialization, so the whole object
 * graph, including the clients list and nested objects, travels through a Parcel as one serialized
 * value.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.util.DateTimeUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recurring class schedule; enrollments (workshops) are schedules the client signs up to as a whole.
 */
public class ClassSchedule implements Serializable, Parcelable {

    private Integer id;
    private ClassDescription classDescription;
    private Staff staff;
    private Location location;
    /**
     * The date range and the time-of-day window are kept as four separate Date fields, and nothing
     * in this class combines them.
     */
    private Date startDate;
    private Date endDate;
    private Date startTime;
    private Date endTime;
    /**
     * One flag per weekday; there are setters but no getters, so outside code reads them only
     * through getDaysOfWeekString.
     */
    private boolean daySunday;
    private boolean dayMonday;
    private boolean dayTuesday;
    private boolean dayWednesday;
    private boolean dayThursday;
    private boolean dayFriday;
    private boolean daySaturday;
    /**
     * Boxed, so it is null until set, and callers that unbox getIsAvailable must handle null.
     */
    private Boolean isAvailable;
    private List<Client> clients;
    private List<String> messages;
    /**
     * Has a setter but no getter; it is read only by hasFailedAction.
     */
    private String action;

    /**
     * The weekdays the schedule meets on, Sunday first, keyed by their short name as "%ta" formats
     * it (e.g. "Mon"), with the Calendar.DAY_OF_WEEK value.
     */
    public Map<String, Integer> getDaysOfWeekString() {
        // Index i maps to Calendar.SUNDAY + i, so this Sunday-to-Saturday order must match
        // Calendar's numbering (SUNDAY 1 through SATURDAY 7); reordering it would shift every day.
        boolean[] days = {daySunday, dayMonday, dayTuesday, dayWednesday, dayThursday, dayFriday, daySaturday};
        // LinkedHashMap keeps insertion order, so callers iterate the days Sunday first; a plain
        // HashMap would lose that order.
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                // Example: with dayMonday set, i is 1 and dayOfWeek is 1 + 1 = 2, which is
                // Calendar.MONDAY.
                int dayOfWeek = Calendar.SUNDAY + i;
                map.put(DateTimeUtils.getWeekdayName(dayOfWeek), dayOfWeek);
            }
        }
        // With no flags set this returns an empty map, not null.
        return map;
    }

    public boolean hasFailedAction() {
        // The literal comes first so a null action gives false instead of throwing; the match
        // ignores case, so "FAILED" also counts.
        return "Failed".equalsIgnoreCase(action);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setDaySunday(boolean daySunday) {
        this.daySunday = daySunday;
    }

    public void setDayMonday(boolean dayMonday) {
        this.dayMonday = dayMonday;
    }

    public void setDayTuesday(boolean dayTuesday) {
        this.dayTuesday = dayTuesday;
    }

    public void setDayWednesday(boolean dayWednesday) {
        this.dayWednesday = dayWednesday;
    }

    public void setDayThursday(boolean dayThursday) {
        this.dayThursday = dayThursday;
    }

    public void setDayFriday(boolean dayFriday) {
        this.dayFriday = dayFriday;
    }

    public void setDaySaturday(boolean daySaturday) {
        this.daySaturday = daySaturday;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written with Java serialization, so any non-serializable object
        // reachable from it makes this write fail.
        dest.writeSerializable(this);
    }

    /**
     * Android looks up a public static final field named CREATOR to rebuild the object on the
     * receiving side.
     */
    public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
        @Override
        public ClassSchedule createFromParcel(Parcel in) {
            // The receiver gets a new deserialized copy, not the sender's instance, so changes on
            // one side are not seen on the other.
            return (ClassSchedule) in.readSerializable();
        }

        @Override
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };
}
