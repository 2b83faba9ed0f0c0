package com.galrelor.core.security;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import logging.core.Logger;

/**
 * The socket factory for the API traffic: TLS with the platform's trust store.
 */
public class SslConfig {

    /** Null when TLS cannot be set up; the HTTP stack then uses its default factory. */
    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            Logger.e(e, "TLS is not available");
            return null;
        }
    }
}
