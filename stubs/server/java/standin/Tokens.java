// Stand-in for the token service's store of issued tokens (the service itself cannot be had here):
// access tokens with an expiry and the refresh tokens that renew them. The SOAP handler looks the
// bearer token up here.
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tokens {

    /** Who a token speaks for: a member (clientId) at a site, or the app itself (clientId null, siteId 0). */
    public static final class Grant {
        public final int siteId;
        public final String clientId;
        public final String accessToken;
        public final String refreshToken;
        public final long expiresAt;

        Grant(int siteId, String clientId, String accessToken, String refreshToken, long expiresAt) {
            this.siteId = siteId;
            this.clientId = clientId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Grant> byAccess = new ConcurrentHashMap<>();
    private static final Map<String, Grant> byRefresh = new ConcurrentHashMap<>();
    /** Lifetime of an access token; set from the seed. */
    static volatile long lifetimeSeconds = 3600;

    private Tokens() {
    }

    static void reset(long lifetime) {
        byAccess.clear();
        byRefresh.clear();
        lifetimeSeconds = lifetime;
    }

    /** The grant of a live access token; null for an unknown or expired one. */
    public static Grant lookup(String accessToken) {
        Grant grant = accessToken == null ? null : byAccess.get(accessToken);
        return grant == null || System.currentTimeMillis() >= grant.expiresAt ? null : grant;
    }

    /** The grant of the live access token in an "Authorization: Bearer" header; null when there is none. */
    static Grant bearer(String authorization) {
        return authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? lookup(authorization.substring(7).trim()) : null;
    }

    /** Issues a new access and refresh token pair. */
    public static Grant issue(int siteId, String clientId) {
        Grant grant = new Grant(siteId, clientId, newToken(), newToken(), System.currentTimeMillis() + lifetimeSeconds * 1000);
        byAccess.put(grant.accessToken, grant);
        byRefresh.put(grant.refreshToken, grant);
        return grant;
    }

    /** Renews a grant: the refresh token is used up and its access token revoked. Null for an unknown refresh token. */
    static Grant refresh(String refreshToken) {
        Grant old = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (old == null) {
            return null;
        }
        byAccess.remove(old.accessToken);
        return issue(old.siteId, old.clientId);
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
