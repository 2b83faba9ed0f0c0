/*
 * GET request made with a username that returns the gyms the server lists as a JSON array,
 * together with a status telling whether there are none, exactly one or several.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.session.api.rest.parser.GymListParser;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;
import com.weldaza.fma.util.JsonUtils;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InitRequest extends JsonRequest<InitResponse> {

    public InitRequest(String username, Response.Listener<InitResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildInitUrl(username), listener, errorListener);
    }

    private static String buildInitUrl(String username) {
        return resolveUrl(UrlBuilder.buildInitPath(username));
    }

    @Override
    protected InitResponse parseResponse(String response) throws JSONException {
        return parseInitResponse(response);
    }

    protected InitResponse parseInitResponse(String jsonResponse) throws JSONException {
        JSONArray json = new JSONArray(jsonResponse);

        try {
            // A validation failure is rethrown as JSONException so that JsonRequest reports it as
            // a ParseError; the user message is dropped.
            JsonUtils.validateServerResponse(json);
        } catch (UserMessageException e) {
            Logger.error("Got unexpected server response");
            throw new JSONException("Invalid JSON");
        }

        InitResponse initResponse = new InitResponse();
        InitResponse.Status status;

        List<Gym> gyms = GymListParser.getInstance().parse(json);

        // Example: a null or empty list gives NO_GYMS_AVAILABLE and leaves the gym list unset, one
        // gym gives HAS_EXACTLY_A_GYM, and three give HAS_MANY_GYMS.
        if (gyms == null || gyms.isEmpty()) {
            status = InitResponse.Status.NO_GYMS_AVAILABLE;
        } else {
            // The cast needs the parser's list to be an ArrayList.
            initResponse.setGyms((ArrayList<Gym>) gyms);

            if (gyms.size() == 1) {
                status = InitResponse.Status.HAS_EXACTLY_A_GYM;
            } else {
                status = InitResponse.Status.HAS_MANY_GYMS;
            }
        }

        initResponse.setStatus(status);

        Logger.debug("init status = %s", status);

        return initResponse;
    }
}
