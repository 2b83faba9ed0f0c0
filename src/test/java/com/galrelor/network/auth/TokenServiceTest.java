package com.galrelor.network.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;
import com.galrelor.domain.Token;
import com.galrelor.json.GsonProvider;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.TokenManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import standin.StandInServer;
import standin.Tokens;

/** The app token, member logins, refreshes and an authorized SOAP request against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedOut() {
        TokenManager.logout();
    }

    private static TokenService tokens() {
        return AuthRequestManager.getInstance().getTokenService();
    }

    @Test
    public void appTokenIsIssuedForTheAppsCredentials() {
        Token token = await((l, e) -> tokens().requestRefreshToken(l, e));

        Tokens.Grant grant = Tokens.lookup(token.getAccessToken());
        assertNotNull(grant);
        assertNull(grant.clientId);
    }

    @Test
    public void memberLogsInWithTheRightPasswordOnly() {
        Token token = await((l, e) -> TokenManager.login("alice", "sunrise1", "1001", l, e));
        assertEquals("100001", Tokens.lookup(token.getAccessToken()).clientId);
        assertEquals(1001, Tokens.lookup(token.getAccessToken()).siteId);

        VolleyError refused = awaitError((l, e) -> TokenManager.login("alice", "wrong", "1001", l, e));
        assertEquals(401, refused.networkResponse.statusCode);
    }

    @Test
    public void staleAppTokenIsRefreshedAndStaysAnAppToken() {
        Token issued = await((l, e) -> tokens().requestRefreshToken(l, e));
        Token stale = GsonProvider.fromJson("{\"access_token\":\"" + issued.getAccessToken()
                + "\",\"refresh_token\":\"" + issued.getRefreshToken() + "\",\"expiration\":1}", Token.class);
        TokenManager.setAccessToken(stale);

        OAuthAccessToken fresh = await((l, e) -> AuthRequestManager.getInstance().refreshAccessToken(l, e));

        assertNotEquals(issued.getAccessToken(), fresh.getAccessToken());
        assertNotNull(Tokens.lookup(fresh.getAccessToken()));
        assertNull("the old access token is revoked", Tokens.lookup(issued.getAccessToken()));
        assertSame(Token.TokenState.Access, TokenManager.getToken().getState());
        assertFalse(TokenManager.isLoggedIn());
    }

    @Test
    public void soapRequestCarriesTheMembersBearerToken() {
        Contact contact = new Contact();
        contact.setSiteid("1001");
        contact.setLocationid("1");
        GymInfo info = new GymInfo();
        info.setContact(contact);
        GymSessionManager.getInstance().setGymInfo(info);
        TokenManager.setToken(await((l, e) -> TokenManager.login("alice", "sunrise1", "1001", l, e)));

        GetClientsResponse response = await((l, e) -> new GetClientsRequest(e, l, false).send());

        assertEquals("100001", response.getClient().getId());
    }

    /** Starts the call and idles the main looper until Volley delivers its answer. */
    private static Object answer(BiConsumer<Response.Listener<Object>, Response.ErrorListener> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(answer::set, answer::set);
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        Object answer = answer((l, e) -> call.accept((Response.Listener<T>) l, e));
        if (answer instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) answer);
        }
        return (T) answer;
    }

    private static VolleyError awaitError(BiConsumer<Response.Listener<Token>, Response.ErrorListener> call) {
        Object answer = answer((l, e) -> call.accept(l::onResponse, e));
        return (VolleyError) answer;
    }
}
