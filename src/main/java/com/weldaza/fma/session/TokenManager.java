/*
 * Keeps the current API token in a static field, loading it lazily from GymSessionManager and
 * persisting every change. Each setToken variant goes through setToken(Token, TokenState), which
 * stamps the state, adds a timestamp when the token has no expiration, and saves it: User tokens
 * are also stored per site in GymSessionManager, and the JSON form goes to the default
 * SharedPreferences under token_key. logout clears the field and that preference, then notifies
 * the registered logout listener.
 */
package com.weldaza.fma.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.core.GymSessionManager;
import com.galrelor.callback.ResultCallback;
import com.galrelor.domain.Token;
import com.galrelor.network.auth.AuthRequestManager;
import com.galrelor.json.GsonProvider;

public class TokenManager {

    private static Token token;
    private static ResultCallback<?> logoutListener;

    /**
     * A freshly loaded token goes through setToken(Token), so it is marked as User state and saved
     * again.
     */
    public static synchronized Token getToken() {
        if (token == null) {
            setToken(loadToken());
        }
        return token;
    }

    public static boolean isLoggedIn() {
        if (token == null) {
            setToken(loadToken());
        }
        // Only a User-state token counts; an Access token or no token means not logged in.
        return token != null && token.getState() == Token.TokenState.User;
    }

    public static void login(String username, String password, String siteId, final Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // The login token is only passed on to the caller's listener; nothing here stores it, so
        // the caller has to call setToken.
        AuthRequestManager.getInstance().getTokenService().requestLoginToken(username, password, siteId, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                deliverToken(response);
            }

            public void deliverToken(Token token) {
                if (listener != null) {
                    listener.onResponse(token);
                }
            }
        }, errorListener);
    }

    public static void logout() {
        // With the field cleared, the next getToken or isLoggedIn reloads from GymSessionManager.
        token = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit();
        editor.remove("token_key");
        editor.apply();
        if (logoutListener != null) {
            logoutListener.deliverEmpty();
        }
    }

    private static void saveToken(Token newToken) {
        GymSessionManager gss = GymSessionManager.getInstance();

        // Only if this is the user token
        if (newToken != null
                && newToken.getState() == Token.TokenState.User
                && gss.getGymInfo() != null
                && gss.getGymInfo().getContact() != null) {

                gss.putToken(gss.getGymInfo().getContact().getSiteid(), newToken);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit();
        editor.putString("token_key", GsonProvider.toJson(newToken));
        editor.apply();

    }

    private static Token loadToken() {
        return GymSessionManager.getInstance().getCurrentToken();
    }

    public static void setToken(Token newToken, Token.TokenState state) {
        token = newToken;
        if (token != null) {
            // The state is set on the passed object itself, so the caller's Token instance changes
            // too.
            token.setState(state);

            // timeStamp is called only when there is no expiration, so an existing expiry is kept.
            if (token.getExpiration() == null) {
                token.timeStamp();
            }
        }

        saveToken(newToken);
    }

    public static void setToken(Token newToken) {
        setToken(newToken, Token.TokenState.User);
    }

    public static void setAccessToken(Token newToken) {
        setToken(newToken, Token.TokenState.Access);
    }

    public static void setLogoutListener(ResultCallback<?> listener) {
        logoutListener = listener;
    }
}
