/*
 * Carries the clients whose names matched a search, as a mutable ArrayList handed back as stored.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;

public class GetClientsMatchingNamesResponse extends BaseMindBodyResponse {

    private ArrayList<Client> clients;

    public ArrayList<Client> getClients() {
        return clients;
    }

    public void setClients(ArrayList<Client> clients) {
        this.clients = clients;
    }
}
