/*
 * Posts an invite for one e-mail address to the gym's rewards API under the member's token,
 * sending the address as the email parameter.
 */
package com.weldaza.fma.session.rest.requests.perkville;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVResponse;
import com.weldaza.fma.session.rest.api.perkville.PerkvilleRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Invites a friend to the studio's rewards by e-mail: POST {api}/gyms/{gymId}/invites with the form
 * field email.
 */
public class PerkInviteRequest extends PerkvilleRequest {

    private final String email;

    public PerkInviteRequest(String gymId, String token, String email, Response.Listener<PKVResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, gymId, "/invites", token, listener, errorListener);
        this.email = email;
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map on each call holds just the email field, passed as given with no check of the
        // address.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }
}
