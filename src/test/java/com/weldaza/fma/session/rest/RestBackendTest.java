package com.weldaza.fma.session.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import standin.StandInServer;

/** The app's REST requests against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RestBackendTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void versionCheckTellsCurrentDeprecatedObsoleteAndDisabled() {
        CheckUser current = send((l, e) -> new CheckUserRequest("501", "v3.1.4", 1, l, e));
        assertTrue(current.isEnabled());
        assertFalse(current.isVersionDeprecated() || current.isVersionObsolete());

        CheckUser deprecated = send((l, e) -> new CheckUserRequest("501", "v3.1.3", 1, l, e));
        assertTrue(deprecated.isVersionDeprecated());
        CheckUser obsolete = send((l, e) -> new CheckUserRequest("501", "v3.1.4", 0, l, e));
        assertTrue(obsolete.isVersionObsolete());
        CheckUser disabledOwner = send((l, e) -> new CheckUserRequest("599", "v3.1.4", 1, l, e));
        assertFalse(disabledOwner.isEnabled());
    }

    @Test
    public void studioListGivesOneOrManyGyms() {
        InitResponse many = send((l, e) -> new InitRequest("501", l, e));
        assertSame(InitResponse.Status.HAS_MANY_GYMS, many.getStatus());
        assertEquals(4, many.getGyms().size());
        assertEquals("1001", many.getGyms().get(0).getStudioID());
        assertEquals("Canada", many.getGyms().get(3).getCountry());

        InitResponse one = send((l, e) -> new InitRequest("502", l, e));
        assertSame(InitResponse.Status.HAS_EXACTLY_A_GYM, one.getStatus());
        assertEquals("201", one.getGyms().get(0).getId());

        InitResponse none = send((l, e) -> new InitRequest("599", l, e));
        assertSame(InitResponse.Status.NO_GYMS_AVAILABLE, none.getStatus());
    }

    @Test
    public void studioInfoIsParsedAndStored() {
        GymSessionManager session = GymSessionManager.getInstance();
        GymInfo info = send((l, e) -> new GymInfoRequest("101", session, l, e));

        assertSame(info, session.getGymInfo());
        assertEquals("101", info.getGymId());
        assertEquals("1001", info.getContact().getSiteid());
        assertEquals("1", info.getContact().getLocationid());
        assertEquals(2, info.getContact().getExtraLinks().size());
        assertTrue(info.getSettings().isAndroidEnabled());
        assertEquals(2, info.getPromosGroups().size());

        GymInfo disabled = send((l, e) -> new GymInfoRequest("104", session, l, e));
        assertFalse(disabled.getSettings().isAndroidEnabled());
    }

    /** Sends the request and idles the main looper until Volley delivers the answer. */
    @SuppressWarnings("unchecked")
    static <T> T send(BiFunction<Response.Listener<T>, Response.ErrorListener, JsonRequest<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.apply(answer::set, answer::set).send();
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (answer.get() instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) answer.get());
        }
        return (T) answer.get();
    }
}
