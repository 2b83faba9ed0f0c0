// Stand-in for Google Analytics' Tracker (play-services-analytics 16 is not served): sends nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
