/*
 * Sends this device's Firebase Cloud Messaging token to the gym server. An intent carrying
 * EXTRA_SEND_TOKEN asks Firebase for the current token asynchronously. An intent carrying
 * EXTRA_TOKEN, as sent by BrandedAppMessagingService.onNewToken, supplies the token directly. Both
 * paths end in registerDeviceWithServer. That method reads the gym id from the "FitnessPref"
 * preferences and the client id from GymSessionManager, then sends a ClientValidateRequest.
 */
package com.weldaza.fma.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.session.rest.ClientValidateRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import timber.log.Timber;

public class BrandedAppFcmRegistrationService extends IntentService {

    public BrandedAppFcmRegistrationService() {
        super(BrandedAppFcmRegistrationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent != null && intent.hasExtra("BrandedAppFcmRegistrationService.EXTRA_SEND_TOKEN")) {
            // The success listener runs after onHandleIntent has returned. No failure listener is
            // attached, so a failed token lookup registers nothing and logs nothing.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {
                        String token = instanceIdResult.getToken();
                        Timber.d("Device Token Id %1$s", token);
                        registerDeviceWithServer(token);
                    });
        } else if (intent != null && intent.hasExtra("BrandedAppFcmRegistrationService.EXTRA_TOKEN")) {
            // A missing extras bundle or key yields an empty token, which is still sent to the
            // server.
            registerDeviceWithServer(intent.getExtras() != null ? intent.getExtras()
                    .getString("BrandedAppFcmRegistrationService.EXTRA_TOKEN", "") : "");
        }
    }

    private void registerDeviceWithServer(final String registrationId) {
        Timber.d("Device registered, registration id=%1$s", registrationId);

        SharedPreferences prefs =
                getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);

        String clientId = GymSessionManager.getInstance().getClientId();
        // A missing session client id becomes an empty string, so a device with no signed-in
        // client is still registered for the gym.
        if (clientId == null) {
            clientId = "";
        }

        String gymId = prefs.getString("gymId", "");

        // Without a stored gym id the request cannot be addressed, so registration is skipped and
        // only a debug line is logged.
        if (!StringUtils.isBlank(gymId)) {
            ClientValidateRequest request =
                    new ClientValidateRequest(gymId, clientId, registrationId,
                            new Response.Listener<Boolean>() {
                                @Override
                                public void onResponse(Boolean result) {
                                    logRegistrationComplete(result);
                                }

                                // The analytics event is logged for any result the server returns,
                                // true or false alike.
                                public void logRegistrationComplete(Boolean result) {
                                    Timber.d("Server registration complete: %1$s", result);
                                    Analytics.getInstance().logEvent("UserRegisteredOnGCM");
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.d("Server registration fail: %1$s", error.getMessage());
                        }
                    });
            request.send();
        } else {
            Timber.d("Registration incomplete: Missing GymID");
        }
    }
}
