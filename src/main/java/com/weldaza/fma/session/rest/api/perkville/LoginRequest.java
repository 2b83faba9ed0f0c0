package com.weldaza.fma.session.rest.api.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVResponse;

/**
 * Logs the member into the studio's rewards: POST {api}/gyms/{gymId}/login answers their account
 * (entity), the studio's perks and their vouchers.
 */
public class LoginRequest extends PerkvilleRequest {

    public LoginRequest(String gymId, String token, Response.Listener<PKVResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, gymId, "/login", token, listener, errorListener);
    }
}
