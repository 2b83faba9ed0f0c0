// Stand-in for the app's token service: POST /token with the app's client id and secret as basic
// auth and an OAuth2-like JSON body. Grants: "password" with the app's API user (the app token) or
// with a member's username, password and site_id (checked against the booking data), and
// "refresh_token". Answers {"access_token","token_type","expires_in","refresh_token"}; a refused
// client or login is 401.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class TokenEndpoint {

    private final JsonObject config;

    private TokenEndpoint(JsonObject config) {
        this.config = config;
    }

    /** Serves /token with the token service part of the REST seed; issued tokens start empty. */
    static void register(HttpServer http, JsonObject config) {
        Tokens.reset(config.get("lifetimeSeconds").getAsLong());
        TokenEndpoint endpoint = new TokenEndpoint(config);
        http.createContext("/token", exchange -> {
            try {
                endpoint.handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            JsonHttp.sendError(exchange, 405, "method_not_allowed");
            return;
        }
        if (!clientAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            JsonHttp.sendError(exchange, 401, "invalid_client");
            return;
        }
        JsonElement parsed = JsonHttp.readBody(exchange);
        if (!parsed.isJsonObject()) {
            JsonHttp.sendError(exchange, 400, "invalid_request");
            return;
        }
        JsonObject body = parsed.getAsJsonObject();
        String grantType = text(body, "grant_type");
        Tokens.Grant grant;
        if ("password".equals(grantType)) {
            String siteId = text(body, "site_id");
            if (siteId == null) {
                grant = isApiUser(text(body, "username"), text(body, "password")) ? Tokens.issue(0, null) : null;
            } else if (siteId.matches("\\d+")) {
                int site = Integer.parseInt(siteId);
                String clientId = BookingData.checkLogin(site, text(body, "username"), text(body, "password"));
                grant = clientId != null ? Tokens.issue(site, clientId) : null;
            } else {
                JsonHttp.sendError(exchange, 400, "invalid_request");
                return;
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = Tokens.refresh(text(body, "refresh_token"));
        } else {
            JsonHttp.sendError(exchange, 400, "unsupported_grant_type");
            return;
        }
        if (grant == null) {
            JsonHttp.sendError(exchange, 401, "invalid_grant");
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", grant.accessToken);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", Tokens.lifetimeSeconds);
        token.addProperty("refresh_token", grant.refreshToken);
        JsonHttp.send(exchange, 200, token);
    }

    private boolean clientAuthorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String expected = text(config, "clientId") + ":" + text(config, "clientSecret");
        try {
            return expected.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean isApiUser(String username, String password) {
        for (JsonElement user : config.getAsJsonArray("apiUsers")) {
            JsonObject u = user.getAsJsonObject();
            if (text(u, "username").equals(username) && text(u, "password").equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
