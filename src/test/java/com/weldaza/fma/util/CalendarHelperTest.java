/*
 * Checks how CalendarHelper writes bookings into the device calendar and how it computes week
 * bounds. setUp installs CalendarProvider, whose SQLite db the tests then query directly for the
 * events and reminders rows the helper inserted, and builds an Activity with an AppCompat theme so
 * the helper's AlertDialog can be created. The reminder length comes from the default shared
 * preferences, written by setReminder before each add. All dates fall in March 2030 in the default
 * time zone.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Location;
import com.weldaza.myfirstgym.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import standin.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        CalendarProvider.install();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() runs the activity's lifecycle, because the AppCompat
        // dialog the helper shows needs an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    /**
     * Minutes are stored as a string under the key from the app's resources; commit() writes
     * synchronously, so the helper reads the new value.
     */
    private void setReminder(String minutes) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.preference_key_calendar_reminder), minutes).commit();
    }

    /**
     * March 4, 2030 is a Monday, which the workshop days and week bounds below rely on.
     */
    private static Calendar date(int day, int hour, int minute) {
        return new GregorianCalendar(2030, Calendar.MARCH, day, hour, minute);
    }

    /**
     * Rows come back ordered by start, and columns are read by index: 0 calendar, 1 title, 2
     * location, 3 start, 4 end, 5 alarm flag, 6 row id.
     */
    private static Cursor events() {
        return CalendarProvider.db.rawQuery("SELECT calendar_id, title, eventLocation, dtstart, dtend, hasAlarm, _id FROM events ORDER BY dtstart", null);
    }

    /**
     * Counts every row in the given table and closes its cursor.
     */
    private static int count(String table) {
        Cursor cursor = CalendarProvider.db.rawQuery("SELECT * FROM " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void bookedClassesGoIntoThePrimaryCalendarWithTheChosenReminderAndComeOutOnCancel() {
        setReminder("15");
        ClassData yoga = new ClassData();
        ClassDescription description = new ClassDescription();
        description.setName("Yoga");
        yoga.setClassDescription(description);
        Location location = new Location();
        location.setName("Main Studio");
        yoga.setLocation(location);
        yoga.setStartDateTime(date(4, 9, 0).getTime());
        yoga.setEndDateTime(date(4, 10, 0).getTime());
        ArrayList<ClassData> classes = new ArrayList<>();
        classes.add(yoga);
        // Slot 0 records the add listener firing and slot 1 the remove listener; an array is used
        // because the lambdas cannot assign local variables.
        final boolean[] confirmed = new boolean[2];

        CalendarHelper.addToCalendar(activity, classes, (dialog, which) -> confirmed[0] = true);

        Cursor events = events();
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals(2, events.getLong(0));
        assertEquals("Yoga", events.getString(1));
        assertEquals("Main Studio", events.getString(2));
        assertEquals(date(4, 9, 0).getTimeInMillis(), events.getLong(3));
        assertEquals(date(4, 10, 0).getTimeInMillis(), events.getLong(4));
        // hasAlarm is 1 because a 15-minute reminder was set, and the reminder row points back to
        // the event through its _id.
        assertEquals(1, events.getInt(5));
        Cursor reminders = CalendarProvider.db.rawQuery("SELECT event_id, minutes FROM reminders", null);
        assertTrue(reminders.moveToFirst());
        assertEquals(events.getLong(6), reminders.getLong(0));
        assertEquals(15, reminders.getInt(1));

        // Adding also shows a confirmation dialog; clicking its positive button and idling the
        // main looper lets the click reach the listener passed to addToCalendar.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        events.close();
        reminders.close();
        // Removal takes the same class list; the events table ends empty and the removal listener
        // has already run, with no button click.
        CalendarHelper.removeFromCalendar(activity, classes, (d, which) -> confirmed[1] = true);
        assertEquals(0, count("events"));
        assertTrue(confirmed[1]);
    }

    @Test
    public void aWorkshopBecomesAnEventOnEachMeetingDayAtItsTimes() {
        // A reminder of 0 minutes means no alarm: events get hasAlarm 0 and no reminder rows are
        // written.
        setReminder("0");
        ClassSchedule workshop = new ClassSchedule();
        ClassDescription description = new ClassDescription();
        description.setName("Pilates Course");
        workshop.setClassDescription(description);
        workshop.setDayMonday(true);
        workshop.setDayWednesday(true);
        workshop.setStartDate(date(4, 0, 0).getTime());
        workshop.setEndDate(date(17, 0, 0).getTime());
        // Only the time of day of startTime and endTime matters; the 1900 date part is dropped and
        // the times are applied to each meeting day.
        workshop.setStartTime(new GregorianCalendar(1900, 0, 1, 18, 30).getTime());
        workshop.setEndTime(new GregorianCalendar(1900, 0, 1, 19, 30).getTime());

        CalendarHelper.addToCalendar(activity, workshop, (dialog, which) -> { });

        Cursor events = events();
        // From Monday March 4 to Sunday March 17, the Monday and Wednesday flags give the 4th,
        // 6th, 11th and 13th; Monday the 18th lies past the end date.
        int[] days = {4, 6, 11, 13};
        assertEquals(days.length, events.getCount());
        for (int day : days) {
            events.moveToNext();
            assertEquals(date(day, 18, 30).getTimeInMillis(), events.getLong(3));
            assertEquals(date(day, 19, 30).getTimeInMillis(), events.getLong(4));
            assertEquals(0, events.getInt(5));
        }
        events.close();
        assertEquals(0, count("reminders"));
    }

    @Test
    public void weeksRunFromTheLocalesFirstDayToTheLastMomentOfItsSeventh() {
        // US weeks start on Sunday, so Wednesday March 6 at 15:20 moves back to Sunday March 3 at
        // midnight.
        Calendar us = Calendar.getInstance(Locale.US);
        us.setTime(date(6, 15, 20).getTime());
        CalendarHelper.setToStartOfWeek(us);
        assertEquals(date(3, 0, 0).getTimeInMillis(), us.getTimeInMillis());

        // UK weeks start on Monday, so Sunday March 3 is the seventh day and its end is one
        // millisecond before Monday March 4.
        Calendar uk = Calendar.getInstance(Locale.UK);
        uk.setTime(date(3, 15, 20).getTime());
        CalendarHelper.setToEndOfWeek(uk);
        assertEquals(date(4, 0, 0).getTimeInMillis() - 1, uk.getTimeInMillis());
    }
}
