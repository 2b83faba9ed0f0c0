/*
 * Holds whether the studio's liability waiver is on and the waiver text to show.
 */
package com.weldaza.fma.model;

/**
 * The studio's liability waiver that new clients must accept.
 */
public class LiabilityInfo {

    /**
     * Primitive, so a missing value reads as false, meaning the waiver is off.
     */
    private boolean enabled;
    private String liabilityCopy;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLiabilityCopy() {
        return liabilityCopy;
    }

    public void setLiabilityCopy(String liabilityCopy) {
        this.liabilityCopy = liabilityCopy;
    }
}
