/*
 * Holds the booking site's per-location settings: the studio locale, a region currency setting and
 * three appointment and subscription flags.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The booking site's settings for the studio's location.
 */
public class LocationMBOSettings implements Serializable {

    /**
     * Locale kept as a raw string; no parsing or validation happens here.
     */
    private String studioLocale;
    /**
     * An Integer, so it is null when unset and callers must check before unboxing.
     */
    private Integer useRegionCurrency;
    /**
     * This flag and the two below are primitives, so each reads as false when not set.
     */
    private boolean subsInRed;
    private boolean apptDirectConfirm;
    private boolean apptStartByBookTime;

    public String getStudioLocale() {
        return studioLocale;
    }

    public void setStudioLocale(String studioLocale) {
        this.studioLocale = studioLocale;
    }

    public Integer getUseRegionCurrency() {
        return useRegionCurrency;
    }

    public void setUseRegionCurrency(Integer useRegionCurrency) {
        this.useRegionCurrency = useRegionCurrency;
    }

    public boolean getSubsInRed() {
        return subsInRed;
    }

    public void setSubsInRed(boolean subsInRed) {
        this.subsInRed = subsInRed;
    }

    public boolean getApptDirectConfirm() {
        return apptDirectConfirm;
    }

    public void setApptDirectConfirm(boolean apptDirectConfirm) {
        this.apptDirectConfirm = apptDirectConfirm;
    }

    public boolean getApptStartByBookTime() {
        return apptStartByBookTime;
    }

    public void setApptStartByBookTime(boolean apptStartByBookTime) {
        this.apptStartByBookTime = apptStartByBookTime;
    }
}
