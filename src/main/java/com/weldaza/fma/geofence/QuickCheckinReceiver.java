/*
 * Handles the check-in action for one visit: it sends UpdateClientVisitsRequest for the visit's
 * id, then replaces the notification according to the outcome.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.UpdateClientVisitsRequest;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;

import timber.log.Timber;

/**
 * The check-in notification's action: signs the visit in through the booking API, then removes
 * the notification, or shows it again with a retry action when the check-in failed.
 */
public class QuickCheckinReceiver extends BroadcastReceiver {

    /**
     * The action and extra names that the check-in notification's intent must carry for this
     * receiver to act.
     */
    public static final String CHECKIN_ACTION = "QuickCheckinReceiver.CHECKIN_ACTION";
    public static final String EXTRA_VISIT = "QuickCheckinReceiver.EXTRA_VISIT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a visit is ignored before goAsync, so no pending result is left open.
        final Visit visit = intent.getParcelableExtra(EXTRA_VISIT);
        if (visit == null) {
            return;
        }
        // The callbacks run after onReceive returns, so they hold the application context rather
        // than the receiver's.
        final Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive until finish; each callback calls finish exactly once,
        // and a path that skipped it would leave the broadcast pending.
        final PendingResult result = goAsync();
        new UpdateClientVisitsRequest(visit.getId(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.w("Quick check-in failed: " + error);
                GeofenceNotifier.dispatchCheckinNotification(appContext, visit,
                        GeofenceNotifier.CheckinNotificationType.CHECKIN_FAILED);
                result.finish();
            }
        }, new Response.Listener<UpdateClientVisitsResponse>() {
            @Override
            public void onResponse(UpdateClientVisitsResponse response) {
                // A reply that arrives but is not a success is treated like a network error: both
                // show CHECKIN_FAILED.
                GeofenceNotifier.dispatchCheckinNotification(appContext, visit, response.isSuccess()
                        ? GeofenceNotifier.CheckinNotificationType.CHECKIN_SUCCEED
                        : GeofenceNotifier.CheckinNotificationType.CHECKIN_FAILED);
                result.finish();
            }
        }).send();
    }
}
