/*
 * Carries the one client a response returns, beside the base response fields.
 */
package com.weldaza.fma.model;

public class GetClientsResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
