/*
 * Maps a gym-info JSON object onto GymInfo through GsonProvider, using one shared instance.
 */
package com.weldaza.fma.session.api.rest.parser;

import com.galrelor.json.GsonProvider;
import com.weldaza.fma.model.GymInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gym's info (contact, settings, live edit, promo groups), mapped onto GymInfo's fields.
 */
public class GymInfoParser {

    private static final GymInfoParser instance = new GymInfoParser();

    public static GymInfoParser getInstance() {
        return instance;
    }

    public GymInfo parse(JSONObject json) throws JSONException {
        GymInfo info = GsonProvider.fromJson(json.toString(), GymInfo.class);
        // A null mapping is reported as a JSONException, so callers see it like any other parse
        // failure of the object.
        if (info == null) {
            throw new JSONException("Invalid gym info");
        }
        return info;
    }
}
