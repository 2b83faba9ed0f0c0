/*
 * Holds the bookable schedule items of a response and supplies a comparator that sorts them by
 * start time.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {

    private List<ScheduleItem> scheduleItems;

    public List<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    /**
     * Orders bookable items by start, earliest first.
     */
    public static Comparator<ScheduleItem> getItemComparatorByDate() {
        // A fresh comparator is built on each call; the date comparison, including how a missing
        // start is ranked, is left to the inherited compareDates.
        return new Comparator<ScheduleItem>() {
            @Override
            public int compare(ScheduleItem first, ScheduleItem second) {
                return compareDates(first.getStartDateTime(), second.getStartDateTime());
            }
        };
    }
}
