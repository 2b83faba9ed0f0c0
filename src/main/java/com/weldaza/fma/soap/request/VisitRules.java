package com.weldaza.fma.soap.request;

import com.weldaza.fma.model.Visit;

import java.util.Date;

/**
 * What a visit from the booking API is: a class or an appointment, to come or past, attended,
 * missed or cancelled.
 */
public class VisitRules {

    /**
     * A visit with no class id (an appointment or an arrival) is not a class visit.
     */
    public static boolean isNonClassVisit(Visit visit) {
        return visit.getClassID() == null || visit.getClassID() <= 0;
    }

    public static boolean isAppointment(Visit visit) {
        return visit.getAppointmentID() != null && visit.getAppointmentID() > 0;
    }

    /**
     * The API keeps a visit cancelled too late to be dropped, marked as a late cancel.
     */
    public static boolean isCancelled(Visit visit) {
        return Boolean.TRUE.equals(visit.getLateCancelled());
    }

    public static boolean isCheckedIn(Visit visit) {
        return Boolean.TRUE.equals(visit.getSignedIn());
    }

    /**
     * A visit is to come until it ends (its start stands in for a missing end).
     */
    public static boolean isUpcoming(Visit visit) {
        Date end = visit.getEndDateTime() != null ? visit.getEndDateTime() : visit.getStartDateTime();
        return end != null && end.after(new Date());
    }

    /**
     * Over, without a check-in and not cancelled.
     */
    public static boolean isMissed(Visit visit) {
        Date end = visit.getEndDateTime() != null ? visit.getEndDateTime() : visit.getStartDateTime();
        return end != null && !end.after(new Date()) && !isCheckedIn(visit) && !isCancelled(visit);
    }
}
