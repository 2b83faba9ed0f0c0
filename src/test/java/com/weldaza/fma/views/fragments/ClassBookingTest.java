package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.views.Member;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

import standin.AndroidHost;
import standin.StandInServer;

/** Booking a class and what follows it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClassBookingTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void loggedOutTheBookingLogsInFirstThenBooksAndAddsTheReminder() {
        AndroidHost host = AndroidHost.launchToMain();
        // A logged-out member opens schedule 6 three days ahead, so Sign up leads through login
        // before the booking.
        ClassScreens.openClass(host, ClassScreens.classId(6, LocalDate.now().plusDays(3)));
        Member.tapWhenShown(host, "Sign up");
        Member.logIn(host, "alice", "sunrise1");

        Member.see(host, "You are now registered for Lunch Flow.");
        Member.tapWhenShown(host, "Add reminder");
        Member.see(host, "1 events were added to your calendar.");
        // The reminder went into the calendar provider; the query reads event titles, and
        // try-with-resources closes the cursor.
        try (Cursor events = host.current().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Lunch Flow", events.getString(0));
        }
        Member.tapWhenShown(host, "OK");
        // The detail then shows the class length and spaces left, and offers cancelling.
        Member.see(host, "45 min | 19 spaces left");
        Member.see(host, "Cancel reservation");
    }

    @Test
    public void aFullClassTakesTheMemberOnItsWaitlist() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        // The next 12:00 meeting of schedule 2 is the one the fixture has full.
        ClassScreens.openClass(host, ClassScreens.classId(2, ClassScreens.nextMeeting(LocalTime.of(12, 0))));
        Member.tapWhenShown(host, "Join wait list");
        Member.see(host, "You have been added to the wait list for Reformer Small Group.");
        Member.tapWhenShown(host, "Close");
        Member.see(host, "Leave wait list");
    }

    @Test
    public void insideTheLateCancelWindowTheCancelAsksFirst() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        // the next Lunch Flow starts within the studio's 24 hours
        ClassScreens.openClass(host, ClassScreens.classId(6, ClassScreens.nextMeeting(LocalTime.of(12, 30))));
        Member.tapWhenShown(host, "Sign up");
        Member.see(host, "You are now registered for Lunch Flow.");
        Member.tapWhenShown(host, "Close");
        Member.tapWhenShown(host, "Cancel reservation");
        // The first OK confirms the cancel; the second one below accepts the late-charge warning.
        Member.tapWhenShown(host, "OK");
        Member.see(host, "It is late to cancel Lunch Flow and you may be charged. Cancel anyway?");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "Your reservation for Lunch Flow has been cancelled.");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "Sign up");
    }

    @Test
    @Config(instrumentedPackages = "com.weldaza.fma.views.fragments")
    public void shortlyBeforeTheClassTheMemberChecksIn() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My classes");
        Member.see(host, "Morning Flow");
        // alice's Morning Flow is the first at or after two days from now; the device's clock (which
        // the class detail reads) moves to ten minutes before it, inside the studio's 30 minutes
        LocalDateTime start = ClassScreens.nextMeetingAfter(LocalDateTime.now().plusDays(2), LocalTime.of(7, 0));
        // Worked: for a 7:00 start the clock goes to 6:50 on that day.
        SystemClock.setCurrentTimeMillis(start.minusMinutes(10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        Member.tapWhenShown(host, "Morning Flow");
        Member.tapWhenShown(host, "Check me in");
        // After checking in, the check-in box shows and the button is gone.
        assertTrue(host.pumpUntil(() -> host.current().findViewById(R.id.checkInBox).getVisibility() == View.VISIBLE, 10_000));
        assertFalse(host.visibleTexts().contains("Check me in"));
    }

    @Test
    public void withoutAServiceBuyServicesLeadsBackToTheBooking() {
        AndroidHost host = AndroidHost.launchToMain();
        ClassScreens.openClass(host, ClassScreens.classId(6, LocalDate.now().plusDays(3)));
        Member.tapWhenShown(host, "Sign up");
        Member.logIn(host, "carol", "newbie3");
        // This member holds nothing that covers the class, so the booking asks for a pricing
        // option.
        Member.see(host, "Almost there! Pick 1 pricing option to book.");
        Member.tapWhenShown(host, "Drop-in class");
        Member.tapWhenShown(host, "Checkout");
        // The first OK answers the dialog the cart opens with.
        Member.tapWhenShown(host, "OK");
        Member.tapWhenShown(host, "Checkout");
        Member.see(host, "Thank you! Your purchase is complete.");
        Member.tapWhenShown(host, "OK");
        // After the purchase the booking resumes on its own.
        Member.see(host, "You are now registered for Lunch Flow.");
        Member.see(host, "Cancel reservation");
    }

    @Test
    public void recurringBookingBooksEveryWeekOnTheChosenDaysAndSumsUp() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        LocalDate first = LocalDate.now().plusDays(3);
        ClassScreens.openClass(host, ClassScreens.classId(6, first));
        Member.tapWhenShown(host, "Book recurring classes");
        // The recurring form starts at a weekly repeat.
        Member.see(host, "Every 1 weeks");

        ListView rows = host.current().findViewById(R.id.class_reservation_list);
        // Row 1 opens the day choice; adding the day after the first gives two days a week.
        ClassScreens.tapRow(host, rows, 1);
        host.tap(first.plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        Member.tapWhenShown(host, "OK");
        // an end before a start moved later is refused
        ClassScreens.tapRow(host, rows, 2);
        ClassScreens.pickDate(host, first.plusDays(7));
        ClassScreens.tapRow(host, rows, 3);
        ClassScreens.pickDate(host, first.plusDays(3));
        Member.see(host, "The end date cannot be before the start date.");
        Member.tapWhenShown(host, "OK");
        ClassScreens.tapRow(host, rows, 2);
        ClassScreens.pickDate(host, first);
        ClassScreens.tapRow(host, rows, 3);
        // Start at the first class and end fourteen days later: an accepted range.
        ClassScreens.pickDate(host, first.plusDays(14));
        Member.see(host, "Classes"); // the classes between the two dates
        rows.setSelection(4);
        host.pump(300);
        // Row 4 counts the classes: first, first+1, first+7, first+8 and first+14 make 5, and
        // first+15 is past the end. getChildAt takes an index among visible rows, so the first
        // visible position is subtracted.
        assertEquals("5", ((TextView) rows.getChildAt(4 - rows.getFirstVisiblePosition()).findViewById(R.id.reservation_text)).getText().toString());
        Member.tapWhenShown(host, "Sign up");

        // two weeks of two days are booked; the third week's first day is past the 14 days the
        // studio books ahead
        Member.see(host, "Booking summary");
        // The summary list is found inside the dialog's own window.
        ExpandableListView summary = Member.find(host.dialog().getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter classes = summary.getExpandableListAdapter();
        // There is one group per class, and a group with no children was booked without a message.
        assertEquals(5, classes.getGroupCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("booked", 0, classes.getChildrenCount(i));
        }
        // The last group is the class fourteen days after the first, that is seventeen days from
        // today.
        summary.setSelection(summary.getCount() - 1);
        Member.see(host, "This class is outside the booking window.");
        Member.tapWhenShown(host, "Close");
        host.pump(500);
        // Closing the summary returns to the class list.
        assertTrue(Member.content(host) instanceof ClassListFragment);
    }
}
