package com.weldaza.fma.session.rest.api.perkville;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.PKVResponse;

/**
 * Spends the member's points on a perk: POST {api}/gyms/{gymId}/perks/{perkId}/redeem creates a
 * voucher, or fails with PKVNotEnoughPointsError.
 */
public class RedeemRequest extends PerkvilleRequest {

    public RedeemRequest(String gymId, String token, String perkId, Response.Listener<PKVResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, gymId, "/perks/" + Uri.encode(perkId) + "/redeem", token, listener, errorListener);
    }
}
