/*
 * Turns incoming Firebase messages into a single app notification and forwards refreshed tokens
 * for server registration. onMessageReceived takes the text from the notification payload's body,
 * or else from the data payload's "message" entry. It passes that text to showMessageNotification,
 * which builds a notification that opens SplashActivity with the text attached. onNewToken starts
 * BrandedAppFcmRegistrationService with the new token, so the server learns about token changes.
 */
package com.weldaza.fma.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import timber.log.Timber;

import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.myfirstgym.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class BrandedAppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("Received Message from %1$s", remoteMessage.getFrom());
        Timber.d("Received Data Payload: %1$s", remoteMessage.getData());

        String message = null;
        // A notification payload takes precedence; the data map is consulted only when no
        // notification part is present.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData() != null
                && remoteMessage.getData().containsKey("message")) {
            message = remoteMessage.getData().get("message");
        }

        // Messages with no text in either place are only logged, and nothing is shown.
        if (message != null) {
            showMessageNotification(this, message);
        }
    }

    /**
     * Shows a push notification using the notification manager
     * 
     * @param context the context
     * @param message the message to display
     */
    private void showMessageNotification(Context context, @NonNull String message) {
        Timber.d("Received Message %1$s", message);

        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(flag);
        intent.putExtra("com.weldaza.fma.GCM.EXTRA_MESSAGE", message);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message. Each
        // new message overwrites the text extra delivered on tap.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationChannelId = "default";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notificationChannelId);

        String title = context.getString(R.string.app_name);
        notificationBuilder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Before Android O, sound and vibration are set on each notification. From O on, the
        // notification channel controls them, so these settings are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            String uri = sharedPreferences.getString(
                    context.getString(R.string.preference_key_notification_sound),
                    null);
            Uri soundUri;
            if (uri == null) {
                soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else {
                soundUri = Uri.parse(uri);
            }
            notificationBuilder.setSound(soundUri).setDefaults(Notification.DEFAULT_VIBRATE);
        }

        Map<String, String> attrs = new HashMap<>();
        // The attribute map is empty, so only the event name is logged.
        Analytics.getInstance().logEvent("NotificationReceived", attrs);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Using the fixed R.string.app_name value as the notification id means each new
            // message replaces the previous one rather than stacking.
            notificationManager.notify(R.string.app_name, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        Timber.d("New token: %1$s", token);
        Intent intent = new Intent(this, BrandedAppFcmRegistrationService.class);
        intent.putExtra("BrandedAppFcmRegistrationService.EXTRA_TOKEN", token);
        // Registration runs in the IntentService so that the network request happens off this
        // callback.
        startService(intent);
    }
}
