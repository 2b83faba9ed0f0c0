package com.weldaza.fma.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.galrelor.network.auth.AuthRequestManager;
import com.weldaza.fma.Application;
import com.weldaza.myfirstgym.R;

/**
 * Sets up, at process start, what the rest of the app takes as given: the request manager
 * (AuthRequestManager keeps the application context it finds when it first loads), and, from
 * Android O on, the "default" channel the push notifications are posted to.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Application application) {
        AuthRequestManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) application.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("default",
                    application.getString(R.string.menu_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
