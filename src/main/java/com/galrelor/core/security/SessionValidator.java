package com.galrelor.core.security;

import android.content.Context;

import com.weldaza.fma.Application;

/**
 * Decides whether a failed token refresh ends the session.
 */
public class SessionValidator {

    /**
     * Only when the device is online: then the token service itself refused the token. Offline,
     * the failure says nothing about the token and the session is kept.
     */
    public static boolean shouldLogout(Context context) {
        return ((Application) context.getApplicationContext()).isOnline();
    }
}
