// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base): asks the
// GoogleApiAvailability stand-in.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
