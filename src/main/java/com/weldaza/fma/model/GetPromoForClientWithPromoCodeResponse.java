/*
 * Carries the promotions a response returns for a client's promo code, each tied to one service.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetPromoForClientWithPromoCodeResponse extends BaseMindBodyResponse {

    private List<MBOPromo> mboPromos;

    public List<MBOPromo> getMBOPromos() {
        return mboPromos;
    }

    public void setMBOPromos(List<MBOPromo> mboPromos) {
        this.mboPromos = mboPromos;
    }
}
