package com.galrelor.domain;

import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;
import com.google.gson.annotations.SerializedName;

/**
 * The token service's answer (OAuth2 fields). The app adds the expiry time and the state; the same
 * JSON is kept in the preferences.
 */
public class Token implements OAuthAccessToken {

    /** User: a member's login; Access: the app's own token. */
    public enum TokenState { User, Access }

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /** Lifetime in seconds, from the server. */
    @SerializedName("expires_in")
    private long expiresIn;
    /** When the token expires (epoch millis); null until timeStamp(). */
    private Long expiration;
    private TokenState state;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getExpiration() {
        return expiration;
    }

    /** Starts the lifetime the server gave from now. */
    public void timeStamp() {
        expiration = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public boolean needsRefresh() {
        return expiration == null || System.currentTimeMillis() >= expiration;
    }

    public TokenState getState() {
        return state;
    }

    public void setState(TokenState state) {
        this.state = state;
    }
}
