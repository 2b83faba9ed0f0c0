/*
 * Carries a balance and a list of unpaid visits for one My Account row; the setters store the
 * given references and the getters return them unchanged, with nothing computed here.
 */
package com.weldaza.fma.model.views;

import com.weldaza.fma.model.Visit;

import java.util.List;

/**
 * The My Account row with the client's balance and unpaid classes.
 */
public class ClientBalanceItem {

    /**
     * Boxed, so it stays null until setBalance supplies a value.
     */
    private Double balance;
    private List<Visit> unpaidClasses;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public List<Visit> getUnpaidClasses() {
        return unpaidClasses;
    }

    public void setUnpaidClasses(List<Visit> unpaidClasses) {
        this.unpaidClasses = unpaidClasses;
    }
}
