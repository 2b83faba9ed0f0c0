/*
 * Extends the shared response base with the list of Visit objects the update returned. The list is
 * null if it was never set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class UpdateClientVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }
}
