/*
 * GET request that registers a device for a gym by sending the gym id and registration id as query
 * parameters, and reports the reply's success flag as a Boolean.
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

public class DeviceRegisterRequest extends JsonRequest<Boolean> {

    public DeviceRegisterRequest(String siteId, String registrationId, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildDeviceUrl(siteId, registrationId), listener, errorListener);
    }

    private static String buildDeviceUrl(String siteId, String registrationId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gym_id", siteId);
        // The registration id is sent under the device_id parameter name.
        params.put("device_id", registrationId);

        return buildUrl(UrlBuilder.buildDevicePath(), params);
    }

    @Override
    protected Boolean parseResponse(String response) throws JSONException {
        return parseSuccess(response);
    }

    protected Boolean parseSuccess(String jsonResponse) throws JSONException {
        JSONObject response = new JSONObject(jsonResponse);
        // Text that is not a JSON object throws JSONException, which JsonRequest turns into a
        // ParseError.
        return JsonUtils.getBooleanField(response, "success");
    }
}
