/*
 * GET request that sends an owner id and the app version name and code in the path and maps the
 * JSON reply to a CheckUser through Gson.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.session.api.rest.url.UrlBuilder;
import com.galrelor.json.GsonProvider;

import org.json.JSONException;

public class CheckUserRequest extends JsonRequest<CheckUser> {

    public CheckUserRequest(String ownerId, String version, int versionCode, Response.Listener<CheckUser> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildCheckUserUrl(ownerId, version, versionCode), listener, errorListener);
    }

    private static String buildCheckUserUrl(String ownerId, String version, int versionCode) {
        return resolveUrl(UrlBuilder.buildCheckUserPath(ownerId, version, versionCode));
    }

    @Override
    protected CheckUser parseResponse(String response) throws JSONException {
        return parseCheckUser(response);
    }

    protected CheckUser parseCheckUser(String jsonResponse) throws JSONException {
        CheckUser checkUser = GsonProvider.fromJson(jsonResponse, CheckUser.class);
        // When parsing yields null, a CheckUser with enabled set to false is returned instead, so
        // the listener never receives null.
        if (checkUser == null) {
            checkUser = new CheckUser();
            checkUser.setEnabled(false);
        }
        return checkUser;
    }
}
