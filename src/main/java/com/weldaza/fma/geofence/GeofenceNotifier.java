/*
 * Posts or removes one check-in notification per visit. dispatchCheckinNotification sends
 * NEW_CHECKIN and CHECKIN_FAILED to postCheckinNotification, and sends CHECKIN_SUCCEED to
 * cancelNotification. Posting and cancelling both use notificationId, so a later call for a visit
 * with the same hashCode replaces or clears the same notification. A tap on the posted
 * notification opens SplashActivity with the visit attached. Its optional action broadcasts the
 * visit to QuickCheckinReceiver. cancelAllNotifications clears every notification this app has
 * posted.
 */
package com.weldaza.fma.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DateTimeUtils;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.myfirstgym.R;

import timber.log.Timber;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

public class GeofenceNotifier {

    private static final String LOG_TAG = "b";

    public static void dispatchCheckinNotification(Context context, Visit visit, CheckinNotificationType type) {
        switch (type) {
            case NEW_CHECKIN:
            case CHECKIN_FAILED:
                postCheckinNotification(context, visit, type);
                break;
            // Only CHECKIN_SUCCEED reaches this branch, so a successful check-in takes down the
            // prompt that was posted for that visit.
            default:
                cancelNotification(context, visit);
        }
    }

    public static void postCheckinNotification(Context context, Visit visit, CheckinNotificationType type) {
        // Any exception while building or posting is logged at warn level and swallowed, so
        // callers never learn whether the notification appeared.
        try {
            Context c = context;

            DateFormat df = DateTimeUtils.getTimeFormat();
            // Html.fromHtml strips markup from the visit name before it is combined with the start
            // time, formatted by the app's time format.
            String classMessage = c.getString(R.string.geofence_notification_detail_class,
                    Html.fromHtml(visit.getName()).toString(), df.format(visit.getStartDateTime()));

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            // When no sound is stored under the preference key, the system default notification
            // sound is used.
            String uri = sharedPreferences.getString(
                    context.getString(R.string.preference_key_notification_sound),
                    Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            Uri soundUri = Uri.parse(uri);

            Intent checkinIntent = new Intent(QuickCheckinReceiver.CHECKIN_ACTION);
            checkinIntent.putExtra(QuickCheckinReceiver.EXTRA_VISIT, (Parcelable) visit);
            // Using the visit's notification id as the request code gives each visit its own
            // broadcast. FLAG_UPDATE_CURRENT makes a repost for the same visit refresh the
            // attached extras instead of keeping stale ones.
            PendingIntent clickPending = PendingIntent.getBroadcast(c, notificationId(visit), checkinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The action stays null for any other type; dispatch never sends one here, but a
            // direct caller could, and then the notification has no action button.
            String action = null;

            if (type == CheckinNotificationType.CHECKIN_FAILED) {
                action = c.getString(R.string.geofence_notification_quick_checkin_retry);
            } else if (type == CheckinNotificationType.NEW_CHECKIN) {
                action = c.getString(R.string.geofence_notification_quick_checkin);
            }

            int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

            Intent notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(flag);
            notifyIntent.putExtra("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN", (Parcelable) visit);

            // TaskStackBuilder creates SplashActivity's declared parent stack, so Back from the
            // opened screen goes through that parent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(notifyIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId(visit), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            String title = c.getString(R.string.app_name);

            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(classMessage)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSound(soundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (action != null) {
                notificationBuilder.addAction(0, action, clickPending);
            }

            // Logs the notification type, for example "CHECKIN_FAILED", before posting; it is
            // logged even if notify later throws.
            Map<String, String> attrs = new HashMap<>();
            attrs.put("ActionType", type.name());
            Analytics.getInstance().logEvent("GeofenceNotificationReceived", attrs);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId(visit), notificationBuilder.build());

        } catch (Exception e) {
            Timber.w("Geofence Alarm Notification failed: " + e);
        }
    }

    public static void cancelNotification(Context context, Visit visit) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId(visit));
    }

    /**
     * Offsets the visit's hashCode by 12; for example, hashCode 100 gives id 112. A hashCode near
     * Integer.MAX_VALUE wraps to a negative id.
     */
    private static int notificationId(Visit visit) {
        return visit.hashCode() + 12;
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public enum CheckinNotificationType {
        NEW_CHECKIN,
        CHECKIN_SUCCEED,
        CHECKIN_FAILED
    }
}
