package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weldaza.fma.ReleaseApplication;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.myfirstgym.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.AndroidHost;
import standin.StandInServer;

/** Choosing and switching studios, the tutorial, the contact screen and the stored language, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StudioJobsTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();
    private Locale locale;

    @Before
    public void keepLocale() {
        // The default locale is saved here and restored after each test, so a locale changed
        // during one test does not carry into the next.
        locale = Locale.getDefault();
    }

    @After
    public void sameLocale() {
        Locale.setDefault(locale);
    }

    /** Opens the drawer and scrolls it to its end. */
    private static List<String> drawer(AndroidHost host) {
        Member.openDrawer(host);
        ExpandableListView list = host.current().findViewById(R.id.menu_drawer);
        // Scrolling to the last entry brings the drawer's bottom entries into the visible texts.
        list.setSelection(list.getCount() - 1);
        host.pump(500);
        return host.visibleTexts();
    }

    /** Owner 501 has several studios and none is chosen: the first start asks for country, state and studio. */
    private static AndroidHost setUp(String country, String state, String studio) {
        AppSettings.ownerId = "501";
        AndroidHost host = AndroidHost.launch();
        // The dialog the first launch shows is answered with its positive button before the
        // location screen comes up.
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(InitLocationActivity.class, 20_000);
        Member.choose(host, host.current().findViewById(R.id.country), country);
        // A null state or studio skips that spinner and leaves the screen's own choice.
        if (state != null) {
            Member.choose(host, host.current().findViewById(R.id.state), state);
        }
        if (studio != null) {
            Member.choose(host, host.current().findViewById(R.id.studio), studio);
        }
        // Save leaves the app at the tutorial, which callers pass with pastTutorial.
        host.tap("Save");
        return host;
    }

    @Test
    public void locationSetUpLoadsTheChosenStudioAndOpensTheMainNavigation() {
        AppSettings.ownerId = "501";
        AndroidHost host = AndroidHost.launch();
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(InitLocationActivity.class, 20_000);
        assertTrue(host.visibleTexts().containsAll(List.of("Select a country", "Save")));
        // Save stays disabled until a studio is chosen.
        assertFalse("no studio yet", host.viewWithText("Save").isEnabled());
        Member.choose(host, host.current().findViewById(R.id.country), "United States");
        Member.choose(host, host.current().findViewById(R.id.state), "New York");
        // A state with a single studio selects it without a choice.
        assertEquals("the only studio there is picked", "Harbor Fitness Club",
                String.valueOf(((Spinner) host.current().findViewById(R.id.studio)).getSelectedItem()));
        host.tap("Save");
        host.pastTutorial();

        GymSessionManager session = GymSessionManager.getInstance();
        // Saving puts the chosen gym id in the session and loads that studio's info and locations
        // into it.
        assertEquals("103", session.getGymId());
        assertEquals("the studio's info", "1002", session.getGymInfo().getContact().getSiteid());
        assertTrue("the studio's details", session.getLocations() != null && !session.getLocations().isEmpty());
        // A class from the chosen studio's schedule shows on the main screen.
        Member.see(host, "Spin Express");
        assertTrue(host.visibleTexts().contains("Harbor Fitness Club"));
    }

    @Test
    public void aStudioWithAndroidDisabledSendsTheMemberBackToSetUp() {
        // With the country alone the save goes through, and the session lands on gym 104.
        AndroidHost first = setUp("Canada", null, null);
        first.pastTutorial();
        assertEquals("104", GymSessionManager.getInstance().getGymId());

        // A second launch goes back to the location screen and clears the stored gym id.
        AndroidHost next = AndroidHost.launch();
        next.await(InitLocationActivity.class, 20_000);
        assertNull(GymSessionManager.getInstance().getGymId());
        assertTrue(next.visibleTexts().contains("Select a country"));
    }

    @Test
    public void switchStudioFromTheActionBarMenu() {
        AndroidHost host = setUp("United States", "California", "Sunrise Yoga & Pilates");
        host.pastTutorial();
        // Login goes through the action bar menu's login item.
        Member.menu(host, R.string.login);
        Member.logIn(host, "alice", "sunrise1");
        Member.see(host, "Alice Walker");
        // The first studio's drawer has an Offers entry.
        assertTrue(drawer(host).contains("Offers"));

        Member.menu(host, R.string.switch_studio);
        assertTrue(host.visibleTexts().containsAll(List.of("Harbor Fitness Club", "Maple Fitness", "Sunrise Yoga & Pilates")));
        // Clicking a row's star checks it and marks that studio as a favourite.
        star(host, "Maple Fitness").performClick();
        host.pump(300);
        assertTrue(star(host, "Maple Fitness").isChecked());
        host.tap("Harbor Fitness Club");
        // Alice has no account at Harbor's site: told so, she goes on there as a guest.
        Member.see(host, "Please log in again");
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        Member.see(host, "Spin Express");
        assertEquals("103", GymSessionManager.getInstance().getGymId());
        assertTrue(host.visibleTexts().contains("Harbor Fitness Club"));
        // As a guest the member's name is no longer shown.
        assertFalse(host.visibleTexts().contains("Alice Walker"));
        assertFalse("the drawer is rebuilt for Harbor", drawer(host).contains("Offers"));
        // host.dialog() is null when no dialog is on screen.
        assertNull("no picker is left on screen", host.dialog());

        Member.menu(host, R.string.switch_studio);
        List<String> rows = rowTitles(host);
        assertEquals("the favourite first", "Maple Fitness", rows.get(0));
        assertTrue("the star is kept", star(host, "Maple Fitness").isChecked());
        host.tap("Sunrise Yoga & Pilates");
        // Back at Sunrise's site, where Alice signed in: she is signed in again.
        assertTrue(host.pumpUntil(() -> host.visibleTexts().containsAll(List.of("Alice Walker", "Morning Flow")), 15_000));
        assertNull("no picker is left on screen", host.dialog());
    }

    private static CheckBox star(AndroidHost host, String studio) {
        // The star checkbox shares a row with the title, two levels above the title's view.
        return ((View) host.viewWithText(studio).getParent().getParent()).findViewById(R.id.pickerStar);
    }

    private static List<String> rowTitles(AndroidHost host) {
        List<String> titles = new ArrayList<>();
        // Three levels above a title is the list that holds every row.
        ViewGroup list = (ViewGroup) host.viewWithText("Sunrise").getParent().getParent().getParent();
        // Only the rows laid out as children are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.pickerTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theTutorialShowsOnlyOnTheFirstStart() {
        // The first launch passes the tutorial on its way to the main screen.
        AndroidHost.launchToMain();
        AndroidHost next = AndroidHost.launch();
        next.await(MainNavigationActivity.class, 20_000);
        // A second of pumping gives a tutorial time to open if it were going to.
        next.pump(1_000);
        assertTrue("no tutorial the second time", next.current() instanceof MainNavigationActivity);
    }

    @Test
    public void theContactScreenShowsTheStudioAndOpensEachLink() {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Contact");
        Member.see(host, "Teachers");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("120 Market Street\nSan Francisco, CA 94105",
                "Hours", "MON", "6:00 AM - 9:00 PM", "SUN", "8:00 AM - 2:00 PM",
                "Bring your own mat or borrow one at the front desk.",
                "Call (415) 555-0101", "Email", "Website", "Class descriptions")));

        // The map is a child fragment of the content fragment; the loop keeps the last
        // SupportMapFragment it meets.
        SupportMapFragment mapFragment = null;
        for (Fragment f : Member.content(host).getChildFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                mapFragment = (SupportMapFragment) f;
            }
        }
        // A one-element array lets the callback lambda hand the map out, since a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // Waits up to five seconds for the callback and a first marker.
        assertTrue("the marker", host.pumpUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty(), 5_000));
        MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals("Sunrise Yoga & Pilates - Downtown", marker.getTitle());
        // Coordinates are compared within 1e-6 degrees.
        assertEquals(37.7936, marker.getPosition().latitude, 1e-6);
        assertEquals(-122.3965, marker.getPosition().longitude, 1e-6);
        View mapContainer = host.current().findViewById(R.id.mapContainer);
        // The height before the tap is the collapsed size the expansion is measured against.
        int collapsed = mapContainer.getLayoutParams().height;
        ((View) host.viewWithText("120 Market Street").getParent()).findViewById(R.id.button).performClick();
        host.pump(300);
        assertTrue("the address row's button expands the map", mapContainer.getLayoutParams().height > collapsed);

        for (String row : new String[] {"Call (415) 555-0101", "Email", "Website", "Class descriptions", "Teachers"}) {
            host.tap(row);
        }
        List<String> opened = new ArrayList<>();
        // Each outside intent is a chooser with the real intent in EXTRA_INTENT; its action and
        // data are collected in the order the rows were tapped.
        for (Intent chooser : host.outsideIntents()) {
            Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            opened.add(intent.getAction() + " " + intent.getData());
        }
        // The phone row dials, email opens a mailto address, and the website, class and teacher
        // rows each open a web address.
        assertEquals(List.of(Intent.ACTION_DIAL + " tel:(415) 555-0101",
                Intent.ACTION_VIEW + " mailto:hello@sunrise-yoga.example",
                Intent.ACTION_VIEW + " http://sunrise-yoga.example",
                Intent.ACTION_VIEW + " http://sunrise-yoga.example/classes",
                Intent.ACTION_VIEW + " http://sunrise-yoga.example/teachers"), opened);
    }

    /** A device whose member chose French (Canada) in the settings before: the process starts with it stored. */
    public static class FrenchStored extends ReleaseApplication {
        @Override
        public void onCreate() {
            // The preference is written with commit, synchronously, before super.onCreate, so the
            // app's own start finds it already stored.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.preference_key_language), "fr_CA").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = FrenchStored.class)
    public void theStoredLanguageIsAppliedAtStart() {
        AndroidHost host = AndroidHost.launchToMain();
        List<String> days = new ArrayList<>();
        // Weekday names in Canadian French, upper-cased to match how the schedule's day headers
        // are compared.
        for (String day : new DateFormatSymbols(Locale.CANADA_FRENCH).getWeekdays()) {
            days.add(day.toUpperCase());
        }
        // Waits up to ten seconds for a text whose part before " / " is one of those weekday
        // names.
        assertTrue("the schedule's days in French", host.pumpUntil(() -> host.visibleTexts().stream()
                .anyMatch(t -> t.contains(" / ") && days.contains(t.substring(0, t.indexOf(" / ")))), 10_000));
    }
}
