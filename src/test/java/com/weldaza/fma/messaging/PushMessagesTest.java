/*
 * Robolectric tests that drive the launched app through AndroidHost and check push state from the
 * REST backend's side. messagesForThisDevice asks the backend, with a plain URL GET, how many of
 * gym 101's messages it holds for this device's Firebase token; the tests expect 6 while the
 * device is registered and 0 while it is not. Other tests hand a RemoteMessage straight to
 * BrandedAppMessagingService, or read the Notifications screen's list adapter while scrolling the
 * list and pulling it to refresh.
 */
package com.weldaza.fma.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.weldaza.fma.auth.ApiAuth;
import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.views.Member;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.weldaza.myfirstgym.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AndroidHost;
import standin.StandInServer;

/** Push registration, push messages and the Notifications screen, against the stand-in REST backend. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void thePromptRegistersTheDeviceAndTheSettingsToggleUnregistersAndRegistersIt() throws Exception {
        AndroidHost host = AndroidHost.launchToMain();
        // Reaching the main screen with a count of 6 shows that the device was registered on the
        // way there.
        assertTrue("registered at the first start", host.pumpUntil(() -> messagesForThisDevice() == 6, 5_000));

        Member.drawer(host, "Settings");
        // The same settings row toggles: the first tap unregisters (count 0, preference off), the
        // second registers again (6, preference on).
        host.tap("Push notifications");
        assertTrue("unregistered", host.pumpUntil(() -> messagesForThisDevice() == 0, 5_000));
        assertFalse(notificationsOn());
        host.tap("Push notifications");
        assertTrue("registered again", host.pumpUntil(() -> messagesForThisDevice() == 6, 5_000));
        assertTrue(notificationsOn());
    }

    @Test
    public void answeringNoLeavesTheDeviceUnregistered() throws Exception {
        AndroidHost host = AndroidHost.launch();
        // Declines the start-up dialog; after the tutorial opens and one more second of pumping,
        // the preference is still off and the backend holds nothing for this device.
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        host.await(TutorialActivity.class, 20_000);
        host.pump(1_000);
        assertFalse(notificationsOn());
        assertEquals(0, messagesForThisDevice());
    }

    @Test
    public void aPushMessageIsNotifiedAndTappingItOpensTheNotifications() throws Exception {
        AndroidHost host = AndroidHost.launchToMain();
        Bundle delivered = new Bundle();
        delivered.putString("from", "studio");
        delivered.putString("message", "Studio closed tomorrow.");
        // Calls onMessageReceived directly on a freshly created service with a bundle that carries
        // the sender and the message text.
        Robolectric.buildService(BrandedAppMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(delivered));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is looked up under the id R.string.app_name.
        Notification notification = shadowOf(manager).getNotification(R.string.app_name);
        assertEquals("Studio closed tomorrow.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sends the content intent as a tap would, then pumps until the Notifications fragment
        // lists at least one message; by then the notification must have been cleared.
        notification.contentIntent.send();
        assertTrue("the Notifications screen with the studio's messages", host.pumpUntil(() ->
                Member.content(host) instanceof NotificationsFragment && !messages(host).isEmpty(), 20_000));
        assertEquals("seen, so no longer notified", 0, shadowOf(manager).size());
    }

    @Test
    public void theStudiosMessagesNewestFirstPagedAsTheMemberScrollsAndRefreshed() throws Exception {
        AndroidHost host = AndroidHost.launchToMain();
        Member.drawer(host, "Notifications");
        // Waits for at least the first page of five.
        assertTrue(host.pumpUntil(() -> messages(host).size() >= 5, 10_000));
        // the first page of 5; the next one comes as the member nears its end
        ListView list = host.current().findViewById(android.R.id.list);
        // Selecting the last row brings the list near its end, which loads the next page; a total
        // of 6 means that page held one more message.
        list.setSelection(list.getCount() - 1);
        assertTrue("the next page", host.pumpUntil(() -> messages(host).size() == 6, 10_000));
        assertEquals(Arrays.asList("Summer passes are on sale.", "June workshop: <b>Pilates basics</b>.",
                "Studio closed on Memorial Day.", "Mother's Day: bring a friend for free.",
                "Sunrise Flow moves to 7:00 AM this week.", "Welcome to the new Sunrise app!"), messages(host));

        // meanwhile the member's messages reach this device too
        get("/push/register?gym_id=101&clientidmbo=100001&device_id=" + deviceToken());
        // Back at the top so the pull starts from there. The expected 7 messages, with the
        // member's pass message first, show that the list reloaded from page one after the device
        // was also registered for this member.
        list.setSelection(0);
        assertTrue("reloaded from the first page", pullToRefresh(host, () -> messages(host).size() == 7
                && messages(host).get(0).startsWith("Alice, your 10-class pass")));
    }

    /**
     * Drags the list down from its top, then runs the screen (drawing frames, in which the
     * spinner's animation ends) until the condition holds.
     */
    private static boolean pullToRefresh(AndroidHost host, BooleanSupplier condition) {
        View swipe = host.current().findViewById(R.id.swipe_container);
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Touch down at y = 10, then 16 moves from 50 to 800 in steps of 50, then up at 800: a
        // 790-pixel drag with event times that keep increasing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 800; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // A 10x10 bitmap is enough for draw() to run, and each draw advances the spinner's
        // animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        return host.pumpUntil(() -> {
            // Before each frame, mDrawingTime on the view's attach info is set by reflection to
            // the current uptime, so time-based animation in draw() sees the clock move on between
            // frames.
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(frame);
            return condition.getAsBoolean();
        }, 10_000);
    }

    /** The messages listed on the Notifications screen, top to bottom. */
    private static List<String> messages(AndroidHost host) {
        List<String> texts = new ArrayList<>();
        ListView list = host.current().findViewById(android.R.id.list);
        // Gives an empty list while the current screen has no list or adapter, so a poll made
        // before the screen appears just keeps waiting.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only GCMMessage rows are collected; any other adapter item is skipped.
            if (adapter.getItem(i) instanceof GCMMessage) {
                texts.add(((GCMMessage) adapter.getItem(i)).getText());
            }
        }
        return texts;
    }

    private static boolean notificationsOn() {
        Context app = RuntimeEnvironment.getApplication();
        // A missing preference reads as off.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_key_notification), false);
    }

    private static String deviceToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /** How many of the studio's messages the backend has for this device (none unless registered). */
    private static int messagesForThisDevice() {
        try {
            // Reads "total" from page 0 of this device's messages; any failure becomes an
            // AssertionError, which fails the test even when it is thrown inside a pumpUntil
            // condition.
            return new JSONObject(get("/gyms/101/devices/" + deviceToken() + "/messages?page=0")).getInt("total");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String path) throws IOException {
        // The path is appended to the environment's REST base URL, the body is read as UTF-8, and
        // try-with-resources closes the stream.
        try (InputStream in = new URL(ApiAuth.getEnvironment().restUrl + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
