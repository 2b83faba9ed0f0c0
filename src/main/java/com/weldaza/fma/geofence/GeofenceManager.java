package com.weldaza.fma.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.weldaza.fma.Application;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.TokenManager;

import timber.log.Timber;

/**
 * Check-in near the studio: while it applies, the device's location updates go to
 * GeofenceAlarmReceiver, which offers the check-in for a class about to start.
 */
public class GeofenceManager {

    /** How close to the studio's coordinates the member counts as at the studio. */
    private static final float STUDIO_RADIUS_METERS = 200f;
    /** Updates come at least this far apart; with no minimum distance, a member who stays still still gets them. */
    private static final long UPDATE_INTERVAL_MS = 5 * 60 * 1000L;

    private static GeofenceManager instance;

    public static synchronized GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * Requests location updates for the studio when check-in near it applies, and drops them
     * otherwise (after a logout, with the preference off or GPS sign-in disabled by the studio).
     */
    public void registerWithService() {
        Context context = Application.getInstance().getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        PendingIntent updates = PendingIntent.getBroadcast(context, 0,
                new Intent(context, GeofenceAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        locationManager.removeUpdates(updates);
        if (getStudioLocation() == null) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, updates);
        } catch (IllegalArgumentException e) {
            // the device has no GPS provider
            Timber.w("Location updates unavailable: " + e);
        }
    }

    /**
     * True when the location is within the studio's radius and check-in near the studio applies.
     */
    public boolean isNearStudio(Location location) {
        Location studio = getStudioLocation();
        return studio != null && location.distanceTo(studio) <= STUDIO_RADIUS_METERS;
    }

    /**
     * The studio's position, or null when check-in near it does not apply: no member logged in,
     * the preference off or GPS sign-in disabled, no fine location permission, or no coordinates.
     */
    private Location getStudioLocation() {
        Context context = Application.getInstance().getApplicationContext();
        GymSessionManager session = GymSessionManager.getInstance();
        GymInfo gymInfo = session.getGymInfo();
        if (!TokenManager.isLoggedIn() || session.getClientId() == null || !session.isGeofenceEnabled()
                || gymInfo == null || gymInfo.getContact() == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Contact contact = gymInfo.getContact();
        if (contact.getLatitude() == null || contact.getLongitude() == null) {
            return null;
        }
        Location studio = new Location(LocationManager.GPS_PROVIDER);
        studio.setLatitude(contact.getLatitude());
        studio.setLongitude(contact.getLongitude());
        return studio;
    }
}
