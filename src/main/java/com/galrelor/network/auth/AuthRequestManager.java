/*
 * Singleton that owns the Volley queues and gates authorized requests on a fresh OAuth token.
 * addAuthorizedRequest either sends a request at once with a Bearer header, parks it in
 * pendingRequests while a refresh is in flight, or starts a refresh through refreshAccessToken. A
 * refresh sets the refreshing flag, posts the refresh token to the token URL, stores the new token
 * with TokenManager and ends in finishRefresh, which clears the flag and replays the parked
 * requests. A separate queue, built lazily without the custom SSL factory, backs the ImageLoader
 * and its bitmap cache.
 */
package com.galrelor.network.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.auth.ApiAuth;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.Application;
import com.google.gson.Gson;
import com.galrelor.core.security.SessionValidator;
import com.galrelor.core.security.SslConfig;
import com.galrelor.android.util.TokenListener;
import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;
import com.galrelor.domain.RefreshTokenModel;
import com.galrelor.domain.Token;
import com.galrelor.network.BaseRequest;
import com.galrelor.network.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.core.Logger;

public class AuthRequestManager {

    /**
     * This is read once when the class loads, so Application must already exist; the constructor
     * builds the main queue from it.
     */
    private static final Context appContext = Application.getInstance();
    private static AuthRequestManager instance;
    private static boolean refreshRunning;
    private static int retryCount = -1;
    private static FragmentActivity currentActivity;

    /**
     * Holds requests parked by addAuthorizedRequest while a refresh runs; only
     * replayPendingRequests empties it.
     */
    private ArrayList<BaseRequest<?>> pendingRequests = new ArrayList<>();
    /**
     * True from the moment a refresh request is posted until finishRefresh, whether the refresh
     * succeeded or failed.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private List<TokenListener<OAuthAccessToken>> tokenListeners = new ArrayList<>();
    private RequestQueue requestQueue;
    private RequestQueue imageRequestQueue;
    private ImageLoader imageLoader;
    private Gson gson;
    private TokenService tokenService;

    private AuthRequestManager() {
        gson = new Gson();
        initRequestQueue(appContext);
    }

    /**
     * JsonRequest fills this with the number at the end of a GET response's Location header.
     */
    public static void setRetryCount(final int retryCount) {
        AuthRequestManager.retryCount = retryCount;
    }

