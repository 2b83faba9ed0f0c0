/*
 * One scheduled class occurrence as the server returns it: its times, capacity counts, staff and
 * location, plus the signed-in client's enrolment, waitlist entry and booking messages.
 * getClassState reduces these fields to one ClassRowState for a list row. The private time and
 * capacity helpers feed that decision. The object is parcelled through Java serialization, like
 * Appointment.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.myfirstgym.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One class occurrence of the schedule, with the client's booking state attached.
 */
public class ClassData implements Serializable, Parcelable {

    /**
     * The ordinals are used as list view types.
     */
    public enum ClassRowState {
        /**
         * Moving or inserting a value changes the ordinals of the values after it.
         */
        AVAILABLE, HAS_WAITLIST, RESERVED, WAITLISTED, FULL, NOT_BOOKABLE, CANCELED, NOT_AVAILABLE
    }

    /**
     * Boxed so a missing id stays null rather than 0.
     */
    private Integer id;
    private int classScheduleId;
    private Date startDateTime;
    private Date endDateTime;
    /**
     * Null counts as not cancelled; only TRUE cancels.
     */
    private Boolean isCanceled;
    private boolean substitute;
    /**
     * Kept as text; only "false", in any case, makes the class inactive, and null counts as
     * active.
     */
    private String active;
    /**
     * Null counts as open for booking; only FALSE closes it.
     */
    private Boolean isAvailable;
    /**
     * Only TRUE turns a full class into HAS_WAITLIST.
     */
    private Boolean isWaitlistAvailable;
    private boolean isEnrolled;
    private int maxCapacity;
    /**
     * 0 means no separate limit for web bookings.
     */
    private int webCapacity;
    private int totalBooked;
    private int webBooked;
    private ClassDescription classDescription;
    private Staff staff;
    private Location location;
    private Resource resource;
    private List<Client> clients;
    private List<String> messages;
    private String action;
    /**
     * Starts empty, though setVisits or setClassData can make it null.
     */
    private List<Visit> visits = new ArrayList<>();
    private WaitlistEntry waitlistEntry;

    public ClassData() {
    }

    /**
     * Copies every field of the given class into this one.
     */
    public void setClassData(ClassData other) {
        // A shallow copy: the lists, dates and nested objects become shared by both instances, so
        // a change through one shows in the other.
        id = other.id;
        classScheduleId = other.classScheduleId;
        startDateTime = other.startDateTime;
        endDateTime = other.endDateTime;
        isCanceled = other.isCanceled;
        substitute = other.substitute;
        active = other.active;
        isAvailable = other.isAvailable;
        isWaitlistAvailable = other.isWaitlistAvailable;
        isEnrolled = other.isEnrolled;
        maxCapacity = other.maxCapacity;
        webCapacity = other.webCapacity;
        totalBooked = other.totalBooked;
        webBooked = other.webBooked;
        classDescription = other.classDescription;
        staff = other.staff;
        location = other.location;
        resource = other.resource;
        clients = other.clients;
        messages = other.messages;
        action = other.action;
        visits = other.visits;
        waitlistEntry = other.waitlistEntry;
    }

    /**
     * The state as seen by a gym that allows mobile sign-up.
     */
    public ClassRowState getClassState() {
        return getClassState(true);
    }

    /**
     * Cancelled first; an ended or inactive class is not available; then the client's own booking
     * or waitlist entry; then the booking window (IsAvailable, not started yet); then capacity
     * (full, or full with a waitlist); then whether the gym lets members book from the app.
     */
    public ClassRowState getClassState(boolean allowMobileSignup) {
        // One now is used for both the end and start checks, so they agree.
        final Date now = new Date();
        if (Boolean.TRUE.equals(isCanceled)) {
            return ClassRowState.CANCELED;
        }
        // A class that is inactive or already over is not available, even if the client is
        // enrolled in it.
        if ("false".equalsIgnoreCase(active) || hasEnded(now)) {
            return ClassRowState.NOT_AVAILABLE;
        }
        // Enrolment is checked before start time and capacity, so an enrolled client sees RESERVED
        // in a class that has begun or is full.
        if (isEnrolled) {
            return ClassRowState.RESERVED;
        }
        if (waitlistEntry != null) {
            return ClassRowState.WAITLISTED;
        }
        // A class that has started but not ended can be booked by nobody new.
        if (Boolean.FALSE.equals(isAvailable) || hasStarted(now)) {
            return ClassRowState.NOT_AVAILABLE;
        }
        // With maxCapacity 20 and totalBooked 20, the class is full; a null isWaitlistAvailable
        // then gives FULL.
        if (isFull()) {
            return Boolean.TRUE.equals(isWaitlistAvailable) ? ClassRowState.HAS_WAITLIST : ClassRowState.FULL;
        }
        // The mobile-signup flag is checked last, so a full class still shows FULL or HAS_WAITLIST
        // rather than NOT_BOOKABLE.
        if (!allowMobileSignup) {
            return ClassRowState.NOT_BOOKABLE;
        }
        return ClassRowState.AVAILABLE;
    }

