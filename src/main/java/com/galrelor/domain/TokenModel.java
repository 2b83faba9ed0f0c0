package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The token service's password grant: the app's own API user, or a member at a site.
 */
public class TokenModel {

    @SerializedName("grant_type")
    private final String grantType = "password";
    private final String username;
    private final String password;
    /** The member's site; null for the app's own credentials. */
    @SerializedName("site_id")
    private final String siteId;

    public TokenModel(String username, String password, String siteId) {
        this.username = username;
        this.password = password;
        this.siteId = siteId;
    }
}
