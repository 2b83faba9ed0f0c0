package com.weldaza.fma.views.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.Member;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.AndroidHost;

/** What the class job tests do on the app's screens: find a class in a list, pick a date. */
final class ClassScreens {

    private ClassScreens() {
    }

    /** The stand-in server's id of a schedule's meeting on a day (schedule id × 100000 + epoch day). */
    static int classId(int scheduleId, LocalDate day) {
        return (int) (scheduleId * 100000L + day.toEpochDay());
    }

    /** The day of the next meeting of a daily class at the given time. */
    static LocalDate nextMeeting(LocalTime at) {
        LocalDateTime now = LocalDateTime.now();
        return now.toLocalTime().isBefore(at) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
    }

    /** The first meeting of a daily class at the given time that starts at or after the moment. */
    static LocalDateTime nextMeetingAfter(LocalDateTime moment, LocalTime at) {
        LocalDateTime meeting = moment.toLocalDate().atTime(at);
        return meeting.isBefore(moment) ? meeting.plusDays(1) : meeting;
    }

    /** A day as the schedule's headers and the class detail show it. */
    static String dayTitle(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("EEEE / MMMM dd"));
    }

    static ListView list(AndroidHost host) {
        return (ListView) host.current().findViewById(android.R.id.list);
    }

    /** Waits until the list in front holds the class, then taps its row. */
    static void openClass(AndroidHost host, int classId) {
        if (!host.pumpUntil(() -> positionOf(list(host), classId) >= 0, 15_000)) {
            throw new AssertionError("No class " + classId + " listed: " + host.visibleTexts());
        }
        tapRow(host, list(host), positionOf(list(host), classId));
    }

    /** Scrolls the list to the row and taps it. */
    static void tapRow(AndroidHost host, ListView list, int position) {
        list.setSelection(position);
        host.pump(300);
        host.tapRow(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    static int positionOf(ListView list, int classId) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ClassData && ((ClassData) item).getId() == classId) {
                return i;
            }
        }
        return -1;
    }

    /** The rows of the list in front that are not classes: the day headers. */
    static List<String> headers(AndroidHost host) {
        List<String> headers = new ArrayList<>();
        ListAdapter adapter = list(host).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof String) {
                headers.add((String) adapter.getItem(i));
            }
        }
        return headers;
    }

    /** In the calendar on top: turns to the day's month and taps the day. */
    static void pickDate(AndroidHost host, LocalDate date) {
        for (int month = 0; month < 24; month++) {
            View root = host.dialog().getWindow().getDecorView();
            for (TextView day : textViews(root, new ArrayList<>())) {
                if (day.getTag() instanceof Calendar && day.isEnabled()) {
                    Calendar c = (Calendar) day.getTag();
                    if (c.get(Calendar.YEAR) == date.getYear() && c.get(Calendar.MONTH) + 1 == date.getMonthValue()
                            && c.get(Calendar.DAY_OF_MONTH) == date.getDayOfMonth()) {
                        day.performClick();
                        host.pump(500);
                        return;
                    }
                }
            }
            host.tap("\u203A");
        }
        throw new AssertionError("No " + date + " in the calendar");
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
