/*
 * Turns booked classes and schedules into device calendar events and deletes them again through
 * the calendar provider. Class lists become Event values in toEvents, while a schedule is expanded
 * day by day into one Event per matching weekday; both paths end in addEvents, which picks a
 * writable calendar, inserts each event with the reminder from the preferences and reports the
 * count in a dialog. Removal matches by title and start, so titles must be built the same way when
 * adding and removing.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Writes booked classes, workshops and appointments into the device calendar (the calendar
 * provider) and takes them out again. The callers hold WRITE_CALENDAR before calling.
 */
public class CalendarHelper {

    /**
     * A plain holder of one calendar entry; addEvents and removeEvents read its fields directly,
     * and both need startDate set.
     */
    public static class Event {
        private String title;
        private String location;
        private Date startDate;
        /**
         * A null end makes addEvents use the start, giving a zero-length event.
         */
        private Date endDate;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
    }

    public static void addToCalendar(Activity activity, ArrayList<ClassData> classes,
                                     DialogInterface.OnClickListener listener) {
        // Each class becomes one event at its own start and end time.
        addEvents(toEvents(classes), listener, activity);
    }

    /**
     * A workshop or enrollment becomes one event for every day from its start date to its end
     * date whose short weekday name is among its days of week, at its start and end times.
     */
    public static void addToCalendar(Activity activity, ClassSchedule schedule,
                                     DialogInterface.OnClickListener listener) {
        List<Event> events = new ArrayList<>();
        Set<String> days = schedule.getDaysOfWeekString().keySet();
        Calendar day = Calendar.getInstance();
        day.setTime(schedule.getStartDate());
        Calendar last = Calendar.getInstance();
        last.setTime(schedule.getEndDate());
        // Both bounds go to midnight so the loop compares whole days: an end date carrying any
        // time of day still includes that day.
        setTimeOfDay(last, null);
        setTimeOfDay(day, null);
        while (!day.after(last)) {
            // %ta gives the short weekday name in the default locale, e.g. "Mon", matched
            // case-insensitively against the day keys; Monday the 1st to Sunday the 14th with keys
            // Mon and Wed yields four events.
            String dayName = String.format("%ta", day.getTime());
            for (String name : days) {
                if (name.equalsIgnoreCase(dayName)) {
                    Event event = new Event();
                    event.setTitle(plain(schedule.getClassDescription().getName()));
                    event.setLocation(schedule.getLocation() != null ? schedule.getLocation().getName() : null);
                    Calendar start = (Calendar) day.clone();
                    setTimeOfDay(start, schedule.getStartTime());
                    Calendar end = (Calendar) day.clone();
                    // A missing end time falls back to the start time, so the event has zero
                    // length.
                    setTimeOfDay(end, schedule.getEndTime() != null ? schedule.getEndTime() : schedule.getStartTime());
                    event.setStartDate(start.getTime());
                    event.setEndDate(end.getTime());
                    events.add(event);
                    // The break keeps one event per day even if two keys match the same day name.
                    break;
                }
            }
            day.add(Calendar.DATE, 1);
        }
        addEvents(events, listener, activity);
    }

    /**
     * Removes the classes' events, then calls listener at once.
     */
    public static void removeFromCalendar(Activity activity, List<ClassData> classes,
                                          DialogInterface.OnClickListener listener) {
        removeEvents(toEvents(classes), activity, listener);
    }

