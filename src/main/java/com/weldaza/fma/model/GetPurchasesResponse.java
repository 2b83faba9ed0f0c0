/*
 * Holds the purchased sale items of a response and a comparator that orders them by their sale's
 * time.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetPurchasesResponse extends BaseMindBodyResponse {

    private List<SaleItem> saleItems;

    public List<SaleItem> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }

    /**
     * Orders sale items by the time of their sale, earliest first.
     */
    public static Comparator<SaleItem> getSaleItemComparatorByDate() {
        return new Comparator<SaleItem>() {
            @Override
            public int compare(SaleItem first, SaleItem second) {
                // An item with no sale contributes null, so the comparator never dereferences a
                // missing sale; where that null ranks is up to compareDates.
                return compareDates(first.getSale() != null ? first.getSale().getSaleDateTime() : null,
                        second.getSale() != null ? second.getSale().getSaleDateTime() : null);
            }
        };
    }
}
