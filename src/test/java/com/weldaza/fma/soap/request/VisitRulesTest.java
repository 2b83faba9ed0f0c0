/*
 * Checks the static VisitRules classifiers on Visit objects timed relative to the current clock.
 * The helper sets start and end as millisecond offsets from now, so a negative offset puts a time
 * in the past; the cases use one-hour units and cover class versus appointment, upcoming versus
 * finished, and checked in, cancelled or missed.
 */
package com.weldaza.fma.soap.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.Visit;

import org.junit.Test;

import java.util.Date;

public class VisitRulesTest {

    /**
     * One hour in milliseconds, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Each date reads the clock separately, so the gap can differ from the request by the
     * milliseconds between the calls; the tests keep at least half an hour from any boundary.
     */
    private static Visit visit(Integer classId, Integer appointmentId, long startFromNow, long endFromNow) {
        Visit visit = new Visit();
        visit.setClassID(classId);
        visit.setAppointmentID(appointmentId);
        visit.setStartDateTime(new Date(System.currentTimeMillis() + startFromNow));
        visit.setEndDateTime(new Date(System.currentTimeMillis() + endFromNow));
        return visit;
    }

    @Test
    public void aVisitWithoutAClassIdIsNotAClassAndOneWithAnAppointmentIdIsAnAppointment() {
        // A class id of 0 counts as no class, the same as null, and an appointment id of 0 counts
        // as no appointment.
        Visit yoga = visit(12, 0, HOUR, 2 * HOUR);
        Visit massage = visit(0, 7, HOUR, 2 * HOUR);
        assertFalse(VisitRules.isNonClassVisit(yoga));
        assertFalse(VisitRules.isAppointment(yoga));
        assertTrue(VisitRules.isNonClassVisit(massage));
        assertTrue(VisitRules.isNonClassVisit(visit(null, null, HOUR, 2 * HOUR)));
        assertTrue(VisitRules.isAppointment(massage));
    }

    @Test
    public void aVisitIsUpcomingUntilItEnds() {
        assertTrue(VisitRules.isUpcoming(visit(12, 0, HOUR, 2 * HOUR)));
        // Started half an hour ago and ending in half an hour still counts as upcoming: the end
        // time decides, not the start.
        assertTrue(VisitRules.isUpcoming(visit(12, 0, -HOUR / 2, HOUR / 2)));
        assertFalse(VisitRules.isUpcoming(visit(12, 0, -2 * HOUR, -HOUR)));
    }

    @Test
    public void aPastVisitWithoutCheckInOrCancelIsMissed() {
        // Three identical past appointments that ended an hour ago, differing only in the flags
        // set next.
        Visit missed = visit(0, 7, -2 * HOUR, -HOUR);
        Visit attended = visit(0, 7, -2 * HOUR, -HOUR);
        attended.setSignedIn(true);
        Visit lateCancelled = visit(0, 7, -2 * HOUR, -HOUR);
        lateCancelled.setLateCancelled(true);

        assertTrue(VisitRules.isMissed(missed));
        assertFalse(VisitRules.isCheckedIn(missed));
        assertTrue(VisitRules.isCheckedIn(attended));
        assertFalse(VisitRules.isMissed(attended));
        assertTrue(VisitRules.isCancelled(lateCancelled));
        assertFalse(VisitRules.isCancelled(missed));
        assertFalse(VisitRules.isMissed(lateCancelled));
        // A future visit with no flags is not missed yet.
        assertFalse(VisitRules.isMissed(visit(0, 7, HOUR, 2 * HOUR)));
    }
}
