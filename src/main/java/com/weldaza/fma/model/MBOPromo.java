package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A promotion code found for the client: it takes a fixed amount off one service.
 */
public class MBOPromo implements Serializable {

    private String promoCode;
    private String serviceID;
    private double discount;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
