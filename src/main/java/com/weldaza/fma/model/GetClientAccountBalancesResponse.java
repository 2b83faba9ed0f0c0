/*
 * Carries the client whose account balances a response returns, beside the base response fields.
 */
package com.weldaza.fma.model;

public class GetClientAccountBalancesResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
