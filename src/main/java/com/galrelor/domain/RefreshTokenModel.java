package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The token service's refresh grant: a refresh token for a new access token.
 */
public class RefreshTokenModel {

    @SerializedName("grant_type")
    private final String grantType = "refresh_token";
    @SerializedName("refresh_token")
    private final String refreshToken;

    public RefreshTokenModel(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
