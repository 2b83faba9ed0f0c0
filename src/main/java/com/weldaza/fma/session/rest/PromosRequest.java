/*
 * GET request for a gym's promos; the gym id and a modification time go into the path from
 * UrlBuilder, and the JSON object reply is turned into a list of Promo by PromoParser.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.session.api.rest.parser.PromoParser;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromosRequest extends JsonRequest<List<Promo>> {

    public PromosRequest(String gymId, long timeModified, Response.Listener<List<Promo>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildPromosUrl(gymId, timeModified), listener, errorListener);
    }

    private static String buildPromosUrl(String gymId, long timeModified) {
        return resolveUrl(UrlBuilder.buildPromosPath(gymId, timeModified));
    }

    @Override
    protected List<Promo> parseResponse(String response) throws JSONException {
        return parsePromos(response);
    }

    /**
     * The body must be a JSON object; a JSONException here is reported as a ParseError by
     * JsonRequest.
     */
    protected List<Promo> parsePromos(String jsonResponse) throws JSONException {
        JSONObject json = new JSONObject(jsonResponse);
        return PromoParser.getInstance().parsePromos(json);
    }
}
