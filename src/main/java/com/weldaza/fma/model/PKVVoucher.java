/*
 * Holds one voucher bought with points: its perk title, location, code, expiry, status and fine
 * print. Only the location has a setter; the other fields have only getters, and isUnused derives
 * the voucher's state from the status text.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A voucher the client redeemed points for.
 */
public class PKVVoucher {

    private String perkTitle;
    private String locationName;
    private String voucherCode;
    private Date expireDate;
    private String voucherStatus;
    private String finePrint;

    /**
     * Compares case-insensitively, so "UNUSED" also counts. A null status gives false rather than
     * throwing, because the literal is the receiver of the call.
     */
    public boolean isUnused() {
        return "unused".equalsIgnoreCase(voucherStatus);
    }

    public String getPerkTitle() {
        return perkTitle;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public String getFinePrint() {
        return finePrint;
    }
}
