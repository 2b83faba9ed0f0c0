/*
 * Base class for SOAP calls: a subclass supplies the action name, an XML body built from the app
 * config and its parameter object, and a parser, and this class POSTs that body to the
 * environment's SOAP URL plus a path, with bearer headers and a SOAPAction header. The reply is
 * decoded with the charset from its headers, read by SoapResponseReader into the subclass's
 * response type, and checked by validateResponse before it reaches the success listener. A
 * UserMessageException becomes a ParseError that may carry a status code taken from the
 * exception's user message. Both success and error delivery are suppressed once the request is
 * cancelled, and send() passes the request to AuthRequestManager rather than adding it to a queue.
 */
package com.weldaza.fma.session;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.Application;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.SoapResponseReader;
import com.weldaza.fma.auth.ApiAuth;
import com.galrelor.network.BaseRequest;
import com.galrelor.network.auth.AuthRequestManager;

import logging.core.Logger;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class SoapRequest<P, R extends BaseMindBodyResponse> extends BaseRequest {

    /**
     * Taken from the Application at construction and handed to buildBody each time the body is
     * built.
     */
    protected AppDataStore appConfig;
    private Response.Listener<R> listener;
    private P params;
    /**
     * False unless a subclass calls setCheckSuccess, in which case a response whose isSuccess() is
     * false is also rejected by validateResponse.
     */
    private boolean checkSuccess;

    public SoapRequest(String path, P requestContent, Response.ErrorListener errorListener, Response.Listener<R> successListener) {

        super(Request.Method.POST, ApiAuth.getEnvironment().soapUrl + path, errorListener);
        listener = successListener;
        checkSuccess = false;
        appConfig = Application.getInstance().getContact();
        params = requestContent;

        // 30000 ms timeout with 0 retries, so Volley does not resend a POST that timed out.
        DefaultRetryPolicy drp = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(drp);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = ApiAuth.getBearerHeaders();
        headers.put("SOAPAction", getSoapAction());
        Logger.debug("Request Headers = \n%1$s", headers);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        byte[] b = null;
        // buildBody runs on every getBody call, and getCacheKey also calls getBody, so a subclass
        // must build the same text for the same inputs or the cache key will not match the body
        // that was sent.
        String body = buildBody(appConfig, params);
        if (body != null) {
            try {
                b = body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Logger.debug(uee, "Error while parsing the request body");
            }
        }

        // if the body is null (or uee is caught), just use the default behavior
        if (b == null) {
            // Reached when buildBody returned null or UTF-8 encoding failed; the superclass
            // decides the body then.
            b = super.getBody();
        }

        return b;
    }

    /* @see com.android.volley.Request#parseNetworkError(com.android.volley.VolleyError) */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        return super.parseNetworkError(error);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        Logger.debug(toString());
        responseReceived = true;
        R result;
        try {
            @SuppressWarnings("deprecation")
            String str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Logger.debug("Response = \n%1$s", str);
            StringReader in = new StringReader(str);

            // A new parser is made per response, and its getResponseClass tells the reader which
            // type to build.
            ResponseParser<R> parser = createParser();

            result = SoapResponseReader.read(in, parser.getResponseClass(), parser);

            // Runs before Response.success so that an error-coded reply goes to the error listener
            // instead of the success listener.
            validateResponse(result);
        } catch (UserMessageException e) {
            //Build a networkResponse instance whose statusCode is taken from the exception when numeric
            //noinspection ConstantConditions
            NetworkResponse nr = new NetworkResponse(parseStatusCode(e.getUserMessage(), response.statusCode),
                    response.data, response.notModified, response.networkTimeMs, response.allHeaders);

            return Response.error(new ParseError(nr));
        } catch (Exception e) {
            // Any other failure, including a reader or parser exception or a null parser, is
            // wrapped as a ParseError with the exception as cause.
            return Response.error(new ParseError(e));
        }

        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    /* (non-Javadoc)
     * Avoid delivering the error if the request has a cancelled flag
     */
    @Override
    public void deliverError(VolleyError error) {
        if (!isCanceled()) {
            super.deliverError(error);
        }
    }

    /* (non-Javadoc)
     * @see com.android.volley.Request#deliverResponse(T)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(Object response) {
        // The superclass declares this with Object, so the cast is unchecked; the value is the R
        // produced by parseNetworkResponse.
        notifyListener((R) response);
    }

    protected void notifyListener(R response) {
        // Checking isCanceled here as well means a request cancelled after parsing finished never
        // reaches the success listener.
        if (listener != null && !isCanceled()) {
            listener.onResponse(response);
        }
    }

    /* (non-Javadoc)
     * @see com.android.volley.Request#getCacheKey()
     */
    @Override
    public String getCacheKey() {
        String postBody = "";
        try {
            // This rebuilds the body through getBody, which also logs the full SOAP request text.
            postBody = new String(getBody(), "UTF-8");
            Logger.debug("SOAP Request = \n%1$s", postBody);
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            Logger.debug(e, "Error while parsing the request body");
        }

        // The key has the form action/hash-of-body, so two requests with the same action and an
        // identical body share one cache key.
        return getSoapAction() + "/" + postBody.hashCode();
    }

    protected abstract ResponseParser<R> createParser();

    protected abstract String buildBody(AppDataStore appConfig, P requestContent);

    protected abstract String getSoapAction();

    /**
     * Null fails with a fixed message and code; otherwise the response fails if checkSuccess is on
     * and isSuccess() is false, or if its error code is "9999" whatever checkSuccess is, because
     * && binds tighter than ||.
     */
    protected void validateResponse(BaseMindBodyResponse response) throws UserMessageException {
        String errorCode = null;
        String userMsg = null;
        boolean error = false;

        if (response == null) {
            error = true;
            userMsg = "Unexpected server response";
            errorCode = "MindBody.UnexpectedServerResponse";
        } else if (checkSuccess && !response.isSuccess()
                || "9999".equals(response.getErrorCode())) {
            error = true;
            userMsg = response.getMessage();
            errorCode = response.getErrorCode();
        }

        if (error) {
            throw new UserMessageException(
                    String.format("Error in response for action = %1$s", getSoapAction()),
                    errorCode, userMsg);
        }
    }

    /**
     * Must be called before the response is parsed to have any effect on validateResponse.
     */
    protected void setCheckSuccess(boolean check) {
        checkSuccess = check;
    }

    /**
     * Parses the exception's user message as an int, returning the fallback when it is not a
     * number.
     */
    private static int parseStatusCode(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return fallback;
        }
    }

    public void send() {
        AuthRequestManager.getInstance().addAuthorizedRequest(this, Application.getInstance());
    }
}
