/*
 * Robolectric tests of token refresh and of an authorized request, run against the server that the
 * rule starts for each test. The first test obtains an app token, stores a copy marked as expired,
 * and checks that refreshing it issues a new token, revokes the old one and does not log anyone
 * in. The second puts a site into GymSessionManager, logs a member in, and checks that a client
 * lookup returns that member's record.
 */
package com.galrelor.network.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static standin.AndroidHost.await;

import com.galrelor.android.util.api.service.oauth.OAuthAccessToken;
import com.galrelor.domain.Token;
import com.galrelor.json.GsonProvider;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.TokenManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Tokens;

/** Refreshing a stale app token, and an authorized SOAP request, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Before
    public void signedOut() {
        // Each test starts logged out, so a member token left by another test cannot decide which
        // token the refresh or the request uses.
        TokenManager.logout();
    }

    private static TokenService tokens() {
        return AuthRequestManager.getInstance().getTokenService();
    }

    @Test
    public void staleAppTokenIsRefreshedAndStaysAnAppToken() {
        Token issued = await((l, e) -> tokens().requestRefreshToken(l, e));
        // Same access and refresh strings as issued, but with expiration 1, so the stored token is
        // stale and refreshAccessToken has to go to the server.
        Token stale = GsonProvider.fromJson("{\"access_token\":\"" + issued.getAccessToken()
                + "\",\"refresh_token\":\"" + issued.getRefreshToken() + "\",\"expiration\":1}", Token.class);
        TokenManager.setAccessToken(stale);

        OAuthAccessToken fresh = await((l, e) -> AuthRequestManager.getInstance().refreshAccessToken(l, e));

        // The new token must differ, be known to the server, and leave the old access string
        // unknown to it.
        assertNotEquals(issued.getAccessToken(), fresh.getAccessToken());
        assertNotNull(Tokens.lookup(fresh.getAccessToken()));
        assertNull("the old access token is revoked", Tokens.lookup(issued.getAccessToken()));
        // The refreshed token stays an access token, and isLoggedIn stays false because no member
        // logged in.
        assertSame(Token.TokenState.Access, TokenManager.getToken().getState());
        assertFalse(TokenManager.isLoggedIn());
    }

    @Test
    public void soapRequestCarriesTheMembersBearerToken() {
        Contact contact = new Contact();
        // Site 1001 matches the site id passed to login below.
        contact.setSiteid("1001");
        contact.setLocationid("1");
        GymInfo info = new GymInfo();
        info.setContact(contact);
        GymSessionManager.getInstance().setGymInfo(info);
        TokenManager.setToken(await((l, e) -> TokenManager.login("alice", "sunrise1", "1001", l, e)));

        GetClientsResponse response = await((l, e) -> new GetClientsRequest(e, l, false).send());

        // 100001 is the client id the server returns for this member.
        assertEquals("100001", response.getClient().getId());
    }
}
