/*
 * Holds the enrollments of a response, each a class schedule, and a comparator that sorts them by
 * start date.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    /**
     * Orders schedules by start date, earliest first.
     */
    public static Comparator<ClassSchedule> getClassScheduleByDate() {
        // Compares getStartDate rather than a date-time value; a fresh comparator is made per call
        // and compareDates decides the order.
        return new Comparator<ClassSchedule>() {
            @Override
            public int compare(ClassSchedule first, ClassSchedule second) {
                return compareDates(first.getStartDate(), second.getStartDate());
            }
        };
    }
}