    private boolean isFull() {
        // Without a positive maxCapacity, a class is never full. With maxCapacity 20, totalBooked
        // 8, webCapacity 5 and webBooked 5, the web limit alone makes it full.
        return hasCapacityInfo() && (totalBooked >= maxCapacity || (webCapacity > 0 && webBooked >= webCapacity));
    }

    private boolean hasStarted(Date now) {
        // A class with no time set never counts as started, nor does one with no start. A start
        // equal to now already counts as started.
        return !isClassTimeTBD() && startDateTime != null && !startDateTime.after(now);
    }

    /**
     * A class whose time is to be decided counts as ended only once its day is over.
     */
    private boolean hasEnded(Date now) {
        // Falls back to the start when no end is given; with neither, the class never counts as
        // ended.
        Date end = endDateTime != null ? endDateTime : startDateTime;
        if (end == null) {
            return false;
        }
        // A TBD class set for Monday 14:00 ends at 00:00 on Tuesday, the start of the next day in
        // the device's time zone.
        if (isClassTimeTBD()) {
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(end);
            endOfDay.set(Calendar.HOUR_OF_DAY, 0);
            endOfDay.set(Calendar.MINUTE, 0);
            endOfDay.set(Calendar.SECOND, 0);
            endOfDay.set(Calendar.MILLISECOND, 0);
            endOfDay.add(Calendar.DATE, 1);
            end = endOfDay.getTime();
        }
        // An end equal to now counts as ended.
        return !end.after(now);
    }

    public boolean hasCapacityInfo() {
        // Servers that send no capacity leave this 0, which turns off the full checks.
        return maxCapacity > 0;
    }

    /**
     * The start and end are equal when the class time is not set yet.
     */
    public boolean isClassTimeTBD() {
        // A null start is never TBD. A null end with a set start is not TBD either, because
        // equals(null) is false.
        return startDateTime != null && startDateTime.equals(endDateTime);
    }

    public boolean hasFailedAction() {
        return "Failed".equalsIgnoreCase(action);
    }

    /**
     * True when a class or client message says the client has no service to pay with.
     */
    public boolean hasNeedsPaymentError() {
        // Each message is mapped to a string resource by AddClientsToClassesResponse and compared
        // with the no-payment-options resource; an empty merged list gives false.
        for (String message : getMergedMessages()) {
            if (AddClientsToClassesResponse.convertMessageToStringResource(message) == R.string.class_error_no_payment_options) {
                return true;
            }
        }
        return false;
    }

    /**
     * The class messages followed by the messages of each client.
     */
    public List<String> getMergedMessages() {
        // A new list on each call, so callers may change it without touching this class.
        List<String> merged = new ArrayList<>();
        // A null class or client message list is skipped. Class messages ["a"] with clients
        // holding ["b"] and null give ["a", "b"].
        if (messages != null) {
            merged.addAll(messages);
        }
        if (clients != null) {
            for (Client client : clients) {
                if (client.getMessages() != null) {
                    merged.addAll(client.getMessages());
                }
            }
        }
        return merged;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getClassScheduleId() {
        return classScheduleId;
    }

    public void setClassScheduleId(int classScheduleId) {
        this.classScheduleId = classScheduleId;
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

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public boolean getSubstitute() {
        return substitute;
    }

    public void setSubstitute(boolean substitute) {
        this.substitute = substitute;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public Boolean getIsWaitlistAvailable() {
        return isWaitlistAvailable;
    }

    public void setIsWaitlistAvailable(Boolean isWaitlistAvailable) {
        this.isWaitlistAvailable = isWaitlistAvailable;
    }

    public void setIsEnrolled(boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public void setWebCapacity(int webCapacity) {
        this.webCapacity = webCapacity;
    }

    public int getTotalBooked() {
        return totalBooked;
    }

    public void setTotalBooked(int totalBooked) {
        this.totalBooked = totalBooked;
    }

    public void setWebBooked(int webBooked) {
        this.webBooked = webBooked;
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

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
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

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public WaitlistEntry getWaitlistEntry() {
        return waitlistEntry;
    }

    public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
        this.waitlistEntry = waitlistEntry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field type, including lists of Client and Visit, must be Serializable for this to
        // succeed.
        dest.writeSerializable(this);
    }

    public static final Creator<ClassData> CREATOR = new Creator<ClassData>() {
        @Override
        public ClassData createFromParcel(Parcel in) {
            // The cast holds only for parcels written by writeToParcel above.
            return (ClassData) in.readSerializable();
        }

        @Override
        public ClassData[] newArray(int size) {
            return new ClassData[size];
        }
    };
}
