/*
 * Drives the launched app through the class schedule tab, a class's detail screen and the
 * Workshops drawer entry, and checks what each shows. Each test starts from
 * AndroidHost.launchToMain. The schedule arrives over the network, so each test pumps the main
 * looper until the expected rows appear. Class rows are found by the id that ClassScreens.classId
 * builds from a schedule id and a day. Day headers are the list adapter's String items, so
 * counting them counts the days loaded.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.weldaza.fma.views.Member;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import standin.AndroidHost;
import standin.StandInServer;

/** The class schedule, a class's detail and the workshops, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClassScheduleTest {

    /**
     * Runs the server the app talks to for the length of each test; JUnit applies a rule only when
     * it is a public field.
     */
    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void theScheduleShowsTheTabsClassesByDayFromTheChosenDateAndLoadsTheFollowingDays() {
        AndroidHost host = AndroidHost.launchToMain();
        LocalDate today = LocalDate.now();
        // Waits up to ten seconds for today's meeting of schedule 1 to be listed, which shows the
        // first page has loaded; a false result fails the test instead of reading a half-filled
        // list.
        assertTrue(host.pumpUntil(() -> ClassScreens.positionOf(ClassScreens.list(host), ClassScreens.classId(1, today)) >= 0, 10_000));
        List<String> headers = ClassScreens.headers(host);
        assertEquals("a header for each of the studio's 14 days ahead", 14, headers.size());
        // Headers are dayTitle text in the "EEEE / MMMM dd" pattern, upper-cased, so the first
        // header names the start day and header 13 names the last day of the first page.
        assertEquals(ClassScreens.dayTitle(today).toUpperCase(), headers.get(0));
        assertEquals(ClassScreens.dayTitle(today.plusDays(13)).toUpperCase(), headers.get(13));
        assertTrue("Lunch Flow is one of the tab's classes", ClassScreens.positionOf(ClassScreens.list(host), ClassScreens.classId(6, today.plusDays(5))) >= 0);
        // the workshops are another tab's program; Power Hour is taught at the other studio
        assertEquals(-1, ClassScreens.positionOf(ClassScreens.list(host), ClassScreens.classId(5, nextSaturday(today))));
        // Schedule 3 has no meeting on any of seven consecutive days, and seven days cover every
        // weekday, whichever day the test runs.
        for (int i = 0; i < 7; i++) {
            assertEquals(-1, ClassScreens.positionOf(ClassScreens.list(host), ClassScreens.classId(3, today.plusDays(i))));
        }

        // Opens the date picker; the pause lets the dialog come up before pickDate reads its day
        // cells.
        host.current().findViewById(R.id.schedule_calendar).performClick();
        host.pump(300);
        LocalDate chosen = today.plusDays(3);
        ClassScreens.pickDate(host, chosen);
        // Today's meeting gone together with 14 headers again shows the list was replaced by a
        // page starting at the chosen day, not appended to.
        assertTrue(host.pumpUntil(() -> ClassScreens.positionOf(ClassScreens.list(host), ClassScreens.classId(1, today)) < 0
                && ClassScreens.headers(host).size() == 14, 10_000));
        assertEquals(ClassScreens.dayTitle(chosen).toUpperCase(), ClassScreens.headers(host).get(0));

        ListView list = ClassScreens.list(host);
        // Selecting the last row brings the end of the list on screen; the check then expects a
        // second page, 28 headers in all.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue("scrolled to the end, the next days load", host.pumpUntil(
                () -> ClassScreens.headers(host).size() == 28, 10_000));
        // Header 27 is the chosen day plus 27, so the pages join without a gap: days 0 to 13, then
        // 14 to 27.
        assertEquals(ClassScreens.dayTitle(chosen.plusDays(27)).toUpperCase(), ClassScreens.headers(host).get(27));
        // A meeting 20 days on lies in the second page, so class rows arrived together with the
        // added headers.
        assertTrue(ClassScreens.positionOf(list, ClassScreens.classId(6, chosen.plusDays(20))) > 0);
    }

    @Test
    public void aClassShowsItsInstructorTimeRoomAndSpacesAndTheInstructorOpens() {
        AndroidHost host = AndroidHost.launchToMain();
        // Four days ahead lies inside the first 14-day page, so openClass finds the row without
        // scrolling for more.
        LocalDate day = LocalDate.now().plusDays(4);
        ClassScreens.openClass(host, ClassScreens.classId(1, day));
        // Used as the wait for the detail screen to fill in, before all texts are read once into
        // texts.
        Member.see(host, "60 min | 20 spaces left");
        List<String> texts = host.visibleTexts();
        for (String shown : new String[] {"Maya Lopez", "Morning Flow", ClassScreens.dayTitle(day), "7:00 AM",
                "60 min | 20 spaces left", "Room: Studio 1", "Sign up", "Book recurring classes"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        // Tapping the instructor's picture leads to the staff info screen, which is recognised by
        // its biography text.
        host.current().findViewById(R.id.instructor_pic).performClick();
        Member.see(host, "Maya has taught vinyasa for ten years."); // the staff info screen
    }

    @Test
    public void aFullClassOffersOnlyItsWaitlist() {
        AndroidHost host = AndroidHost.launchToMain();
        // bob holds the next Reformer class, which takes one
        ClassScreens.openClass(host, ClassScreens.classId(2, ClassScreens.nextMeeting(LocalTime.of(12, 0))));
        Member.see(host, "50 min | Wait list available");
        assertTrue(host.visibleTexts().contains("Join wait list"));
        // The recurring-booking button is GONE, not merely disabled, for a full class.
        assertEquals(View.GONE, host.current().findViewById(R.id.book_multiple).getVisibility());
    }

    @Test
    public void theWorkshopsTabListsTheWorkshopsAndOneIsBookedThroughBuyingItsService() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Workshops");
        Member.see(host, "Handstand Workshop");
        assertTrue(host.visibleTexts().contains("10:00 AM - 12:00 PM"));
        assertTrue(host.visibleTexts().contains("Sat"));

        Member.tapWhenShown(host, "Handstand Workshop");
        // The whole detail text, blank line included, must be contained in one view's text to
        // match.
        Member.see(host, "Location: Downtown Studio\n\nDescription\nFour Saturdays of inversions.");
        assertTrue(host.visibleTexts().contains("120 min"));
        Member.tapWhenShown(host, "Book workshop");
        // Booking asks for a login after the tap; the account used here has no workshop service
        // yet.
        Member.logIn(host, "carol", "newbie3");
        // carol has no workshop service: Buy Services offers it, and after checkout the sign-up goes on
        Member.tapWhenShown(host, "Workshop enrollment");
        // The first Checkout brings up a dialog that is closed with OK, and Checkout is then
        // tapped again to finish the purchase.
        Member.tapWhenShown(host, "Checkout");
        Member.tapWhenShown(host, "OK");
        Member.tapWhenShown(host, "Checkout");
        Member.see(host, "Thank you! Your purchase is complete.");
        Member.tapWhenShown(host, "OK");
        Member.see(host, "You are booked for Handstand Workshop.");
        Member.tapWhenShown(host, "Close");
        // After leaving and coming back, no dialog is up, which shows the booking confirmation did
        // not come up a second time.
        host.leaveAndComeBack();
        assertNull("booked once: " + host.visibleTexts(), host.dialog());
    }

    /**
     * Returns the first Saturday at least three days after from; for example, from a Thursday it
     * skips the Saturday two days on and gives the one nine days on, still inside the 14-day first
     * page.
     */
    private static LocalDate nextSaturday(LocalDate from) {
        LocalDate day = from.plusDays(3);
        while (day.getDayOfWeek() != DayOfWeek.SATURDAY) {
            day = day.plusDays(1);
        }
        return day;
    }
}
