/*
 * Holds one purchased line: its parent Sale, description, price, amount paid, discount, tax,
 * quantity and returned flag. The discount and returned fields are write-only here, and no total
 * is computed from the fields.
 */
package com.weldaza.fma.model;

/**
 * One line of a purchase.
 */
public class SaleItem {

    private Sale sale;
    private String description;
    /**
     * The money fields are boxed Doubles, so each is null when no value was set. Callers must
     * check for null before unboxing or doing arithmetic.
     */
    private Double price;
    private Double amountPaid;
    private Double discount;
    private Double tax;
    /**
     * Quantity is a primitive int, so an unset quantity reads as 0, not null.
     */
    private int quantity;
    private boolean returned;

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }
}
