package com.galrelor.android.util;

/**
 * Told the token once a pending token refresh has delivered one.
 */
public interface TokenListener<T> {
    void onTokenReceived(T token);
}
