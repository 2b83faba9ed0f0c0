package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AndroidHost;
import standin.StandInServer;

/** The member's own classes, wait lists and attendance, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyClassesTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void myClassesListsTheUpcomingBookingsAndOneIsCanceledThere() {
        AndroidHost host = AndroidHost.launchToMain();
        ClassScreens.logInFromDrawer(host, "alice", "sunrise1");
        ClassScreens.openDrawerItem(host, "My classes");
        assertTrue(ClassScreens.shows(host, "Morning Flow"));
        assertFalse("past visits are not upcoming", host.visibleTexts().contains("Power Hour"));

        ClassScreens.tapWhenShown(host, "Morning Flow");
        ClassScreens.tapWhenShown(host, "Cancel reservation");
        assertTrue(ClassScreens.shows(host, "Do you want to cancel your reservation for Morning Flow?"));
        ClassScreens.tapWhenShown(host, "OK");
        assertTrue(ClassScreens.shows(host, "Your reservation for Morning Flow has been cancelled."));
        ClassScreens.tapWhenShown(host, "OK");
        assertTrue(ClassScreens.shows(host, "Sign up"));
    }

    @Test
    public void myWaitListShowsThePositionAndTheMemberLeavesTheWaitListThere() {
        AndroidHost host = AndroidHost.launchToMain();
        ClassScreens.logInFromDrawer(host, "alice", "sunrise1");
        ClassScreens.openDrawerItem(host, "My wait list");
        assertTrue(ClassScreens.shows(host, "Reformer Small Group"));
        assertTrue("alice is first on the wait list", host.visibleTexts().contains("#1"));

        ClassScreens.tapWhenShown(host, "Reformer Small Group");
        ClassScreens.tapWhenShown(host, "Leave wait list");
        assertTrue(ClassScreens.shows(host, "Do you want to leave the wait list for Reformer Small Group?"));
        ClassScreens.tapWhenShown(host, "OK");
        assertTrue(ClassScreens.shows(host, "You have been removed from the wait list for Reformer Small Group."));
        ClassScreens.tapWhenShown(host, "OK");
        assertTrue("the class is still full", ClassScreens.shows(host, "Join wait list"));
    }

    @Test
    public void myAttendanceListsThePastClassesNewestFirst() {
        AndroidHost host = AndroidHost.launchToMain();
        ClassScreens.logInFromDrawer(host, "alice", "sunrise1");
        ClassScreens.openDrawerItem(host, "My attendance");
        assertTrue(ClassScreens.shows(host, "Evening Yin"));
        List<String> texts = host.visibleTexts();
        assertTrue(texts.indexOf("Evening Yin") < texts.indexOf("Power Hour"));
        assertTrue(texts.indexOf("Power Hour") < texts.indexOf("Morning Flow"));
        assertEquals("the upcoming class is not attended yet", 1, texts.stream().filter("Morning Flow"::equals).count());
    }
}
