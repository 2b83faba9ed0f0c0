/*
 * GET request for one gym's details: the reply is parsed by GymInfoParser, tagged with the
 * requested gym id, and stored in the given GymSessionManager before the listener receives it.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.api.rest.parser.GymInfoParser;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GymInfoRequest extends JsonRequest<GymInfo> {

    private String gymId;
    private GymSessionManager gymStore;

    public GymInfoRequest(String gymId, GymSessionManager gymStore, Response.Listener<GymInfo> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildGymUrl(gymId), listener, errorListener);
        this.gymStore = gymStore;
        this.gymId = gymId;
    }

    private static String buildGymUrl(String gymId) {
        return resolveUrl(UrlBuilder.buildGymPath(gymId));
    }

    @Override
    protected GymInfo parseResponse(String response) throws JSONException {
        return parseGymInfo(response);
    }

    /**
     * Volley calls this from parseNetworkResponse on its network thread, so setGymInfo runs there,
     * before delivery to the listener.
     */
    protected GymInfo parseGymInfo(String jsonResponse) throws JSONException {
        JSONObject json = new JSONObject(jsonResponse);
        GymInfo info = GymInfoParser.getInstance().parse(json);
        // Sets the id this request was made with on the parsed object.
        info.setGymId(gymId);
        gymStore.setGymInfo(info);
        return info;
    }

}
