package com.weldaza.fma.util;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's analytics: screen views (sent by the screens through getTracker) and named events with
 * optional attributes. Without an analytics key in the settings there is no tracker and nothing is
 * sent.
 */
public final class Analytics {

    private static Analytics instance;

    private final Tracker tracker;

    private Analytics(Tracker tracker) {
        this.tracker = tracker;
    }

    public static synchronized void initialize() {
        if (instance == null) {
            String key = AppSettings.flurryKey;
            instance = new Analytics(TextUtils.isEmpty(key) ? null
                    : GoogleAnalytics.getInstance(Application.getInstance()).newTracker(key));
        }
    }

    public static Analytics getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    /**
     * Sends an event whose category and action are its name; the attributes, if any, go in its
     * label as "key=value" pairs in key order, e.g. "Action=TokenExpired".
     */
    public void logEvent(String name, Map<String, String> attributes) {
        if (tracker == null) {
            return;
        }
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(name, name);
        if (attributes != null && !attributes.isEmpty()) {
            StringBuilder label = new StringBuilder();
            for (Map.Entry<String, String> attribute : new TreeMap<>(attributes).entrySet()) {
                if (label.length() > 0) {
                    label.append(", ");
                }
                label.append(attribute.getKey()).append('=').append(attribute.getValue());
            }
            event.setLabel(label.toString());
        }
        tracker.send(event.build());
    }
}
