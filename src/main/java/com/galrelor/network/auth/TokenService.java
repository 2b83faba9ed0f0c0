/*
 * Builds and sends two token-endpoint POSTs, one with stored API credentials and one with a user's
 * login, both as JsonRequests of Token with basic-auth headers. Each is tagged with the manager's
 * current activity and goes directly onto the main queue, bypassing addAuthorizedRequest and its
 * refresh gate.
 */
package com.galrelor.network.auth;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.auth.ApiAuth;
import com.google.gson.Gson;
import com.galrelor.domain.Token;
import com.galrelor.domain.TokenModel;
import com.galrelor.network.JsonRequest;

public class TokenService {
    private AuthRequestManager manager;

    public TokenService(AuthRequestManager manager) {
        this.manager = manager;
    }

    public void requestRefreshToken(Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        Gson gson = manager.getGson();
        // The body is the shared apiUserCredentials model, serialized with the manager's Gson.
        TokenModel tokenModel = ApiAuth.apiUserCredentials;
        String body = gson.toJson(tokenModel);
        JsonRequest<Token> request = new JsonRequest<>(
                Request.Method.POST,
                ApiAuth.getTokenUrl(),
                Token.class,
                ApiAuth.getBasicAuthHeaders(),
                body,
                listener,
                errorListener);
        // The tag lets Volley's cancelAll(tag) drop these requests together with others tagged for
        // the same activity.
        request.setTag(AuthRequestManager.getCurrentActivity());
        manager.getRequestQueue().add(request);
    }

    public void requestLoginToken(String userName, String password, String appServer, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        Gson gson = manager.getGson();
        TokenModel tokenModel = ApiAuth.createSubscriberTokenModel(userName, password, appServer);
        String body = gson.toJson(tokenModel);
        JsonRequest<Token> request = new JsonRequest<>(
                Request.Method.POST,
                ApiAuth.getTokenUrl(),
                Token.class,
                ApiAuth.getBasicAuthHeaders(),
                body,
                listener,
                errorListener);
        request.setTag(AuthRequestManager.getCurrentActivity());
        manager.getRequestQueue().add(request);
        // The flag is cleared right after queueing, before any response arrives.
        AuthRequestManager.setRefreshRunning(false);
    }
}
