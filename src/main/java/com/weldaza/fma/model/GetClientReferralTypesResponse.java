/*
 * Carries the referral types a response returns as plain strings; the list is stored as given,
 * with no parsing or checks.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    private List<String> clientReferralTypes;

    public List<String> getClientReferralTypes() {
        return clientReferralTypes;
    }

    public void setClientReferralTypes(List<String> clientReferralTypes) {
        this.clientReferralTypes = clientReferralTypes;
    }
}
