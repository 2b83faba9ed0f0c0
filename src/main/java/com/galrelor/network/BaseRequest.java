/*
 * Volley request base that adds a settable header map and logs network failures. Callers either
 * replace the whole map with setHeaders or add entries one at a time with addHeader, and
 * getHeaders returns that map once it exists. The responseReceived flag is set once an answer is
 * parsed: here for errors, in subclasses for successful responses. From then on cancel does
 * nothing, so a request that already got an answer is not cancelled.
 */
package com.galrelor.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Held by reference, not copied: addHeader writes into the very map that was passed to
     * setHeaders.
     */
    private Map<String, String> headers;
    protected boolean responseReceived;

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Marking the answer as received makes a later cancel a no-op for this request.
        responseReceived = true;
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                Logger.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=%2$s :: ERROR=%3$s",
                        volleyError.networkResponse.statusCode,
                        new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers)),
                        volleyError.getMessage());
            } catch (UnsupportedEncodingException e) {
                // The charset from the headers could not be used, so non-empty bodies are decoded
                // with the platform default and empty ones log only the exception and its cause.
                if (volleyError.networkResponse.data.length > 0) {
                    Logger.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=%2$s :: ERROR=%3$s",
                            volleyError.networkResponse.statusCode,
                            new String(volleyError.networkResponse.data),
                            e.getMessage());
                } else {
                    String msg = e.getCause() != null ? (e.getCause().toString() + ":" + e.getMessage()) : e.getMessage();
                    Logger.d("ERR_RESPONSE :: STATUS=%1$s :: CONTENT=null :: ERROR=%2$s",
                            volleyError.networkResponse.statusCode,
                            msg);
                }
            }
        } else {
            // Without a response or body, only the error itself is logged.
            Logger.d("ERR_RESPONSE:: null request for volley error::ERROR=%1$s::%2$s", volleyError.toString(), volleyError.getMessage());
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void cancel() {
        if (!responseReceived) {
            // Only header keys are logged, so Authorization values stay out of the log.
            Logger.d("CANCELLED REQUEST=%1$s::HEADERS=%2$s", this.getUrl(), headers != null ? headers.keySet().toString() : "");
            super.cancel();
        }
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

}
