package com.weldaza.fma.model;

import java.util.List;

/**
 * An answer of the rewards API: whether the call succeeded, its errors, and, for the member's
 * login, their account, the studio's perks and their vouchers.
 */
public class PKVResponse {

    private boolean success;
    private List<PKVErrorCode> errors;
    private PKVEntity entity;
    private List<Perk> perks;
    private List<PKVVoucher> vouchers;

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public List<PKVErrorCode> getErrors() {
        return errors;
    }

    public PKVEntity getEntity() {
        return entity;
    }

    public List<Perk> getPerks() {
        return perks;
    }

    public List<PKVVoucher> getVouchers() {
        return vouchers;
    }
}
