package com.weldaza.fma.auth;

import android.util.Base64;

import com.galrelor.domain.Token;
import com.galrelor.domain.TokenModel;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.util.SettingsReader;
import com.weldaza.fma.util.DeviceInfo;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the app's servers are and how it authenticates with them, from settings.properties.
 */
public class ApiAuth {

    public static final class Environment {
        public final String restUrl;
        public final String soapUrl;

        Environment(String restUrl, String soapUrl) {
            this.restUrl = restUrl;
            this.soapUrl = soapUrl;
        }
    }

    private static final Environment environment = new Environment(
            SettingsReader.getSetting("fma.api.rest_url"), SettingsReader.getSetting("fma.api.soap_url"));

    /** The app's own API user, for the app token. */
    public static final TokenModel apiUserCredentials = new TokenModel(
            SettingsReader.getSetting("fma.api.username"), SettingsReader.getSetting("fma.api.password"), null);

    public static Environment getEnvironment() {
        return environment;
    }

    public static String getTokenUrl() {
        return SettingsReader.getSetting("fma.api.token_url");
    }

    /** A new map each call, so callers may add to it. */
    public static Map<String, String> getBaseHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("User-Agent", DeviceInfo.getUserAgent());
        return headers;
    }

    /** The base headers with the app's client id and secret, for the token service. */
    public static Map<String, String> getBasicAuthHeaders() {
        String credentials = SettingsReader.getSetting("fma.api.client_id") + ":" + SettingsReader.getSetting("fma.api.client_secret");
        Map<String, String> headers = getBaseHeaders();
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
        return headers;
    }

    /** The base headers with the current token, if there is one. */
    public static Map<String, String> getBearerHeaders() {
        Map<String, String> headers = getBaseHeaders();
        Token token = TokenManager.getToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
        return headers;
    }

    /** A member's login at a site. */
    public static TokenModel createSubscriberTokenModel(String username, String password, String siteId) {
        return new TokenModel(username, password, siteId);
    }
}
