package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sent after a start, a login or a booking with fine location granted: starts (or stops) the
 * location updates behind check-in near the studio.
 */
public class GeofenceRegistrationReceiver extends BroadcastReceiver {

    public static final String REGISTER_ACTION = "GeofenceRegistrationReceiver.REGISTER_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceManager.getInstance().registerWithService();
    }
}
