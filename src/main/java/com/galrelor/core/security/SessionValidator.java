package com.galrelor.core.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether a failed token refresh ends the session.
 */
public class SessionValidator {

    /**
     * Only when the device is online: then the token service itself refused the token. Offline,
     * the failure says nothing about the token and the session is kept.
     */
    public static boolean shouldLogout(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
