/*
 * Holds one purchase's id, its time, its date and its combined date-time as separate Date fields,
 * plus the Location. The id and time have setters but no getters here, so only the date, the
 * date-time and the location are read back.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A purchase the client made: when and where.
 */
public class Sale {

    private long saleId;
    private Date saleTime;
    private Date saleDate;
    /**
     * Kept apart from saleDate and saleTime. Nothing here derives one from the others, so whoever
     * fills the object must set each one it needs.
     */
    private Date saleDateTime;
    private Location location;

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public void setSaleTime(Date saleTime) {
        this.saleTime = saleTime;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public Date getSaleDateTime() {
        return saleDateTime;
    }

    public void setSaleDateTime(Date saleDateTime) {
        this.saleDateTime = saleDateTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
