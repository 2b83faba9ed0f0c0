/*
 * Volley request that sends an optional string body as UTF-8 JSON and turns the response into an
 * instance of a given class through GsonProvider. The constructor fills in a JSON Content-Type and
 * fixes the retry policy. Volley then calls getBody, parseNetworkResponse and deliverResponse with
 * the parsed object. Subclasses can change the decoding by overriding parseJson.
 */
package com.galrelor.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.json.GsonProvider;
import com.galrelor.network.auth.AuthRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import logging.core.Logger;

public class JsonRequest<T> extends BaseRequest<T> {

    private final Class<T> responseType;
    private final Response.Listener<T> listener;
    private final String body;

    public JsonRequest(final int method, final String url, final Class<T> responseType, final Map<String, String> headers,
                       final String body, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        Logger.d("REQUEST=%1$s :: %2$s ::HEADERS= %3$s",
                method,
                url,
                headers != null ? headers.keySet().toString() : "");

        if (!TextUtils.isEmpty(body)) {
            Logger.d("BODY LENGTH=%1$s", body.length());
        }

        this.responseType = responseType;
        // Only a supplied map is amended, and it is the caller's own map that gains the entry;
        // with null headers BaseRequest falls back to the default headers and the type comes from
        // getBodyContentType.
        if (headers != null && !headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json");
        }
        setHeaders(headers);
        this.listener = listener;
        this.body = body;
        // A 30000 ms timeout, zero retries and a multiplier of 1.0 mean a single attempt that
        // gives up after 30 seconds.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0F));
    }

    @Override
    protected void deliverResponse(final T response) {
        // A null listener drops the parsed result without notice.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body != null) {
            try {
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e(e, "getBody");
            }
        }
        // A null body, or one that cannot be encoded, defers to Volley's default body.
        return super.getBody();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        responseReceived = true;
        try {
            // The charset comes from Content-Type and defaults to UTF-8 when none is given.
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Logger.d("RESPONSE::STATUS= %1$s ::LENGTH= %2$s", response.statusCode, json.length());

            // For GET requests the last path segment of the Location header holds the search id
            if (response.headers != null && response.headers.containsKey("Location") && getMethod() == Method.GET) {
                try {
                    // For example, a Location of .../searches/42 splits to a last element of 42,
                    // which is stored through setRetryCount; a non-numeric tail is caught and only
                    // warned about, so the body is still parsed.
                    final String[] ids = response.headers.get("Location").split("/");
                    AuthRequestManager.setRetryCount(Integer.parseInt(ids[(ids.length - 1)]));
                } catch(Exception e) {
                    Logger.w("Could not parse the search Id");
                }
            }
            return parseJson(json, responseType, response);

        } catch (UnsupportedEncodingException e) {
            // The size is taken from the raw bytes, and a missing body is logged as 0.
            boolean jsonEmpty = response.data == null || response.data.length == 0;
            int length = jsonEmpty ? 0 : response.data.length;
            Logger.d("RESPONSE::STATUS=%1$s ::LENGTH= %2$s ::ERROR=%3$s", response.statusCode, length, e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

    protected Response<T> parseJson(String json, Class<T> typeOfT, NetworkResponse response) {
        return Response.success(GsonProvider.fromJson(json, typeOfT), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

}
