/*
 * GET request that validates a client for a gym on a device, sending the three ids as query
 * parameters and reporting the reply's success flag as a Boolean.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;
import com.weldaza.fma.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientValidateRequest extends JsonRequest<Boolean> {

    public ClientValidateRequest(String siteId, String clientId, String deviceId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildClientUrl(siteId, clientId, deviceId), listener, errorListener);
    }

    private static String buildClientUrl(String siteId, String clientId, String deviceId) {
        // Values are URL-encoded by buildUrl; the order of the pairs follows HashMap iteration,
        // not the order of these puts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gym_id", siteId);
        params.put("clientidmbo", clientId);
        params.put("device_id", deviceId);

        return buildUrl(UrlBuilder.buildClientPath(), params);
    }

    @Override
    protected Boolean parseResponse(String response) throws JSONException {
        return parseSuccess(response);
    }

    protected Boolean parseSuccess(String jsonResponse) throws JSONException {
        // The result is the "success" field read through JsonUtils; text that is not a JSON object
        // throws JSONException and ends as a ParseError.
        JSONObject response = new JSONObject(jsonResponse);
        return JsonUtils.getBooleanField(response, "success");
    }
}
