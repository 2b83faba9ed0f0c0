/*
 * Drives the app from launch through AndroidHost, which starts the launcher activity, answers
 * dialogs and pumps the main loop until a condition holds or a timeout runs out, while the
 * StandInServer.Running rule answers the network calls.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.weldaza.fma.config.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidHost;
import standin.StandInServer;

/** The start job: from the launcher intent to the studio's default screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void launcherReachesTheStudiosDefaultScreen() {
        AndroidHost host = AndroidHost.launch();
        assertTrue(host.current() instanceof SplashActivity);
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.pastTutorial();
        // pumpUntil waits up to 10,000 ms for the only studio's schedule to list a class named
        // Morning Flow.
        assertTrue("the schedule of the only studio", host.pumpUntil(
                () -> host.visibleTexts().contains("Morning Flow"), 10_000));
        assertTrue("the studio in the action bar", host.visibleTexts().contains("Sunrise Yoga & Pilates"));
    }

    @Test
    public void severalStudiosAndNoneChosenLeadToTheLocationSetUp() {
        // Owner 501 is the one that gets four studios in RestBackendTest, so no single studio can
        // be chosen on its own.
        AppSettings.ownerId = "501";
        AndroidHost host = AndroidHost.launch();
        host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Passes once InitLocationActivity comes up within 20,000 ms.
        host.await(InitLocationActivity.class, 20_000);
    }
}
