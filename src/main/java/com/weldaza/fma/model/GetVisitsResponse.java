/*
 * Holds a response's visits and a comparator that orders them by start time, earliest first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    /**
     * Orders visits by start, earliest first.
     */
    public static Comparator<Visit> getVisitComparatorByDate() {
        // Built anew on each call; compareDates, inherited from the base response, ranks the start
        // times, including any missing one.
        return new Comparator<Visit>() {
            @Override
            public int compare(Visit first, Visit second) {
                return compareDates(first.getStartDateTime(), second.getStartDateTime());
            }
        };
    }
}
