/*
 * Exercises the REST request classes against a local server run by the StandInServer.Running rule.
 * Each request is built with a success listener l and an error listener e and sent inside
 * AndroidHost.await, which returns the response the request delivers. The owner id, the app
 * version string and a numeric third argument pick the answer, so one test covers current,
 * deprecated, obsolete and disabled results.
 */
package com.weldaza.fma.session.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.AndroidHost.await;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The app's REST requests against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RestBackendTest {

    /**
     * JUnit applies this field rule around each test method.
     */
    @Rule
    public final StandInServer.Running server = new StandInServer.Running();

    @Test
    public void versionCheckTellsCurrentDeprecatedObsoleteAndDisabled() {
        CheckUser current = await((l, e) -> new CheckUserRequest("501", "v3.1.4", 1, l, e).send());
        assertTrue(current.isEnabled());
        assertFalse(current.isVersionDeprecated() || current.isVersionObsolete());

        // Only the version string differs from the current case: v3.1.3 instead of v3.1.4 is
        // reported deprecated.
        CheckUser deprecated = await((l, e) -> new CheckUserRequest("501", "v3.1.3", 1, l, e).send());
        assertTrue(deprecated.isVersionDeprecated());
        // Same version, but a third argument of 0 instead of 1 makes it obsolete.
        CheckUser obsolete = await((l, e) -> new CheckUserRequest("501", "v3.1.4", 0, l, e).send());
        assertTrue(obsolete.isVersionObsolete());
        // Owner 599 is reported disabled even with a current version.
        CheckUser disabledOwner = await((l, e) -> new CheckUserRequest("599", "v3.1.4", 1, l, e).send());
        assertFalse(disabledOwner.isEnabled());
    }

    @Test
    public void studioListGivesOneOrManyGyms() {
        InitResponse many = await((l, e) -> new InitRequest("501", l, e).send());
        assertSame(InitResponse.Status.HAS_MANY_GYMS, many.getStatus());
        // Owner 501 gets four studios; getStudioID and getId are separate fields, as the
        // one-studio case below reads getId.
        assertEquals(4, many.getGyms().size());
        assertEquals("1001", many.getGyms().get(0).getStudioID());
        assertEquals("Canada", many.getGyms().get(3).getCountry());

        InitResponse one = await((l, e) -> new InitRequest("502", l, e).send());
        assertSame(InitResponse.Status.HAS_EXACTLY_A_GYM, one.getStatus());
        assertEquals("201", one.getGyms().get(0).getId());

        // Owner 599, disabled in the version check, also has no studios.
        InitResponse none = await((l, e) -> new InitRequest("599", l, e).send());
        assertSame(InitResponse.Status.NO_GYMS_AVAILABLE, none.getStatus());
    }

    @Test
    public void studioInfoIsParsedAndStored() {
        GymSessionManager session = GymSessionManager.getInstance();
        GymInfo info = await((l, e) -> new GymInfoRequest("101", session, l, e).send());

        // GymInfoRequest stores the parsed object in the session it was given, the same instance
        // the listener receives.
        assertSame(info, session.getGymInfo());
        assertEquals("101", info.getGymId());
        assertEquals("1001", info.getContact().getSiteid());
        assertEquals("1", info.getContact().getLocationid());
        assertEquals(2, info.getContact().getExtraLinks().size());
        assertTrue(info.getSettings().isAndroidEnabled());
        assertEquals(2, info.getPromosGroups().size());

        // Studio 104 parses normally but has Android disabled in its settings.
        GymInfo disabled = await((l, e) -> new GymInfoRequest("104", session, l, e).send());
        assertFalse(disabled.getSettings().isAndroidEnabled());
    }
}