    /**
     * Inserts the events into the primary calendar, each with the reminder chosen in the
     * settings, then tells the user; listener runs when the message is confirmed.
     */
    public static void addEvents(List<Event> events, DialogInterface.OnClickListener listener,
                                 Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        // A negative id means no writable calendar; then nothing is inserted and the not-added
        // message is still shown.
        long calendarId = findCalendarId(resolver);
        int reminderMinutes = getReminderMinutes(activity);
        int added = 0;
        if (calendarId >= 0) {
            for (Event event : events) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.TITLE, event.title);
                values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
                values.put(CalendarContract.Events.DTSTART, event.startDate.getTime());
                values.put(CalendarContract.Events.DTEND,
                        (event.endDate != null ? event.endDate : event.startDate).getTime());
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // HAS_ALARM is flagged only when a reminder row will be added below.
                values.put(CalendarContract.Events.HAS_ALARM, reminderMinutes > 0 ? 1 : 0);
                Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                // A failed insert is skipped and not counted, and gets no reminder.
                if (uri == null) {
                    continue;
                }
                added++;
                if (reminderMinutes > 0) {
                    ContentValues reminder = new ContentValues();
                    // The reminder is tied to the new event through the id ending its returned
                    // URI.
                    reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
                    reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
        }
        String message = added > 0
                ? activity.getString(R.string.calendar_events_added, added)
                : activity.getString(R.string.calendar_events_not_added);
        // Not cancelable, so the dialog closes only through OK, and listener, if given, runs then.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Deletes the events with the same title and start as the given ones, from any calendar,
     * then calls listener.
     */
    public static void removeEvents(List<Event> events, Activity activity,
                                    DialogInterface.OnClickListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        for (Event event : events) {
            // Deletion is by exact title and start in milliseconds across all calendars, so any
            // entry elsewhere with the same title and start is removed too.
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{event.title, String.valueOf(event.startDate.getTime())});
        }
        // Called with a null dialog right after the deletes; listener must not be null and must
        // not use the dialog argument.
        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Moves the calendar back to the first day of its week (as the locale counts weeks), at
     * midnight.
     */
    public static void setToStartOfWeek(Calendar calendar) {
        // Days since the week's first day, kept in 0..6 by adding 7: with Monday first (2) a
        // Sunday (1) gives (1 - 2 + 7) % 7 = 6, so it steps back six days.
        int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -daysIntoWeek);
        setTimeOfDay(calendar, null);
    }

    /**
     * Moves the calendar on to the last moment of the last day of its week.
     */
    public static void setToEndOfWeek(Calendar calendar) {
        setToStartOfWeek(calendar);
        // Start of week plus seven days minus one millisecond: for a Monday-first week, Sunday
        // 23:59:59.999.
        calendar.add(Calendar.DATE, 7);
        calendar.add(Calendar.MILLISECOND, -1);
    }

    private static List<Event> toEvents(List<ClassData> classes) {
        List<Event> events = new ArrayList<>();
        for (ClassData classData : classes) {
            Event event = new Event();
            // Titles go through plain here as in the schedule path, so removeFromCalendar builds
            // the same titles that were added.
            event.setTitle(plain(classData.getClassDescription().getName()));
            event.setLocation(classData.getLocation() != null ? classData.getLocation().getName() : null);
            event.setStartDate(classData.getStartDateTime());
            event.setEndDate(classData.getEndDateTime());
            events.add(event);
        }
        return events;
    }

    /**
     * The visible calendar the user can write to, the primary one first; -1 when there is none.
     */
    private static long findCalendarId(ContentResolver resolver) {
        // Only visible calendars with at least contributor access qualify; sorting by IS_PRIMARY
        // descending, then _ID, puts the primary first, otherwise the lowest id.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = 1 AND "
                        + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars.IS_PRIMARY + " DESC, " + CalendarContract.Calendars._ID);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The reminder chosen in the settings, in minutes; 0 (the "none" entry) for no reminder.
     */
    private static int getReminderMinutes(Activity activity) {
        // The setting is stored as a string; missing, blank or non-numeric gives 0, and " 15 "
        // gives 15 after trimming.
        String value = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.preference_key_calendar_reminder), null);
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps the calendar's date and copies only the hour and minute of time, read in the default
     * time zone; null sets midnight, and seconds and milliseconds are zeroed.
     */
    private static void setTimeOfDay(Calendar calendar, Date time) {
        Calendar timeOfDay = Calendar.getInstance();
        if (time != null) {
            timeOfDay.setTime(time);
        }
        calendar.set(Calendar.HOUR_OF_DAY, time != null ? timeOfDay.get(Calendar.HOUR_OF_DAY) : 0);
        calendar.set(Calendar.MINUTE, time != null ? timeOfDay.get(Calendar.MINUTE) : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static String plain(String html) {
        // Html.fromHtml drops markup and decodes entities so the calendar shows plain text; null
        // stays null.
        return html != null ? Html.fromHtml(html).toString() : null;
    }
}
