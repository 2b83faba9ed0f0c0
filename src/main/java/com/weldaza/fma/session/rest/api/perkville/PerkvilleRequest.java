/*
 * Base of the rewards API requests: the constructor builds the URL from the server address, the
 * encoded gym id and the subclass's path, getHeaders adds the member's bearer token, and
 * parseResponse maps the answer text onto PKVResponse.
 */
package com.weldaza.fma.session.rest.api.perkville;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.galrelor.json.GsonProvider;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.PKVResponse;
import com.weldaza.fma.session.rest.JsonRequest;

import org.json.JSONException;

import java.util.Map;

/**
 * A call of the rewards API (config.AppSettings.apiServerUrl) for a studio, as the member whose
 * access token it carries (bearer). Answers are PKVResponse JSON.
 */
public abstract class PerkvilleRequest extends JsonRequest<PKVResponse> {

    private final String token;

    protected PerkvilleRequest(int method, String gymId, String path, String token,
                               Response.Listener<PKVResponse> listener, Response.ErrorListener errorListener) {
        // path is appended as given, so a subclass must encode any id it puts in it, as
        // RedeemRequest does with the perk id.
        super(method, AppSettings.apiServerUrl + "/gyms/" + Uri.encode(gymId) + path, listener, errorListener);
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Added to the superclass's header map, so headers it already sets are kept.
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    protected PKVResponse parseResponse(String response) throws JSONException {
        PKVResponse pkvResponse = GsonProvider.fromJson(response, PKVResponse.class);
        // A null mapping becomes a JSONException.
        if (pkvResponse == null) {
            throw new JSONException("Invalid rewards answer");
        }
        return pkvResponse;
    }
}
