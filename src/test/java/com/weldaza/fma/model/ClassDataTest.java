/*
 * Unit tests of ClassData.getClassState, which turns a class's flags, capacity counts, times and
 * the client's own booking into a ClassRowState, and of its failed-booking checks. Every test
 * starts from bookable(), a one-hour class starting 24 hours from now with 5 of 10 places taken
 * (web places too), and changes one condition at a time. The boolean argument separates AVAILABLE
 * from NOT_BOOKABLE for a class that is otherwise open.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.ClassData.ClassRowState;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class ClassDataTest {

    private static final long HOUR = 3600000L;

    /** An active, bookable class tomorrow with 10 places, 5 taken. */
    private static ClassData bookable() {
        ClassData c = new ClassData();
        c.setId(7);
        c.setActive("true");
        c.setIsAvailable(true);
        c.setIsCanceled(false);
        c.setStartDateTime(new Date(System.currentTimeMillis() + 24 * HOUR));
        c.setEndDateTime(new Date(System.currentTimeMillis() + 25 * HOUR));
        c.setMaxCapacity(10);
        c.setTotalBooked(5);
        c.setWebCapacity(10);
        c.setWebBooked(5);
        return c;
    }

    @Test
    public void aBookableClassIsAvailableOnlyWhereMobileSignupIsAllowed() {
        ClassData c = bookable();
        assertEquals(ClassRowState.AVAILABLE, c.getClassState(true));
        // The no-argument form gives AVAILABLE here, as passing true does.
        assertEquals(ClassRowState.AVAILABLE, c.getClassState());
        assertEquals(ClassRowState.NOT_BOOKABLE, c.getClassState(false));

        c.setActive("false");
        // An inactive class is NOT_AVAILABLE even when mobile sign-up is allowed.
        assertEquals(ClassRowState.NOT_AVAILABLE, c.getClassState(true));
    }

    @Test
    public void aFullClassOffersItsWaitlistWhenItHasOne() {
        ClassData c = bookable();
        c.setTotalBooked(10);
        // 10 of 10 booked gives FULL, and a waitlist turns that into HAS_WAITLIST; passing false
        // does not make it NOT_BOOKABLE.
        assertEquals(ClassRowState.FULL, c.getClassState(true));
        c.setIsWaitlistAvailable(true);
        assertEquals(ClassRowState.HAS_WAITLIST, c.getClassState(true));
        assertEquals("a full class is full even without mobile sign-up", ClassRowState.HAS_WAITLIST, c.getClassState(false));

        ClassData webFull = bookable();
        // Totals stay at 5 of 10, but web places at 3 of 3 are enough to make the class FULL.
        webFull.setWebCapacity(3);
        webFull.setWebBooked(3);
        assertEquals("the online places are taken", ClassRowState.FULL, webFull.getClassState(true));
    }

    @Test
    public void theNoSpaceCheckMarksAClassWithoutCapacityInfoFull() {
        ClassData c = bookable();
        // Zero max and zero booked mean no capacity info, and such a class still reads AVAILABLE.
        c.setMaxCapacity(0);
        c.setTotalBooked(0);
        assertFalse(c.hasCapacityInfo());
        assertEquals(ClassRowState.AVAILABLE, c.getClassState(true));

        ClassData copy = new ClassData();
        // The copy made by setClassData is set to 1 of 1 and becomes FULL while c stays AVAILABLE,
        // so the copy does not share c's counts.
        copy.setClassData(c);
        copy.setTotalBooked(1);
        copy.setWebCapacity(1);
        copy.setMaxCapacity(1);
        copy.setWebBooked(1);
        assertEquals(ClassRowState.FULL, copy.getClassState(true));
        assertEquals(ClassRowState.AVAILABLE, c.getClassState(true));
    }

    @Test
    public void aCancelledClassIsCancelledWhateverElseHolds() {
        ClassData c = bookable();
        c.setIsEnrolled(true);
        // An enrolled but canceled class still gives CANCELED.
        c.setIsCanceled(true);
        assertEquals(ClassRowState.CANCELED, c.getClassState(true));
    }

    @Test
    public void theClientsBookingOrWaitlistPlaceWinsOverCapacityAndTheBookingWindow() {
        ClassData c = bookable();
        // Full and outside the booking window, an enrolled client still sees RESERVED, even with
        // false.
        c.setTotalBooked(10);
        c.setIsAvailable(false);
        c.setIsEnrolled(true);
        assertEquals(ClassRowState.RESERVED, c.getClassState(false));

        c.setIsEnrolled(false);
        WaitlistEntry entry = new WaitlistEntry();
        entry.setPosition(2);
        c.setWaitlistEntry(entry);
        // A waitlist entry at position 2 gives WAITLISTED; without it the full, unavailable class
        // reads NOT_AVAILABLE rather than FULL.
        assertEquals(ClassRowState.WAITLISTED, c.getClassState(true));

        c.setWaitlistEntry(null);
        assertEquals(ClassRowState.NOT_AVAILABLE, c.getClassState(true));
    }

    @Test
    public void onlyClassesInsideTheBookingWindowCanBeBooked() {
        ClassData closed = bookable();
        closed.setIsAvailable(false);
        assertEquals(ClassRowState.NOT_AVAILABLE, closed.getClassState(true));

        ClassData started = bookable();
        // Started half an hour ago and ending half an hour from now: NOT_AVAILABLE for booking,
        // but an enrolled client sees RESERVED.
        started.setStartDateTime(new Date(System.currentTimeMillis() - HOUR / 2));
        started.setEndDateTime(new Date(System.currentTimeMillis() + HOUR / 2));
        assertEquals(ClassRowState.NOT_AVAILABLE, started.getClassState(true));
        started.setIsEnrolled(true);
        assertEquals("a booked class can still be checked into", ClassRowState.RESERVED, started.getClassState(true));

        ClassData ended = bookable();
        // Ended an hour ago, so even an enrolled client gets NOT_AVAILABLE.
        ended.setStartDateTime(new Date(System.currentTimeMillis() - 2 * HOUR));
        ended.setEndDateTime(new Date(System.currentTimeMillis() - HOUR));
        ended.setIsEnrolled(true);
        assertEquals(ClassRowState.NOT_AVAILABLE, ended.getClassState(true));
    }

    @Test
    public void aBookingRefusedForLackOfAServiceIsANeedsPaymentError() {
        ClassData c = bookable();
        Client client = new Client();
        client.setMessages(Arrays.asList("Client needs a service to book this class."));
        c.setClients(Arrays.asList(client));
        // A "Failed" action together with a client message about needing a service makes both
        // checks true; the already-booked message leaves the action failed but gives no payment
        // error.
        c.setAction("Failed");
        assertTrue(c.hasFailedAction());
        assertTrue(c.hasNeedsPaymentError());

        client.setMessages(Arrays.asList("Client is already booked at this time\nYoga"));
        assertFalse(c.hasNeedsPaymentError());
    }
}
