/*
 * Checks the throttling of VersionControlHelper.shouldShowUpdatePrompt, which keeps a timestamp in
 * the FMAPref shared preferences. Instead of waiting, weekPasses moves that stored timestamp back
 * eight days, so each step looks like a new week to the helper.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionControlHelperTest {

    @Test
    public void promptsAtMostWeeklyAndThreeTimesInAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertTrue("first call prompts", VersionControlHelper.shouldShowUpdatePrompt(activity));
        assertFalse("not again within the week", VersionControlHelper.shouldShowUpdatePrompt(activity));

        // Two more simulated weeks give the second and third prompts.
        for (int shown = 1; shown < 3; shown++) {
            weekPasses(activity);
            assertTrue(VersionControlHelper.shouldShowUpdatePrompt(activity));
        }
        weekPasses(activity);
        assertFalse("never a fourth time", VersionControlHelper.shouldShowUpdatePrompt(activity));
    }

    /**
     * Subtracts eight days, more than a week, from the stored value, starting from 0 when none is
     * stored; the key string must match the one the helper writes.
     */
    private static void weekPasses(Activity activity) {
        String key = "VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF";
        android.content.SharedPreferences prefs = activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        prefs.edit().putLong(key, prefs.getLong(key, 0) - TimeUnit.DAYS.toMillis(8)).apply();
    }
}
