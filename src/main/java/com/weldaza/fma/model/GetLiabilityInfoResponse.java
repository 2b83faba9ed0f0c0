/*
 * Carries the studio's liability waiver setting and text that a response returns.
 */
package com.weldaza.fma.model;

public class GetLiabilityInfoResponse extends BaseMindBodyResponse {

    private LiabilityInfo liabilityInfo;

    public LiabilityInfo getLiabilityInfo() {
        return liabilityInfo;
    }

    public void setLiabilityInfo(LiabilityInfo liabilityInfo) {
        this.liabilityInfo = liabilityInfo;
    }
}
