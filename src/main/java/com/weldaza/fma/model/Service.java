package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A service (pricing option) the client can buy. Two services are the same when their IDs are.
 */
public class Service implements Serializable {

    private String serviceID;
    private String name;
    private String description;
    private Double price;
    private Double onlinePrice;
    private Double taxRate = 0.0;
    private Double taxIncluded = 0.0;
    private Long productID;
    private Long categoryID;
    private int count;
    private String typeGroup;
    private Long typeGroupID;
    private String locationID;
    private MBOPromo appliedPromo;

    /**
     * Applies the promo when it is for this service, otherwise drops any promo applied before;
     * null just drops it. Returns whether the promo now applies.
     */
    public boolean applyPromo(MBOPromo promo) {
        boolean matches = promo != null && serviceID != null && serviceID.equals(promo.getServiceID());
        appliedPromo = matches ? promo : null;
        return matches;
    }

    /**
     * The code of the applied promo, or null.
     */
    public String getAppliedPromo() {
        return appliedPromo != null ? appliedPromo.getPromoCode() : null;
    }

    /**
     * The online price less the applied promo's discount, never below zero.
     */
    public Double getPriceWithPromo() {
        double base = getOnlinePrice() != null ? getOnlinePrice() : 0.0;
        if (appliedPromo == null) {
            return base;
        }
        return Math.max(0.0, base - appliedPromo.getDiscount());
    }

    /**
     * The price when bought online; the plain price when no online price is set.
     */
    public Double getOnlinePrice() {
        return onlinePrice != null ? onlinePrice : price;
    }

    public void setOnlinePrice(Double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public Double getTaxIncluded() {
        return taxIncluded;
    }

    public void setTaxIncluded(Double taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public void setProductID(Long productID) {
        this.productID = productID;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(String typeGroup) {
        this.typeGroup = typeGroup;
    }

    public Long getTypeGroupID() {
        return typeGroupID;
    }

    public void setTypeGroupID(Long typeGroupID) {
        this.typeGroupID = typeGroupID;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Service)) {
            return false;
        }
        Service other = (Service) o;
        return serviceID != null ? serviceID.equals(other.serviceID) : other.serviceID == null;
    }

    @Override
    public int hashCode() {
        return serviceID != null ? serviceID.hashCode() : 0;
    }
}
