// Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the services app
// is a program of the host device, and the host here has it, so the check reports it present. The
// rest (isUserResolvableError, ConnectionResult) is play-services-basement's own.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
