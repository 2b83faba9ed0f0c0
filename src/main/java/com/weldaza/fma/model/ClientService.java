/*
 * Holds one service the client owns as a bean: a name, a total and remaining visit count, a
 * current flag and active, expiration and payment dates, with no logic tying them together.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A service the client owns: visits paid for, remaining and the dates it is valid.
 */
public class ClientService {

    private String name;
    /**
     * Both counts are primitives that default to 0, and the setters do no checking, so remaining
     * is not kept at or below count.
     */
    private int count;
    private int remaining;
    /**
     * Boxed and null until set; unboxing a null current throws.
     */
    private Boolean current;
    /**
     * All three dates are null until set, and nothing checks that activeDate comes before
     * expirationDate.
     */
    private Date activeDate;
    private Date expirationDate;
    private Date paymentDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public Boolean getCurrent() {
        return current;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }

    public Date getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }
}
