/*
 * Signs a client in for a screen and reports the result to a LoginListener. startLogin first
 * copies any token saved for the studio's site into TokenManager. If that counts as logged in, it
 * validates and loads the client. Otherwise loginWithCredentials fetches a refresh token and then
 * logs in with the session's location code and name. A successful login saves the token under the
 * site id and then fetches the client through one GetClientsRequest at a time. Failures clear the
 * session's client and reach the listener as a UserMessageException.
 */
package com.weldaza.fma.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.api.request.ValidateLoginRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;
import com.galrelor.network.auth.AuthRequestManager;
import com.galrelor.domain.Token;

/**
 * Client login flow for the UI: restores the cached token for the current site, logs in with
 * the stored credentials when not logged in, then loads the current client and reports it
 * to the listener.
 */
public class ClientLoginPresenter extends ApiRequest {
    private GymSessionManager session;
    private LoginListener listener;
    /**
     * The single client fetch in flight. It is nulled once it answers, so later cancels only reach
     * a live request.
     */
    private GetClientsRequest clientsRequest;
    /**
     * The public constructors set at most one of activity and fragment. Only getContext reads
     * them, to resolve string resources.
     */
    private android.app.Activity activity;
    private android.support.v4.app.Fragment fragment;
    public interface LoginCallback {}
    private LoginCallback loginCallback;

    public interface LoginListener {
        void onResult(Client client, Exception error);
        void onLoadStarted();
        void onLoadFinished();
    }

    public ClientLoginPresenter(GymSessionManager session, android.support.v4.app.Fragment fragment, LoginListener listener) {
        this(session, listener);
        this.fragment = fragment;
    }

    public ClientLoginPresenter(GymSessionManager session, android.app.Activity activity, LoginListener listener) {
        this(session, listener);
        this.activity = activity;
    }

    /**
     * Shared by both public constructors. A null session is only replaced later, in ensureSession.
     */
    private ClientLoginPresenter(GymSessionManager session, LoginListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void ensureSession() {
        super.ensureSession();
        if (session == null) {
            // Falls back to the process-wide manager when the presenter was built with a null
            // session.
            session = GymSessionManager.getInstance();
        }
    }

    public void setCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    @Deprecated
    public void reset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending client fetch so its result is not handled after the screen is torn
        // down.
        if (clientsRequest != null) {
            clientsRequest.cancel();
            clientsRequest = null;
        }
        setCallback(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Restores the site's cached token before the isLoggedIn check, so a token saved for this site
     * counts as a login. Without the studio's contact there is no site id and nothing is restored.
     */
    public void startLogin() {

        // populate TokenManager with token for current site, if any
        String siteid = session.getContact() != null
                ? session.getContact().getSiteid() : null;
        // The site id comes from the studio's contact. With no contact, no saved token is restored
        // and only whatever TokenManager already holds decides the branch.
        if (siteid != null) {
            Token token = session.getToken(siteid);
            if (token != null) {
                TokenManager.setToken(token);
            }
        }

        // logged in
        if (TokenManager.isLoggedIn()) {
            // validate current login
            new ValidateLoginRequest("", "", null, null).send();
            // Runs right after the validation request is sent, without waiting for its outcome.
            loadClients();
        }
        // not logged in
        else {
            // The location code and location name are used as the username and password.
            loginWithCredentials(session.getLocationCode(), session.getLocationName());
        }
    }

    /**
     * Signals the load start, then obtains a refresh token, which becomes the access token before
     * any credentials are tried. A blank username or password ends the flow there: the client is
     * cleared and only onLoadFinished is sent, with no onResult.
     */
    public void loginWithCredentials(final String username, final String password) {
        if (listener != null) {
            listener.onLoadStarted();
        }

        AuthRequestManager.getInstance().getTokenService().requestRefreshToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        TokenManager.setAccessToken(token);
                        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
                            session.setClient((Client)null);
                            notifyLoadFinished();
                        } else {
                            performLogin(username, password, false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        session.setClient((Client)null);
                        handleError(error);
                    }
                }
        );
    }

    /**
     * Reads the site id again at login time, so the saved token is keyed by the contact current at
     * that moment.
     */
    private void performLogin(final String username, final String password, final boolean isAlternate) {
        // The studio's site id keys the token saved on success.
        final String siteId = session.getContact() != null
                ? session.getContact().getSiteid() : null;
        TokenManager.login(username, password, siteId,
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        // On success the username becomes the stored location code. The token goes
                        // both to the per-site store and to the current TokenManager, so a later
                        // startLogin can restore it.
                        session.setLocationCode(username);
                        session.putToken(siteId, token); // update site token
                        TokenManager.setToken(token); // update current token
                        // validate session
                        new ValidateLoginRequest(username, password, null, null).send();
                        loadClients();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        session.setClient((Client)null);
                        // A failed login forgets the location code, so a later startLogin does not
                        // reuse the rejected one.
                        session.setLocationCode(null);
                        handleError(error);
                    }
                }
        );
    }

    private Context getContext() {
        // Prefers the activity, then the fragment's activity, then the application context, so
        // resources resolve even when neither is set.
        return activity != null
                ? activity : fragment != null
                ? fragment.getActivity() : Application.getInstance().getApplicationContext();
    }

    private void notifyLoadFinished() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    private void handleClient(final Client client) {
        // An inactive client is not stored in the session. The listener still receives that
        // client, together with the inactive-login message.
        if (client.getInactive()) {
            if (listener != null) {
                notifyResult(client, new UserMessageException(
                        getContext().getString(R.string.dialog_inactive_login_message)));
            }
        } else {
            session.setClient(client);
            if (listener != null) {
                listener.onResult(client, null);
            }
        }
    }

    private void notifyResult(Client client, Exception exception) {
        if (listener != null) {
            listener.onResult(client, exception);
        }
    }

    private void handleError(VolleyError error) {
        session.setClient((Client)null);
        NetworkResponse response = error.networkResponse;
        Exception exception;
        // Checked before any status code, so a missing connection always gets the network message.
        if (error instanceof NoConnectionError) {
            exception = new UserMessageException(getContext().getString(R.string.network_operation_error));
        } else {
            // Uses -1 when there is no HTTP response. The login-timeout code, 401, 101 and 106 all
            // map to the invalid-login message. Any other code, such as 500, carries the raw error
            // message with "500" as its code string.
            int code = response != null ? response.statusCode : -1;
            exception = code == ValidateLoginRequest.validateLoginTimeout
                    || code == 401 || code == 101 || code == 106
                    ? new UserMessageException(getContext().getString(R.string.dialog_invalid_login_message), error)
                    : new UserMessageException(error.getMessage(), error, String.valueOf(code), error.getMessage());
        }

        notifyResult(null, exception);
    }

    public void loadClients() {
        requestClients(false);
    }

    public void requestClients(boolean isSync) {
        // Cancels the earlier fetch so that only the newest request's callbacks update the client.
        if (clientsRequest != null) {
            clientsRequest.cancel();
        }
        clientsRequest = new GetClientsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nulls the field before handling the error, so onDestroy does not cancel a
                // request that has already finished.
                clientsRequest = null;
                handleError(error);
            }
        }, new Response.Listener<GetClientsResponse>() {
            @Override
            public void onResponse(GetClientsResponse response) {
                // The field is cleared first, then the returned client is passed on for the active
                // check.
                clientsRequest = null;
                handleClient(response.getClient());
            }
        }, isSync);
        clientsRequest.send();
    }
}
