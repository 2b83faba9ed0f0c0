/*
 * Turns a JSON page of a device's messages into a GetAndroidMessagesResponse through GsonProvider,
 * rejecting a null result.
 */
package com.weldaza.fma.session.api.rest.parser;

import com.galrelor.json.GsonProvider;
import com.weldaza.fma.model.GetAndroidMessagesResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a device's messages: {"total": n, "messages": [...]}.
 */
public class AndroidMessagesParser {

    private static final AndroidMessagesParser instance = new AndroidMessagesParser();

    public static AndroidMessagesParser getInstance() {
        return instance;
    }

    public GetAndroidMessagesResponse parse(JSONObject json) throws JSONException {
        GetAndroidMessagesResponse response = GsonProvider.fromJson(json.toString(), GetAndroidMessagesResponse.class);
        // A null from fromJson becomes a JSONException, so callers never receive a null response.
        if (response == null) {
            throw new JSONException("Invalid messages");
        }
        return response;
    }
}
