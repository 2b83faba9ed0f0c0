package com.weldaza.fma.views.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.myfirstgym.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AndroidHost;

/** What the class job tests do on the app's screens: find a class in a list, log in, pick a date. */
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
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        host.pump(300);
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

    /** Waits for the text to show, in the window or the dialog on top. */
    static boolean shows(AndroidHost host, String text) {
        return host.pumpUntil(() -> host.visibleTexts().stream().anyMatch(t -> t.contains(text)), 10_000);
    }

    /** Waits for the text to show, then taps it. */
    static void tapWhenShown(AndroidHost host, String text) {
        if (!shows(host, text)) {
            throw new AssertionError("No \"" + text + "\" on screen: " + host.visibleTexts());
        }
        host.tap(text);
    }

    /** On the login the app opened: chooses to log in and signs in with the member's credentials. */
    static void logIn(AndroidHost host, String username, String password) {
        Activity auth = host.await(AuthenticationActivity.class, 5_000);
        host.tap(auth.getString(R.string.login));
        host.pumpUntil(() -> host.current().findViewById(R.id.username) != null, 5_000);
        ((EditText) host.current().findViewById(R.id.username)).setText(username);
        ((EditText) host.current().findViewById(R.id.password)).setText(password);
        host.current().findViewById(R.id.login).performClick();
        host.await(MainNavigationActivity.class, 15_000);
        host.pump(1000);
    }

    /** Logs in from the drawer's Log in entry. */
    static void logInFromDrawer(AndroidHost host, String username, String password) {
        openDrawerItem(host, host.current().getString(R.string.menu_login));
        logIn(host, username, password);
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        frames(host, () -> !drawer.isDrawerVisible(GravityCompat.START));
    }

    /** Opens the drawer from the action bar's home button and taps one of its entries. */
    static void openDrawerItem(AndroidHost host, String item) {
        shadowOf(host.current()).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        frames(host, () -> drawer.isDrawerOpen(GravityCompat.START));
        ExpandableListView menu = host.current().findViewById(R.id.menu_drawer);
        if (drawerPosition(menu, item) < 0) {
            // the member's own screens are under My info, which opens on a tap
            host.tap(host.current().getString(R.string.menu_my_info));
        }
        menu.setSelection(drawerPosition(menu, item));
        frames(host, () -> host.visibleTexts().contains(item));
        host.tap(item);
        frames(host, () -> !drawer.isDrawerVisible(GravityCompat.START));
        host.pump(500);
    }

    private static int drawerPosition(ExpandableListView menu, String item) {
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(((MenuDrawerItem) menu.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the looper while drawing frames, as the display does, so the drawer's animation moves. */
    private static void frames(AndroidHost host, BooleanSupplier until) {
        host.pumpUntil(() -> {
            host.current().getWindow().getDecorView().draw(new Canvas());
            return until.getAsBoolean();
        }, 5_000);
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

    /** The first view of the type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
