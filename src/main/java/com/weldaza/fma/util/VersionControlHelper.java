/*
 * Decides whether to show an update prompt using a timestamp and a show counter kept in the
 * "FMAPref" preferences, and updates both each time it answers true.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class VersionControlHelper {
    private static final long WEEK_IN_MILLIS = TimeUnit.DAYS.toMillis( 7 );
    
    // Prompts at most once a week and no more than three times in total
    public static boolean shouldShowUpdatePrompt(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(
                "FMAPref",
                Context.MODE_PRIVATE
                );
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, so the week check passes on the first call.
        long storedDate = prefs.getLong("VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF", 0);
        long timeSinceUpdate = now - storedDate;
        final int counter = prefs.getInt("VersionControlHelper.VERSION_CONTROL_COUNTER_PREF", 0);
                
        if (!(counter >= 3)) {
            if (timeSinceUpdate >= WEEK_IN_MILLIS) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF", now);
                editor.putInt("VersionControlHelper.VERSION_CONTROL_COUNTER_PREF", counter + 1);
                // apply writes asynchronously: the new values are visible in memory at once and
                // reach disk later.
                editor.apply();
                return true;
            }
        }
        return false;
    }
}
