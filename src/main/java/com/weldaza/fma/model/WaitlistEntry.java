/*
 * Holds one waitlist row for a class: the entry id, queue position, class, client, trainer and
 * location ids and names, several date and time fields, and a confirmed flag. Most fields are
 * write-only here. Only the id, position, class id and name, start and end date-times, location
 * name and confirmed flag are read back. It is Serializable and has no logic of its own.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's place on the waitlist of a class (one row of the waitlist query).
 */
public class WaitlistEntry implements Serializable {

    private Long id;
    /**
     * The position is a primitive int, so an entry whose position was never set reads as 0.
     */
    private int position;
    private Integer classID;
    private String clientID;
    private String rssid;
    private String firstName;
    private String lastName;
    /**
     * These ids are primitive ints and default to 0 when unset, unlike the boxed id and classID,
     * which stay null.
     */
    private int classScheduleID;
    private int classDescriptionID;
    private String className;
    private String classDescription;
    private int sessionTypeID;
    /**
     * classDate, startTime and endTime are kept separately from startDateTime and endDateTime.
     * Nothing here combines them, and only the combined pair has getters.
     */
    private Date classDate;
    private Date startTime;
    private Date endTime;
    private Date startDateTime;
    private Date endDateTime;
    private int trainerID;
    private String trFirstName;
    private String trLastName;
    private String bio;
    private Date enrollmentDateForward;
    /**
     * Kept as text rather than a Date, so no parsing happens in this class.
     */
    private String requestDateTime;
    private String web;
    private int locationID;
    private String locationName;
    /**
     * Defaults to false when unset, while Visit's confirmed field starts as true.
     */
    private boolean confirmed;

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setRSSID(String rssid) {
        this.rssid = rssid;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setClassScheduleID(int classScheduleID) {
        this.classScheduleID = classScheduleID;
    }

    public void setClassDescriptionID(int classDescriptionID) {
        this.classDescriptionID = classDescriptionID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public void setSessionTypeID(int sessionTypeID) {
        this.sessionTypeID = sessionTypeID;
    }

    public void setClassDate(Date classDate) {
        this.classDate = classDate;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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

    public void setTrainerID(int trainerID) {
        this.trainerID = trainerID;
    }

    public void setTrFirstName(String trFirstName) {
        this.trFirstName = trFirstName;
    }

    public void setTrLastName(String trLastName) {
        this.trLastName = trLastName;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setEnrollmentDateForward(Date enrollmentDateForward) {
        this.enrollmentDateForward = enrollmentDateForward;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * The flag is read with getConfirmed rather than isConfirmed. Being a primitive, it is never
     * null.
     */
    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
