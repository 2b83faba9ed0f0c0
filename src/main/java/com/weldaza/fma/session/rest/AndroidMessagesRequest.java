/*
 * GET request for a client's in-app messages at a gym; the gym id, client id and last shown
 * message id go into the path from UrlBuilder, and the JSON reply is turned into a
 * GetAndroidMessagesResponse by AndroidMessagesParser.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.session.api.rest.parser.AndroidMessagesParser;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMessagesRequest extends JsonRequest<GetAndroidMessagesResponse> {

    public AndroidMessagesRequest(String gymId, String clientId, int lastShownMessageId, Response.Listener<GetAndroidMessagesResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildMessagesUrl(gymId, clientId, lastShownMessageId), listener, errorListener);
    }

    private static String buildMessagesUrl(String gymId, String clientId, int lastShownMessageId) {
        return resolveUrl(UrlBuilder.buildMessagesPath(gymId, clientId, lastShownMessageId));
    }

    @Override
    protected GetAndroidMessagesResponse parseResponse(String response) throws JSONException {
        return parseMessages(response);
    }

    /**
     * The body must be a JSON object; a JSONException here becomes a ParseError in JsonRequest.
     */
    protected GetAndroidMessagesResponse parseMessages(String jsonResponse) throws JSONException {
        JSONObject json = new JSONObject(jsonResponse);
        return AndroidMessagesParser.getInstance().parse(json);
    }
}
