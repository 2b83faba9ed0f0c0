package com.weldaza.fma.views;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.List;

import standin.AndroidHost;

/** The member's moves on the app's screens that the job tests share: the drawer, logging in, seeing a text. */
public final class Member {

    private Member() {
    }

    /** From the launcher to the main navigation, logged in from the drawer. */
    public static AndroidHost signIn(String username, String password) {
        AndroidHost host = AndroidHost.launchToMain();
        logInFromDrawer(host, username, password);
        return host;
    }

    /** The drawer's Log in, the login, and back on the main navigation with the member's drawer. */
    private static void logInFromDrawer(AndroidHost host, String username, String password) {
        drawer(host, "Log in");
        logIn(host, username, password);
        assertTrue("logged in", host.pumpUntil(() -> !drawerTexts(host).contains("Log in") && host.dialog() == null, 10_000));
    }

    /** On the login the app opened: chooses to log in and signs in with the member's credentials. */
    public static void logIn(AndroidHost host, String username, String password) {
        chooseLogIn(host);
        submitLogin(host, username, password);
        host.await(MainNavigationActivity.class, 15_000);
    }

    /** From the main navigation: the drawer's Log in, then Log in on the options screen. */
    public static void openLogin(AndroidHost host) {
        drawer(host, "Log in");
        chooseLogIn(host);
    }

    private static void chooseLogIn(AndroidHost host) {
        host.await(AuthenticationActivity.class, 5_000);
        host.tap("Log in");
        host.pumpUntil(() -> host.current().findViewById(R.id.username) != null, 5_000);
    }

    public static void submitLogin(AndroidHost host, String username, String password) {
        ((TextView) host.current().findViewById(R.id.username)).setText(username);
        ((TextView) host.current().findViewById(R.id.password)).setText(password);
        host.tap("Log in");
    }

    /**
     * Swipes the drawer open (the host draws no frames, so without animation), brings the item
     * into view, taps it and lets the drawer close.
     */
    public static void drawer(AndroidHost host, String item) {
        host.pumpUntil(() -> host.dialog() == null, 10_000);
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ExpandableListView menu = host.current().findViewById(R.id.menu_drawer);
        for (int i = 0; i < menu.getCount(); i++) {
            Object entry = menu.getItemAtPosition(i);
            if (entry instanceof MenuDrawerItem && item.equals(((MenuDrawerItem) entry).getTitle())) {
                menu.setSelection(i);
            }
        }
        host.pump(300);
        host.tap(item);
        drawer.closeDrawer(GravityCompat.START, false);
        host.pump(500);
    }

    /** Swipes the drawer open. */
    public static void openDrawer(AndroidHost host) {
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        host.pump(300);
    }

    /** The texts of the drawer's rows. */
    public static List<String> drawerTexts(AndroidHost host) {
        List<String> texts = new ArrayList<>();
        collect(host.current().findViewById(R.id.menu_drawer), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs until the text is on the screen (or the dialog on top). */
    public static void see(AndroidHost host, String text) {
        if (!host.pumpUntil(() -> host.visibleTexts().contains(text), 10_000)) {
            throw new AssertionError("No \"" + text + "\" on screen: " + host.visibleTexts());
        }
    }

    /** Waits for the text to show, then taps it. */
    public static void tapWhenShown(AndroidHost host, String text) {
        see(host, text);
        host.tap(text);
    }

    /** Asserts that the texts hold the expected ones in this order. */
    public static void inOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue("\"" + text + "\" after position " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }

    /** Picks the spinner's entry that shows the label, as the member does. */
    public static void choose(AndroidHost host, Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.pump(300);
                return;
            }
        }
        throw new AssertionError("No \"" + label + "\" in the spinner");
    }

    /** Picks an entry of the action bar's menu (the account and studio spinner). */
    public static void menu(AndroidHost host, int item) {
        Spinner spinner = host.current().findViewById(R.id.actionbar_navigation);
        for (int i = 0; i < spinner.getCount(); i++) {
            if ((Integer) spinner.getItemAtPosition(i) == item) {
                spinner.setSelection(i);
                host.pump(300);
                return;
            }
        }
        throw new AssertionError("No such entry in the action bar's menu");
    }

    /** The list rows showing the text, top to bottom. */
    public static List<View> rows(View root, String text) {
        List<View> rows = new ArrayList<>();
        rows(root, text, rows);
        return rows;
    }

    private static void rows(View view, String text, List<View> rows) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            rows.add(row);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows(((ViewGroup) view).getChildAt(i), text, rows);
        }
    }

    /** The fragment shown in the main navigation's content, or null. */
    public static Fragment content(AndroidHost host) {
        return host.current() instanceof MainNavigationActivity ? ((MainNavigationActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content) : null;
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
