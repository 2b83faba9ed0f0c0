/*
 * Robolectric tests of check-in near the studio. Setup loads gym 101 into GymSessionManager, logs
 * a member in, stores that client, and widens the self check-in window so the booked class falls
 * inside it. Each test broadcasts REGISTER_ACTION to GeofenceRegistrationReceiver, sends GPS fixes
 * north of the studio through the shadow LocationManager, and then idles the main looper until
 * notifications or the server's visit list change. The first test follows one notification from
 * the offer to the check-in. The second checks that the geofence preference decides whether
 * location updates are requested at all.
 */
package com.weldaza.fma.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.session.rest.GymInfoRequest;
import com.weldaza.myfirstgym.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.AndroidHost;
import standin.StandInServer;

/** Check-in near the studio: a location near it, shortly before a booked class, offers the check-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckinNearStudioTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();
    private Context app;
    private GymSessionManager session;
    private NotificationManager notifications;
    /**
     * Counts the fixes sent so far; simulateLocation uses it to space each fix six minutes after
     * the one before.
     */
    private int fixes;

    @Before
    public void aliceIsLoggedInAtTheStudio() {
        app = Application.getInstance();
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        session = GymSessionManager.getInstance();

        // GymInfoRequest fills the session's gym info; simulateLocation later reads the studio's
        // coordinates from it, and the check-in window below is set on its settings.
        AndroidHost.<GymInfo>await((l, e) -> new GymInfoRequest("101", session, l, e).send());
        TokenManager.setToken(AndroidHost.await((l, e) -> TokenManager.login("alice", "sunrise1", "1001", l, e)));
        // The stored client is what morningFlow later queries through session.getClientId().
        session.setClient(AndroidHost.<GetClientsResponse>await((l, e) -> new GetClientsRequest(e, l, false).send()).getClient());
        // the studio's self check-in window reaches the Morning Flow class alice booked
        session.getGymInfo().getSettings().setSelfCheckinAlarmMin(4 * 24 * 60);
    }

    @Test
    public void nearTheStudioTheNotificationChecksTheBookedClassIn() throws Exception {
        // The broadcast is delivered on the main looper, so idle() runs the receiver before the
        // first fix is simulated.
        app.sendBroadcast(new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION));
        idle();

        // 0.0005 degrees of latitude is about 55 m north of the studio (one degree is about 111
        // km), close enough to get the offer.
        simulateLocation(0.0005);
        // Polls until exactly one notification is posted, giving up after 15 seconds.
        await(() -> shadowOf(notifications).size(), n -> n == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Morning Flow"));
        assertEquals(app.getString(R.string.geofence_notification_quick_checkin), notification.actions[0].title);

        // still near the studio minutes later: the same class is not offered again
        simulateLocation(0.0004);
        idle();
        // assertSame shows that the second fix neither replaced nor reposted the notification.
        assertSame(notification, shadowOf(notifications).getAllNotifications().get(0));

        // Fires the quick check-in action the way a tap would, then polls the server's schedule
        // until Morning Flow reports signed in; after that the notification is expected to be
        // gone.
        notification.actions[0].actionIntent.send();
        await(this::morningFlow, v -> v != null && Boolean.TRUE.equals(v.getSignedIn()));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withThePreferenceOffNoLocationIsWatched() {
        // With the geofence preference stored as false, the broadcast must leave no pending
        // location-update intents.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_geofence), false).commit();
        app.sendBroadcast(new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION));
        idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_geofence), true).commit();
        // Turning the preference back on and broadcasting again must register location updates.
        app.sendBroadcast(new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION));
        idle();
        assertFalse(shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());
        // a kilometre away, nothing is offered
        simulateLocation(0.01);
        idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    /** A GPS fix the given number of degrees north of the studio. */
    private void simulateLocation(double degreesNorth) {
        GymInfo info = session.getGymInfo();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Only the latitude moves; the longitude stays the studio's.
        location.setLatitude(info.getContact().getLatitude() + degreesNorth);
        location.setLongitude(info.getContact().getLongitude());
        location.setTime(System.currentTimeMillis());
        // fixes further apart than the update interval, or the host drops them
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(6 * ++fixes));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(location);
    }

    /** Alice's Morning Flow visit as the server has it now. */
    private Visit morningFlow() {
        Calendar end = Calendar.getInstance();
        // Queries from now to five days ahead, which covers the class reached by the 4 * 24 * 60 =
        // 5760 minute (four day) check-in window set in setup.
        end.add(Calendar.DATE, 5);
        GetVisitsResponse visits = AndroidHost.await((l, e) -> new GetClientScheduleRequest(session.getClientId(), new Date(),
                end.getTime(), e, l).send());
        for (Visit v : visits.getVisits()) {
            if ("Morning Flow".equals(v.getName())) {
                return v;
            }
        }
        // null when Morning Flow is not in the schedule; the polling predicate in the first test
        // treats null as not done yet.
        return null;
    }

    /**
     * Polls the supplier and idles the main looper between polls until the predicate holds or 15
     * seconds pass. The closing assertTrue turns a timeout into a test failure, and otherwise the
     * value that met the predicate is returned.
     */
    private static <T> T await(java.util.function.Supplier<T> poll, java.util.function.Predicate<T> done) {
        long end = System.currentTimeMillis() + 15000;
        // The first poll comes before the loop, so a condition that already holds returns without
        // idling.
        T value = poll.get();
        while (!done.test(value) && System.currentTimeMillis() < end) {
            idle();
            value = poll.get();
        }
        assertTrue("timed out", done.test(value));
        return value;
    }

    /** Idles the main looper a while, so requests in flight are answered. */
    private static void idle() {
        // Loops for 1.5 seconds instead of idling once, so work posted later by other threads also
        // runs; Thread.yield gives those threads a turn between idles.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
