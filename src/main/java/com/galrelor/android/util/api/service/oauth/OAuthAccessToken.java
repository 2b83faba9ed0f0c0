package com.galrelor.android.util.api.service.oauth;

/**
 * An OAuth access token as handed to the requests that send it as a Bearer header.
 */
public interface OAuthAccessToken {
    String getAccessToken();
}
