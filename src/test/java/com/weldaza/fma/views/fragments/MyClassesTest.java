/*
 * Signs a member in, opens three drawer entries and checks each list: upcoming bookings, wait-list
 * places and past visits, in that order. Two of the tests also carry an action through its confirm
 * and result dialogs, each closed with OK. They then check that the class screen's button has
 * switched to the offer the member now has.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.weldaza.fma.views.Member;

import standin.AndroidHost;
import standin.StandInServer;

/** The member's own classes, wait lists and attendance, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyClassesTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void myClassesListsTheUpcomingBookingsAndOneIsCanceledThere() {
        // Each test signs in afresh because each starts a new app process.
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My classes");
        Member.see(host, "Morning Flow");
        assertFalse("past visits are not upcoming", host.visibleTexts().contains("Power Hour"));

        Member.tapWhenShown(host, "Morning Flow");
        Member.tapWhenShown(host, "Cancel reservation");
        Member.see(host, "Do you want to cancel your reservation for Morning Flow?");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "Your reservation for Morning Flow has been cancelled.");
        Member.tapWhenShown(host, "OK");
        // Sign up on the class screen after cancelling shows the booking is gone and its space is
        // offered again.
        Member.see(host, "Sign up");
    }

    @Test
    public void myWaitListShowsThePositionAndTheMemberLeavesTheWaitListThere() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My wait list");
        Member.see(host, "Reformer Small Group");
        assertTrue("alice is first on the wait list", host.visibleTexts().contains("#1"));

        // Opening the class from the wait list leads to the screen that offers leaving it.
        Member.tapWhenShown(host, "Reformer Small Group");
        Member.tapWhenShown(host, "Leave wait list");
        Member.see(host, "Do you want to leave the wait list for Reformer Small Group?");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "You have been removed from the wait list for Reformer Small Group.");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "Join wait list"); // the class is still full
    }

    @Test
    public void myAttendanceListsThePastClassesNewestFirst() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My attendance");
        Member.see(host, "Evening Yin");
        List<String> texts = host.visibleTexts();
        // indexOf follows screen order, so two comparisons prove the three names run newest first;
        // a name missing from the screen gives -1 and fails the order check.
        assertTrue(texts.indexOf("Evening Yin") < texts.indexOf("Power Hour"));
        assertTrue(texts.indexOf("Power Hour") < texts.indexOf("Morning Flow"));
        // Morning Flow appears once, as the oldest attended visit; a second copy would mean the
        // upcoming booking was listed as attended.
        assertEquals("the upcoming class is not attended yet", 1, texts.stream().filter("Morning Flow"::equals).count());
    }
}
