package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.soap.request.VisitRules;

import timber.log.Timber;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives the location updates GeofenceManager asks for. Near the studio, it loads the member's
 * schedule and offers the check-in for each booked class starting within the studio's self
 * check-in window, once per class.
 */
public class GeofenceAlarmReceiver extends BroadcastReceiver {

    /** The window when the studio sets none, as on the class detail screen. */
    private static final int DEFAULT_CHECKIN_ALARM_MIN = 10;
    /** Ids of the visits already offered, so a member staying near the studio is asked once. */
    private static final String OFFERED_VISITS_PREF = "GeofenceAlarmReceiver.OFFERED_VISITS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null || !GeofenceManager.getInstance().isNearStudio(location)) {
            return;
        }
        GymSessionManager session = GymSessionManager.getInstance();
        GymInfo gymInfo = session.getGymInfo();
        int windowMin = DEFAULT_CHECKIN_ALARM_MIN;
        if (gymInfo.getSettings() != null && gymInfo.getSettings().getSelfCheckinAlarmMin() != null) {
            windowMin = gymInfo.getSettings().getSelfCheckinAlarmMin();
        }
        final Date windowEnd = new Date(System.currentTimeMillis() + windowMin * 60 * 1000L);
        final Context appContext = context.getApplicationContext();
        final PendingResult result = goAsync();
        new GetClientScheduleRequest(session.getClientId(), new Date(), windowEnd, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.w("Schedule for check-in near the studio failed: " + error);
                result.finish();
            }
        }, new Response.Listener<GetVisitsResponse>() {
            @Override
            public void onResponse(GetVisitsResponse response) {
                if (response.isSuccess() && response.getVisits() != null) {
                    offerCheckins(appContext, response, windowEnd);
                }
                result.finish();
            }
        }).send();
    }

    private static void offerCheckins(Context context, GetVisitsResponse response, Date windowEnd) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> offered = prefs.getStringSet(OFFERED_VISITS_PREF, new HashSet<String>());
        Set<String> due = new HashSet<>();
        for (Visit visit : response.getVisits()) {
            if (VisitRules.isNonClassVisit(visit) || visit.isVisitTimeTBD() || !VisitRules.isUpcoming(visit)
                    || VisitRules.isCheckedIn(visit) || VisitRules.isCancelled(visit)
                    || !visit.getStartDateTime().before(windowEnd)) {
                continue;
            }
            String id = String.valueOf(visit.getId());
            due.add(id);
            if (!offered.contains(id)) {
                GeofenceNotifier.dispatchCheckinNotification(context, visit,
                        GeofenceNotifier.CheckinNotificationType.NEW_CHECKIN);
            }
        }
        // only the classes still due are kept, so the set stays small
        prefs.edit().putStringSet(OFFERED_VISITS_PREF, due).apply();
    }
}
