/*
 * Links the app's notification setting to Firebase Cloud Messaging. registerDevice turns on FCM
 * auto-init and starts the token registration service when the user has notifications enabled or
 * the caller forces it, provided Play Services is available. unregisterDevice fetches the current
 * token asynchronously and sends it to the server together with the stored gym id. Both first
 * apply the settings XML defaults, then read the same notification preference key.
 */
package com.weldaza.fma.util;

import timber.log.Timber;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldaza.fma.messaging.BrandedAppFcmRegistrationService;
import com.weldaza.fma.session.rest.DeviceRegisterRequest;
import com.weldaza.myfirstgym.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushRegistration {
    public static void registerDevice(final Activity activity, final String activityName, final boolean registerNow) {
        // Make sure FCM auto-initialization is enabled
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
        // With readAgain false, XML defaults fill only keys not yet set, so the user's choice is
        // kept while a first run still gets a value.
        PreferenceManager.setDefaultValues(activity, R.xml.activity_settings, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean notificationEnabled = sp.getBoolean(activity.getString(R.string.preference_key_notification), false);
        Timber.d("RegisterDevice: [ %1$s : %2$s, %3$s, notificationEnabled=%4$s ]",
                activity.getClass().getSimpleName(), activityName, String.valueOf(registerNow),
                String.valueOf(notificationEnabled));
        // registerNow lets a caller register even when the notification preference is off.
        if (notificationEnabled || registerNow) {
            startTokenRegistrationService(activity);
        }
    }

    public static void unregisterDevice(final Context context) {
        // Only unregister if notifications are enabled
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notificationEnabled = sp.getBoolean(context.getString(R.string.preference_key_notification), false);
        if (notificationEnabled) {
            final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            final Task<InstanceIdResult> task = instanceId.getInstanceId();

            // The server call runs inside the success callback, after the token arrives; nothing
            // follows a failed lookup.
            task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {

                    final String deviceToken = instanceIdResult.getToken();
                    Timber.d("Device Token Id %1$s", deviceToken);

                    final SharedPreferences sharedPreferences = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
                    // The gym id comes from a separate "FitnessPref" file, not the default
                    // preferences, and is an empty string when it was never stored.
                    final String gymId = sharedPreferences.getString("gymId", "");

                    // Unregister push token now
                    new DeviceRegisterRequest(gymId, deviceToken, response -> {
                        final Analytics analytics = Analytics.getInstance();
                        analytics.logEvent("UserUnRegisteredOnGCM");
                        Timber.d("Server unregistration complete: %1$s", response);
                    },
                    error -> Timber.d("Server unregistration fail: %1$s", error.getMessage()))
                            .send();
                }
            });
        }
    }

    private static void startTokenRegistrationService(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS, such as Play Services missing or outdated, leaves the
        // service unstarted.
        if (resultCode == ConnectionResult.SUCCESS) {
            Intent intent = new Intent(context, BrandedAppFcmRegistrationService.class);
            intent.putExtra("BrandedAppFcmRegistrationService.EXTRA_SEND_TOKEN", true);
            context.startService(intent); // start token registration service
        }
    }

    public static void cancelNotification(Context context) {
        // Cancel the notification,
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The notification id is the app_name string resource id, so only a notification
            // posted under that same id is removed.
            notificationManager.cancel(R.string.app_name);
        }
    }
}
