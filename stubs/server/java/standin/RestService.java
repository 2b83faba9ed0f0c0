// Stand-in for the app's own REST backend (under /rest): the version check, an owner's studio list,
// studio info, push registration of devices and the messages and promos of a studio, answered from
// stubs/server/data/rest-seed.json. Paths (see the app's UrlBuilder):
//   GET /rest/owners/{ownerId}/version?name=&code=          {"enabled","versionDeprecated","versionObsolete"}
//   GET /rest/owners/{ownerId}/gyms                          [gym, ...]
//   GET /rest/gyms/{gymId}                                   the studio's info
//   GET /rest/gyms/{gymId}/devices/{deviceId}/messages?page= {"total", "messages": [newest first]}
//   GET /rest/gyms/{gymId}/promos?since=                     {"promos": [modified after since]}
//   GET /rest/push/register?gym_id=&clientidmbo=&device_id=  {"success"}
//   GET /rest/push/unregister?gym_id=&device_id=             {"success"}
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RestService {

    /** A device registered for a studio's push messages, for a member. */
    private static final class Registration {
        final String gymId;
        final String clientId;

        Registration(String gymId, String clientId) {
            this.gymId = gymId;
            this.clientId = clientId;
        }
    }

    private final JsonObject owners;
    private final JsonObject gyms;
    private final int pageSize;
    private final Map<String, Registration> devices = new ConcurrentHashMap<>();

    private RestService(JsonObject seed) {
        owners = seed.getAsJsonObject("owners");
        gyms = seed.getAsJsonObject("gyms");
        pageSize = seed.get("messagesPageSize").getAsInt();
    }

    /** Serves /rest from the seed (read fresh for each server). */
    static void register(HttpServer http, JsonObject seed) {
        RestService service = new RestService(seed);
        http.createContext("/rest", exchange -> {
            try {
                service.handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = JsonHttp.segments(exchange);
        Map<String, String> query = JsonHttp.query(exchange);
        if (!"GET".equals(exchange.getRequestMethod())) {
            JsonHttp.sendError(exchange, 405, "method_not_allowed");
        } else if (path.length == 3 && path[0].equals("owners") && path[2].equals("version")) {
            checkVersion(exchange, path[1], query);
        } else if (path.length == 3 && path[0].equals("owners") && path[2].equals("gyms")) {
            listGyms(exchange, path[1]);
        } else if (path.length == 2 && path[0].equals("gyms")) {
            gymInfo(exchange, path[1]);
        } else if (path.length == 5 && path[0].equals("gyms") && path[2].equals("devices") && path[4].equals("messages")) {
            messages(exchange, path[1], path[3], query);
        } else if (path.length == 3 && path[0].equals("gyms") && path[2].equals("promos")) {
            promos(exchange, path[1], query);
        } else if (path.length == 2 && path[0].equals("push")) {
            push(exchange, path[1], query);
        } else {
            JsonHttp.sendError(exchange, 404, "not_found");
        }
    }

    /**
     * Obsolete: a build below the owner's minimum code or a version name marked obsolete.
     * Deprecated: below the latest code or a name marked deprecated. A disabled owner is not enabled.
     */
    private void checkVersion(HttpExchange exchange, String ownerId, Map<String, String> query) throws IOException {
        JsonObject owner = owners.getAsJsonObject(ownerId);
        String name = query.get("name");
        String code = query.get("code");
        if (owner == null || name == null || code == null || !code.matches("-?\\d+")) {
            JsonHttp.sendError(exchange, owner == null ? 404 : 400, owner == null ? "unknown_owner" : "invalid_request");
            return;
        }
        JsonObject versions = owner.getAsJsonObject("versions");
        int versionCode = Integer.parseInt(code);
        boolean obsolete = versionCode < versions.get("minimumCode").getAsInt() || contains(versions.getAsJsonArray("obsolete"), name);
        boolean deprecated = !obsolete && (versionCode < versions.get("latestCode").getAsInt() || contains(versions.getAsJsonArray("deprecated"), name));
        JsonObject result = new JsonObject();
        result.addProperty("enabled", owner.get("enabled").getAsBoolean());
        result.addProperty("versionDeprecated", deprecated);
        result.addProperty("versionObsolete", obsolete);
        JsonHttp.send(exchange, 200, result);
    }

    /** The owner's studios; none for a disabled owner. */
    private void listGyms(HttpExchange exchange, String ownerId) throws IOException {
        JsonObject owner = owners.getAsJsonObject(ownerId);
        if (owner == null) {
            JsonHttp.sendError(exchange, 404, "unknown_owner");
            return;
        }
        JsonArray list = new JsonArray();
        if (owner.get("enabled").getAsBoolean()) {
            for (JsonElement gymId : owner.getAsJsonArray("gyms")) {
                list.add(gyms.getAsJsonObject(gymId.getAsString()).get("gym"));
            }
        }
        JsonHttp.send(exchange, 200, list);
    }

    private void gymInfo(HttpExchange exchange, String gymId) throws IOException {
        JsonObject gym = gyms.getAsJsonObject(gymId);
        if (gym == null) {
            JsonHttp.sendError(exchange, 404, "unknown_gym");
        } else {
            JsonHttp.send(exchange, 200, gym.get("info"));
        }
    }

    /**
     * The studio's messages for a device registered with it (those sent to all, and those sent to the
     * member it was registered for), newest first, one page (from 0) at a time.
     */
    private void messages(HttpExchange exchange, String gymId, String deviceId, Map<String, String> query) throws IOException {
        JsonObject gym = gyms.getAsJsonObject(gymId);
        String page = query.getOrDefault("page", "0");
        if (gym == null || !page.matches("\\d+")) {
            JsonHttp.sendError(exchange, gym == null ? 404 : 400, gym == null ? "unknown_gym" : "invalid_request");
            return;
        }
        Registration registration = devices.get(deviceId);
        List<JsonElement> all = new ArrayList<>();
        if (registration != null && registration.gymId.equals(gymId)) {
            for (JsonElement message : gym.getAsJsonArray("messages")) {
                JsonElement to = message.getAsJsonObject().get("toClient");
                if (to == null || to.getAsString().equals(registration.clientId)) {
                    all.add(message);
                }
            }
            all.sort(Comparator.comparing((JsonElement m) -> Instant.parse(m.getAsJsonObject().get("dateCreated").getAsString())).reversed());
        }
        JsonArray pageItems = new JsonArray();
        int from = Integer.parseInt(page) * pageSize;
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            pageItems.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", all.size());
        result.add("messages", pageItems);
        JsonHttp.send(exchange, 200, result);
    }

    /** The studio's promos modified after the given time (epoch millis). */
    private void promos(HttpExchange exchange, String gymId, Map<String, String> query) throws IOException {
        JsonObject gym = gyms.getAsJsonObject(gymId);
        String since = query.getOrDefault("since", "0");
        if (gym == null || !since.matches("\\d+")) {
            JsonHttp.sendError(exchange, gym == null ? 404 : 400, gym == null ? "unknown_gym" : "invalid_request");
            return;
        }
        long after = Long.parseLong(since);
        JsonArray changed = new JsonArray();
        for (JsonElement promo : gym.getAsJsonArray("promos")) {
            if (promo.getAsJsonObject().get("timeModified").getAsLong() > after) {
                changed.add(promo);
            }
        }
        JsonObject result = new JsonObject();
        result.add("promos", changed);
        JsonHttp.send(exchange, 200, result);
    }

    /** register: the device gets the studio's messages (for the member); unregister: it no longer does. */
    private void push(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        String gymId = query.get("gym_id");
        String deviceId = query.get("device_id");
        boolean success;
        if (gymId == null || !gyms.has(gymId) || deviceId == null || deviceId.isEmpty()) {
            success = false;
        } else if (action.equals("register")) {
            devices.put(deviceId, new Registration(gymId, query.get("clientidmbo")));
            success = true;
        } else if (action.equals("unregister")) {
            Registration registration = devices.get(deviceId);
            success = registration != null && registration.gymId.equals(gymId) && devices.remove(deviceId, registration);
        } else {
            JsonHttp.sendError(exchange, 404, "not_found");
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        JsonHttp.send(exchange, 200, result);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
