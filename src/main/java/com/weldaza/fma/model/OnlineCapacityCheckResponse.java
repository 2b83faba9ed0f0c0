/*
 * Wraps the online capacity check for one class, beside the common fields of the base response.
 */
package com.weldaza.fma.model;

public class OnlineCapacityCheckResponse extends BaseMindBodyResponse {

    private OnlineCapacityCheck response;

    public OnlineCapacityCheck getResponse() {
        return response;
    }

    public void setResponse(OnlineCapacityCheck response) {
        this.response = response;
    }
}
