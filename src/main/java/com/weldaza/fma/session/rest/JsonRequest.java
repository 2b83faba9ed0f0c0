/*
 * Base class for the REST calls: subclasses pass a method and a URL built from the environment's
 * REST base and implement parseResponse, and this class adds the base headers, a 10-second timeout
 * with no retries, and response decoding. The body is decoded with the charset from the headers,
 * or UTF-8 when none is given, then parsed by the subclass. A JSONException or encoding error
 * becomes a ParseError; a success result goes to the listener. send() adds the request straight to
 * AuthRequestManager's request queue.
 */
package com.weldaza.fma.session.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.auth.ApiAuth;
import com.galrelor.network.auth.AuthRequestManager;

import logging.core.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class JsonRequest<T> extends Request<T> {

    /**
     * TimeUnit gives 10 seconds as 10000 ms.
     */
    public static final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(10);

    private Response.Listener<T> listener;

    public JsonRequest(int Method, String url, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(Method, url, errorListener);
        this.listener = successListener;

        DefaultRetryPolicy drp = new DefaultRetryPolicy(timeoutMillis,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(drp);
    }

    /**
     * append params to url
     */
    private static String appendQuery(String url, Map<String, String> params) {
        // With no parameters the URL is returned unchanged, without a '?'.
        if (params == null || params.size() == 0) {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append('?');

        // Example: {gym_id=5, device_id=a b} on "base" gives "base?gym_id=5&device_id=a+b&", with
        // a '&' after every pair, the last one included, and pairs in map iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String encodedValue = "";
            try {
                encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // If encoding fails, the pair is still appended with an empty value.
                Logger.error("Caught UnsupportedEncodingException");
            }

            sb.append(entry.getKey());
            sb.append('=');
            sb.append(encodedValue);
            sb.append('&');
        }

        return sb.toString();
    }

    /**
     * Defaults to using base header
     * @return headers map
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return ApiAuth.getBaseHeaders();
    }

    /**
     * Build full url from base rest url and param map
     */
    protected static String buildUrl(String path, Map<String, String> params) {
        // The path is resolved against the REST base URL first, and the query is appended after
        // that.
        return appendQuery(resolveUrl(path), params);
    }

    protected static String resolveUrl(String path) {
        return ApiAuth.getEnvironment().restUrl + path;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        Logger.error(toString());
        Logger.error("error=%s", volleyError.getMessage());
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Logger.debug(toString());
        try {
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Logger.debug("Response = \n%s",  str);
            return Response.success(parseResponse(str), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.error("Failed to parse response");
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a listener the parsed result is discarded.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    protected abstract T parseResponse(String response) throws JSONException;

    public void send() {
        // Unlike SoapRequest, this skips addAuthorizedRequest, and its headers are ApiAuth's base
        // headers.
        AuthRequestManager.getInstance().getRequestQueue().add(this);
    }
}
