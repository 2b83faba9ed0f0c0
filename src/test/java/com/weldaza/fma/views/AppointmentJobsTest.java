/*
 * Drives the appointment flows end to end through AndroidHost, against the server held by the
 * StandInServer.Running rule. The flows are browsing session types and open times, booking while
 * logged out or without a covering pricing option, and listing and cancelling bookings, including
 * a late cancel. The tests share the Member helpers and openSecondTime, which leaves the booking
 * screen of a session type's second open time on top. One test changes the JVM default time zone
 * and restarts the server, so sameZone puts the saved zone back after every test.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.myfirstgym.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import standin.AndroidHost;
import standin.StandInServer;

/** The appointment jobs from the app's start: browse and open a time, book it, list and cancel bookings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class AppointmentJobsTest {

    /**
     * Read once when the class loads, before any test changes the default, so it holds the zone
     * the run began with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * A JUnit rule wraps each test, and the late-cancel test calls its restart after the zone
     * change.
     */
    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    /**
     * Runs after every test, passing or failing, so a zone set by one test cannot shift the times
     * another test expects.
     */
    @After
    public void sameZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void sessionTypesByProgramThenTimesByDayThenATimesDetail() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Appointments");
        Member.see(host, "Massage 60 min");
        // inOrder checks only relative order, so other texts may sit between these; each
        // capitalised program header is followed by its session types.
        Member.inOrder(host.visibleTexts(), "BODYWORK", "Massage 60 min", "Deep tissue or relaxation massage",
                "Massage 90 min", "PERSONAL TRAINING", "Personal Training 45 min");

        host.tap("Massage 60 min");
        Member.see(host, "Lena Ortiz · Downtown Studio");
        // Days before the member's booked one (3 days ahead) are free from 9 to 5.
        host.tap("9:00 AM - 10:00 AM");
        Member.see(host, "Book appointment");
        Member.inOrder(host.visibleTexts(), "Location", "Downtown Studio", "Start", "9:00 AM", "End", "10:00 AM",
                "Notes");

        host.tap("Start");
        // The picker sits in the dialog's own window, not the activity's, so the search starts at
        // the dialog's decor view.
        NumberPicker picker = Member.find(host.dialog().getWindow().getDecorView(), NumberPicker.class);
        // The start choices step by half an hour from 9:00 AM, and the last is 4:00 PM, so a
        // 60-minute session still ends by 5.
        assertEquals("9:00 AM", picker.getDisplayedValues()[0]);
        assertEquals("4:00 PM", picker.getDisplayedValues()[picker.getMaxValue()]);
        // Index 3 is 9:00 + 3 × 30 min = 10:30 AM; the end follows to keep the hour, and the
        // heading above shows the new range.
        picker.setValue(3);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.inOrder(host.visibleTexts(), "10:30 AM - 11:30 AM", "Start", "10:30 AM", "End", "11:30 AM");

        // The device turns while the picker is open; the time chosen after that is still taken.
        host.tap("Start");
        host.turn();
        // Looked up again because the turn rebuilds the dialog's views; index 4 gives 11:00 AM, so
        // the end becomes 12:00 PM.
        picker = Member.find(host.dialog().getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(4);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.inOrder(host.visibleTexts(), "Start", "11:00 AM", "End", "12:00 PM");

        host.tap("Notes");
        Member.find(host.dialog().getWindow().getDecorView(), EditText.class).setText("Left shoulder, please");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.inOrder(host.visibleTexts(), "Notes", "Left shoulder, please", "Book appointment");
    }

    @Test
    public void bookingLoggedOutLogsInFirstThenBooksAndOffersAReminder() {
        AndroidHost host = AndroidHost.launchToMain();
        // Nobody is logged in here, so tapping Book appointment first leads to the login.
        openSecondTime(host, "Massage 60 min", "Lena Ortiz · Downtown Studio");

        host.tap("Book appointment");
        Member.logIn(host, "alice", "sunrise1");
        // After logging in, the booking completes without a second tap, and the drawer now shows
        // the member's entries.
        Member.see(host, "Your Massage 60 min appointment is booked.");
        List<String> drawer = Member.drawerTexts(host);
        assertTrue("the member's entries", drawer.contains("My appointments"));
        assertFalse(drawer.contains("Log in"));

        // The member has not let the app use the calendar yet: it asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        host.tap("Add reminder");
        // The reminder tap must raise a runtime request for exactly this permission; Robolectric
        // does not answer it, so the test grants it and passes the result back itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.current()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Gives the app time to write the event before the calendar provider is queried.
        host.pump(300);
        try (Cursor events = host.current().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            // Only the first row's title is checked; try-with-resources closes the cursor.
            assertTrue(events.moveToFirst());
            assertEquals("Massage 60 min", events.getString(0));
        }
    }

    @Test
    public void withoutAServiceForItTheMemberBuysOneAndTheBookingGoesOn() {
        // Logged in first, so booking goes straight to the check for a pricing option.
        AndroidHost host = Member.signIn("alice", "sunrise1");
        openSecondTime(host, "Personal Training 45 min", "Sam Reed · Downtown Studio");

        host.tap("Book appointment");
        Member.see(host, "Almost there! Pick 1 pricing option to book.");
        Member.tapWhenShown(host, "Personal training session");
        host.tap("Checkout");
        Member.see(host, "You have $25.00 of credit. Use it for this purchase?");
        // Declining the credit leads to another Checkout that pays with the saved card.
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        host.tap("Checkout");
        Member.see(host, "Visa ending in 1111, expires 12/2030");
        host.tap("Checkout");
        Member.see(host, "Thank you! Your purchase is complete.");
        // Closing the thank-you dialog lets the booking that waited on the purchase go on.
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        Member.see(host, "Your Personal Training 45 min appointment is booked.");
    }

    @Test
    public void aStudioThatSellsNothingOnlineSaysNoPricingOptionCoversIt() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        openSecondTime(host, "Personal Training 45 min", "Sam Reed · Downtown Studio");
        // Switched off after the booking screen is open but before the tap, so the member gets a
        // refusal instead of the purchase offer shown in the previous test.
        GymSessionManager.getInstance().getGymInfo().getSettings().setEnableBuyServicesTab(false);

        host.tap("Book appointment");
        Member.see(host, "You have no pricing option that covers Personal Training 45 min.");
    }

    @Test
    public void myAppointmentsListsTheUpcomingOnesAndOneCanBeCancelled() {
        AndroidHost host = Member.signIn("alice", "sunrise1");
        Member.drawer(host, "My appointments");
        Member.see(host, "Massage 60 min");
        // The row shows the start time split into "10:00" and "AM".
        Member.inOrder(host.visibleTexts(), "10:00", "AM", "Massage 60 min", "Lena Ortiz", "Downtown Studio");

        host.tap("Massage 60 min");
        Member.see(host, "Cancel appointment");
        assertFalse("no notes for a booked one", host.visibleTexts().contains("Notes"));
        host.tap("Cancel appointment");
        Member.see(host, "Do you want to cancel your Massage 60 min appointment?");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "Your appointment has been cancelled.");
        host.answerDialog(DialogInterface.BUTTON_NEUTRAL);

        // The cancelled booking was the only upcoming one, so the list is empty.
        Member.see(host, "No appointments are available.");
    }

    @Test
    public void cancellingWithinTheStudiosCancelWindowIsALateCancel() throws Exception {
        // The studio cancels late within 24 hours; its massages run Monday to Saturday, 9 to 5. The
        // device and the studio share a time zone picked so that the second massage time is within
        // a day.
        TimeZone.setDefault(zoneWithAMassageWithinADay());
        // Restarted after the zone change so the studio side uses the new default zone too.
        server.restart();
        AndroidHost host = Member.signIn("alice", "sunrise1");
        openSecondTime(host, "Massage 60 min", "Lena Ortiz · Downtown Studio");
        host.tap("Book appointment");
        Member.see(host, "Your Massage 60 min appointment is booked.");
        // Declines the reminder offer, so no calendar permission is involved.
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);

        Member.drawer(host, "My appointments");
        Member.tapWhenShown(host, "Massage 60 min");
        host.tap("Cancel appointment");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The time is within the cancel window, so a second, late-cancel confirmation follows the
        // first.
        Member.see(host, "It is late to cancel your Massage 60 min appointment and you may be charged."
                + " Cancel anyway?");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "Your appointment has been cancelled.");
    }

    // ---- the member's moves ----

    /**
     * The appointments tab, a session type, then its second bookable time with the staff member
     * (the first may start before the booking reaches the studio).
     */
    private static void openSecondTime(AndroidHost host, String sessionType, String staff) {
        Member.drawer(host, "Appointments");
        Member.tapWhenShown(host, sessionType);
        Member.see(host, staff);
        // rows gives one entry per list row showing exactly this text, top to bottom; get(1) is
        // the second open time.
        host.tapRow(Member.rows(host.current().findViewById(R.id.fragment_content), staff).get(1));
        Member.see(host, "Book appointment");
    }

    /**
     * UTC, else 14 hours ahead, else 12 behind: the first in which it is not the stretch from
     * Saturday 2 pm to Sunday 11 am, when the second massage time is more than a day away (an hour
     * spare each side).
     */
    private static TimeZone zoneWithAMassageWithinADay() {
        // Example: at UTC Saturday 15:00, UTC is in the stretch, +14 gives Sunday 05:00, also in,
        // and -12 gives Saturday 03:00, outside, so that zone is returned.
        for (int hours : new int[]{0, 14, -12}) {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(hours));
            // && binds tighter than ||, so this reads as Saturday from 14:00, or Sunday before
            // 11:00.
            boolean weekend = now.getDayOfWeek() == DayOfWeek.SATURDAY && now.getHour() >= 14
                    || now.getDayOfWeek() == DayOfWeek.SUNDAY && now.getHour() < 11;
            if (!weekend) {
                return TimeZone.getTimeZone(ZoneOffset.ofHours(hours));
            }
        }
        // The stretch lasts 21 hours, shorter than the 26 spanned by the offsets, so one of them
        // always falls outside it.
        throw new AssertionError("unreachable: the three zones are 26 hours apart");
    }
}
