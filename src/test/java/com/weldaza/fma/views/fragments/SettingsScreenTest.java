/*
 * Opens Settings from the drawer of a launched app and taps its rows by title, then checks each
 * effect where the app keeps it. The effects checked are the default shared preferences, the
 * session manager's geofence flag, intents aimed at other apps and the relaunch after a language
 * change. tapSetting scrolls the RecyclerView until the title is visible before tapping it.
 * Intents for other apps are read from the host's list, where the newest is last.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.Application;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.Member;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.myfirstgym.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import standin.AndroidHost;
import standin.StandInServer;

/** The Settings screen (drawer): each choice is stored where the app reads it, and its links open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();
    /**
     * The same application the app runs in, so prefs reads what the settings screen writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void choicesAreStoredWhereTheAppReadsThem() {
        AndroidHost host = settings(AndroidHost.launchToMain());
        assertTrue("version shown", scrollTo(host, Application.versionName + " (" + Application.versionCode + ")"));

        tapSetting(host, "Email confirmations");
        // Read with a default of true, so false can only come from a stored value: the tap turned
        // confirmations off.
        assertFalse(prefs.getBoolean(app.getString(R.string.preference_key_email_confirmation), true));

        tapSetting(host, "Calendar reminder");
        host.tap("15 minutes before");
        // The choice is stored as the string value "15"; the null default would show that nothing
        // was stored.
        assertEquals("15", prefs.getString(app.getString(R.string.preference_key_calendar_reminder), null));

        tapSetting(host, "Notification sound");
        // The ringtone picker belongs to another app, so it shows up among the outside intents
        // rather than as a screen.
        Intent picker = last(host.outsideIntents());
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // An empty result intent carries no ringtone, which the app stores as an empty string and
        // labels No sound.
        shadowOf(host.current()).receiveResult(picker, Activity.RESULT_OK, new Intent()); // "Silent" picked
        host.pump(300);
        assertEquals("", prefs.getString(app.getString(R.string.preference_key_notification_sound), null));
        assertTrue(host.visibleTexts().contains("No sound"));

        tapSetting(host, "Check-in reminders near the studio");
        // The switch turns the session manager's geofence flag off; the second tap below, after
        // leaving and reopening the screen, must turn it back on.
        assertFalse(GymSessionManager.getInstance().isGeofenceEnabled());
        // back on the screen later, the member can turn it on again
        host.current().onBackPressed();
        host.pump(300);
        settings(host);
        tapSetting(host, "Check-in reminders near the studio");
        assertTrue(GymSessionManager.getInstance().isGeofenceEnabled());
    }

    @Test
    public void linksOpenTheStudiosAndTheAppsPages() {
        AndroidHost host = settings(AndroidHost.launchToMain());
        tapSetting(host, "My First Gym privacy policy");
        // Each check reads the newest outside intent, so it must come straight after its own tap.
        assertEquals("http://sunrise-yoga.example", last(host.outsideIntents()).getDataString());
        tapSetting(host, "Frequently asked questions");
        assertEquals("http://myfirstgym.example/faq", last(host.outsideIntents()).getDataString());
        tapSetting(host, "Privacy policy and terms");
        assertEquals(Intent.ACTION_VIEW, last(host.outsideIntents()).getAction());
        tapSetting(host, "Contact support");
        // Contact support and Send feedback go through a chooser; chosen asserts that and unwraps
        // the intent inside it.
        assertEquals(Intent.ACTION_VIEW, chosen(last(host.outsideIntents())).getAction());
        tapSetting(host, "Send feedback");
        assertEquals("mailto:feedback@sunrise-yoga.example", chosen(last(host.outsideIntents())).getDataString());
    }

    @Test
    public void aNewLanguageIsAppliedAndTheAppRelaunched() {
        AndroidHost host = settings(AndroidHost.launchToMain());
        tapSetting(host, "Language");
        host.tap("German (Switzerland)");
        // A language change restarts the app at the splash screen; the stored value and the locale
        // are checked there, and then the main screen must follow within 20 seconds.
        host.await(SplashActivity.class, 5_000);
        assertEquals("de_CH", prefs.getString(app.getString(R.string.preference_key_language), null));
        // Checks the configuration actually applied to the app's resources, not only the stored
        // preference.
        assertEquals(new Locale("de", "CH"), app.getResources().getConfiguration().locale);
        host.await(MainNavigationActivity.class, 20_000);
    }

    /**
     * Returns the host so that a test can wrap launchToMain in it.
     */
    private static AndroidHost settings(AndroidHost host) {
        Member.drawer(host, "Settings");
        return host;
    }

    /** Scrolls the settings list until the text is on screen; false if it is on none of its rows. */
    private static boolean scrollTo(AndroidHost host, String text) {
        // The fragment in front is cast to SettingsFragment; any other screen fails here with a
        // ClassCastException.
        RecyclerView list = ((SettingsFragment) Member.content(host)).getListView();
        // Scrolls one position at a time and stops as soon as the text is visible, so it takes at
        // most itemCount steps of about 50 ms.
        for (int i = 0; i < list.getAdapter().getItemCount() && !host.visibleTexts().contains(text); i++) {
            list.scrollToPosition(i);
            host.pump(50);
        }
        return host.visibleTexts().contains(text);
    }

    private static void tapSetting(AndroidHost host, String title) {
        // The scroll result is ignored; a title that is never found makes host.tap fail with its
        // own message listing the screen's texts.
        scrollTo(host, title);
        host.tap(title);
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent travels as EXTRA_INTENT; the result is null if the chooser carries
        // none.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent last(List<Intent> intents) {
        // Throws IndexOutOfBoundsException when no outside intent has been sent yet.
        return intents.get(intents.size() - 1);
    }
}
