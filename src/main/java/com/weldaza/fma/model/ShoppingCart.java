/*
 * Holds the result of a cart checkout: the cart id, its Service items, the sub, discount, tax and
 * grand totals, and an action string. Every field except the grand total is write-only here, and
 * nothing sums the items, so the totals are whatever the callers pass to the setters.
 */
package com.weldaza.fma.model;

import java.util.List;

/**
 * The cart the server checked out, with its totals.
 */
public class ShoppingCart {

    private String shoppingCartID;
    private List<Service> cartItems;
    /**
     * The totals are primitive doubles, so a total that was never set reads as 0.0, not null.
     */
    private double subTotal;
    private double discountTotal;
    private double taxTotal;
    private double grandTotal;
    private String action;

    public void setShoppingCartID(String shoppingCartID) {
        this.shoppingCartID = shoppingCartID;
    }

    public void setCartItems(List<Service> cartItems) {
        this.cartItems = cartItems;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