    public static synchronized void setRefreshRunning(boolean running) {
        AuthRequestManager.refreshRunning = running;
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized AuthRequestManager getInstance() {
        if (instance == null) {
            instance = new AuthRequestManager();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public void initRequestQueue(final Context context) {
        // The main queue uses the SslConfig socket factory, while the image queue below uses a
        // plain HurlStack.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, SslConfig.getSslSocketFactory()));
    }

    public void initImageRequestQueue(final Context context){
        imageRequestQueue = Volley.newRequestQueue(context, new HurlStack());
    }

    public void initImageLoader() {
        imageLoader = new ImageLoader(getImageRequestQueue(), new ImageLoader.ImageCache() {

            // LruCache counts entries by default, so this keeps at most 50 bitmaps and evicts the
            // least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(50);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public synchronized TokenService getTokenService() {
        if (tokenService == null) {
            tokenService = new TokenService(this);
        }
        return tokenService;
    }

    public synchronized void refreshAccessToken(@NonNull final Response.Listener<OAuthAccessToken> listener, @NonNull final Response.ErrorListener errorListener) {
        final Token token = TokenManager.getToken();

        if (token == null) {
            // With no stored token, a synthetic 401 is reported at once without any network call.
            errorListener.onErrorResponse(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
            return;
        }

        if (token.needsRefresh()) {
            refreshing.set(true);
            Logger.d("Refreshing user token...");

            // The state is captured before the call so that the replacement token keeps the old
            // token's state.
            final Token.TokenState state = token.getState();
            // The refresh goes straight to the queue, not through addAuthorizedRequest, so it is
            // never parked behind the refreshing flag.
            addJsonRequest(Request.Method.POST, ApiAuth.getTokenUrl(), Token.class, ApiAuth.getBasicAuthHeaders(), new RefreshTokenModel(token.getRefreshToken()), new Response.Listener<Token>() {
                @Override
                public void onResponse(Token token) {

                    // A response without an access token counts as a failure and is reported as a
                    // synthetic 500.
                    if (token != null && token.getAccessToken() != null) {
                        token.timeStamp();
                        token.setState(state);

                        Logger.d("Refresh Token received");

                        TokenManager.setToken(token, state);

                        listener.onResponse(token);

                    } else {
                        Logger.d("ERROR Refreshing user token: invalid response");
                        errorListener.onErrorResponse(new VolleyError(new NetworkResponse(500, null, false, 0, null)));
                    }

                    // This runs after the caller's listener, so the request that started the
                    // refresh is queued ahead of the replayed ones.
                    finishRefresh();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d("ERROR Refreshing user token");
                    errorListener.onErrorResponse(error);
                    finishRefresh();
                }
            });
        } else {
            // The token is still valid, so the listener runs synchronously and refreshing is left
            // as it was; Token must be an OAuthAccessToken for this call to compile.
            listener.onResponse(token);
        }
    }

    /**
     * Called after both success and failure of a refresh, once the caller has been told.
     */
    public void finishRefresh() {
        refreshing.set(false);
        replayPendingRequests();
    }

    public synchronized void replayPendingRequests() {
        // With no stored token, pending requests fail with a 401 and token listeners are left
        // untouched until a later call.
        if (TokenManager.getToken() == null) {
            for (BaseRequest<?> request : pendingRequests) {
                request.deliverError(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
            }
            pendingRequests.clear();
        } else {
            // Replay only checks that a token exists, so each parked request is sent with whatever
            // access token is stored now.
            for (BaseRequest<?> request : pendingRequests) {
                request.addHeader("Authorization", "Bearer " + TokenManager.getToken().getAccessToken());
                requestQueue.add(request);
            }
            pendingRequests.clear();
            for (TokenListener<OAuthAccessToken> tokenListener : tokenListeners) {
                tokenListener.onTokenReceived(TokenManager.getToken());
            }
        }
    }

    /**
     * For example, with an expired token request A finds no refresh running and starts one, and
     * request B, arriving before it ends, is parked; on success A is sent with the new token and
     * finishRefresh then sends B.
     */
    public synchronized void addAuthorizedRequest(final BaseRequest request, final Context context) {
        final Token token = TokenManager.getToken();

        if (token == null) {
            request.deliverError(new VolleyError(new NetworkResponse(401, null, false, 0, null)));
            return;
        }

        // A stale token with no refresh in flight falls through, so this request starts the
        // refresh; a fresh token also falls through and the request is sent at once.
        if (token.needsRefresh() && isRefreshing()) {
            Logger.d("Queueing request: %s", request.getUrl());

            pendingRequests.add(request);
        } else {
            refreshAccessToken(new Response.Listener<OAuthAccessToken>() {
                @Override
                public void onResponse(OAuthAccessToken token) {
                    refreshRunning = false;
                    request.addHeader("Authorization", "Bearer " + token.getAccessToken());
                    requestQueue.add(request);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    final Token token = TokenManager.getToken();

                    // The refresh failed but the stored token no longer needs a refresh, so the
                    // request is sent with it.
                    if (token != null && !token.needsRefresh()) {
                        request.addHeader("Authorization", "Bearer " + token.getAccessToken());
                        requestQueue.add(request);

                    } else {
                        // SessionValidator decides whether the failure ends the session; if it
                        // does, the event is logged, the user is logged out and the request gets a
                        // 401 instead of the refresh error.
                        if (SessionValidator.shouldLogout(context)) {
                            Map<String, String> eventData = new HashMap<>();
                            eventData.put("Action", "TokenExpired");
                            Analytics.getInstance().logEvent("Auth", eventData);
                            Logger.d("Token received from refresh call is null, user must log out.");
                            TokenManager.logout();
                            VolleyError authError =  new VolleyError(new NetworkResponse(401, null, false, 0, null));
                            request.deliverError(authError);
                        } else {
                            // Otherwise the request fails with the refresh error itself.
                            request.deliverError(error);
                        }
                    }
                }
            });
        }
    }

    public <T> JsonRequest<T> addJsonRequest(final int method, final String url, final Class<T> responseType,
                                             final Map<String, String> headers, final Object requestData, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JsonRequest<T> request = buildJsonRequest(method, url, responseType, headers, requestData, listener, errorListener);
        requestQueue.add(request);
        return request;
    }

    /**
     * Builds without queueing, so a caller can add headers or pass the request to
     * addAuthorizedRequest first; a null requestData gives a request with no JSON body.
     */
    public <T> JsonRequest<T> buildJsonRequest(final int method, final String url, final Class<T> responseType,
                                               final Map<String, String> headers, final Object requestData,
                                               Response.Listener<T> listener, Response.ErrorListener errorListener) {

        final Gson gson = getGson();
        final String body = requestData == null ? null : gson.toJson(requestData);
        final JsonRequest<T> request = new JsonRequest<>(method, url, responseType, headers, body, listener, errorListener);

        return request;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public RequestQueue getImageRequestQueue() {
        if (imageRequestQueue == null) {
            initImageRequestQueue(appContext);
        }
        return imageRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            initImageLoader();
        }
        return imageLoader;
    }

    public boolean isRefreshing() {
        return refreshing.get();
    }
}
