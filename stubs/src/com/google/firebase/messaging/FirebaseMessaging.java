// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no registry serves the library):
// the auto-init flag only.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    // On by default, as in the library when the manifest does not turn it off
    private volatile boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
