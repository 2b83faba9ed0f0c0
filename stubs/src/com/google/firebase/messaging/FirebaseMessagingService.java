// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no registry serves the
// library): an Android service whose hooks the host calls when a message or a new token arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    public abstract void onNewToken(String token);

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only: clients do not bind to it
        return null;
    }
}
