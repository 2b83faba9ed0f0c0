// Stand-in for the studio's servers, which cannot be had here: one small HTTP server on this machine
// that serves the booking SOAP API, the app's REST backend, the token service and the rewards API, from
// the seed data under stubs/server/data, doing the real work. Tests start it in process; the README has
// the command that starts it alone.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.weldaza.fma.config.AppSettings;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

public final class StandInServer {

    /** The port the app's settings.properties points at (the port of its SOAP address). */
    public static final int PORT = settingsPort();

    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server with fresh seed data on the loopback address. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Each service registers its context here.
        BookingService.register(http);
        JsonObject restSeed = JsonHttp.loadData("rest-seed.json");
        RestService.register(http, restSeed);
        TokenEndpoint.register(http, restSeed.getAsJsonObject("tokenService"));
        RewardsService.register(http);
        http.start();
        return new StandInServer(http);
    }

    private static int settingsPort() {
        try {
            return new URL(com.weldaza.fma.util.SettingsReader.getSetting("fma.api.soap_url")).getPort();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the app's settings.properties", e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A test's server: a fresh one (new seed) around each test; the owner a test made the app's
     * (AppSettings.ownerId, one of the server's owners) is the app's own again after it.
     */
    public static final class Running extends ExternalResource {
        private StandInServer server;
        private String owner;

        @Override
        protected void before() throws IOException {
            owner = AppSettings.ownerId;
            server = start(PORT);
        }

        @Override
        protected void after() {
            server.stop();
            AppSettings.ownerId = owner;
        }

        /** Starts a fresh server in this one's place (its seed read anew, in the default time zone now). */
        public void restart() throws IOException {
            server.stop();
            server = start(PORT);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stand-in server listening on http://localhost:" + port);
    }
}
