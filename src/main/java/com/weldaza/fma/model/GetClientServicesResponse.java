/*
 * Holds the client services of a response and supplies a comparator that sorts them by payment
 * date, earliest first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {

    private List<ClientService> clientServices;

    public List<ClientService> getClientServices() {
        return clientServices;
    }

    public void setClientServices(List<ClientService> clientServices) {
        this.clientServices = clientServices;
    }

    /**
     * Orders client services by payment date, earliest first.
     */
    public static Comparator<ClientService> getSaleItemComparatorByDate() {
        // Each call builds a new comparator; the order, including that of a service with no
        // payment date, follows the inherited compareDates.
        return new Comparator<ClientService>() {
            @Override
            public int compare(ClientService first, ClientService second) {
                return compareDates(first.getPaymentDate(), second.getPaymentDate());
            }
        };
    }
}
