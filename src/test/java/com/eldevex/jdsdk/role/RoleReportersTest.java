/*
 * Checks that each of the four role reporters sends one event to the backend, filed under its
 * route name (create, levelup, login, rename). Each event carries the player and server ids, the
 * logged-in access token, the device id from IdentityUtils.getIdfa and the event's own fields.
 * Sends are asynchronous, so the test waits until all four have arrived before it checks them.
 */
package com.eldevex.jdsdk.role;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import backend.SdkBackend;
import com.eldevex.jdsdk.Await;
import com.eldevex.jdsdk.OwnLogin;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.PrefStore;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleReportersTest {
    private SdkBackend backend;

    @Before
    public void setUp() {
        backend = SdkBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void roleEventsReachBackendWithTokenAndDevice() throws Exception {
        // logIn returns the activity it used; that activity's PrefStore holds the token the
        // reporters must send.
        Activity a = OwnLogin.logIn("roler", "secret1");
        String token = PrefStore.get(a).getString("token");
        String device = IdentityUtils.getIdfa(a);

        RoleCreateReporter.reportCreate(a, "r1", "s1", "Server One", "Hero");
        RoleLevelUpReporter.reportLevelUp(a, "r1", "s1", "12");
        RoleLoginReporter.reportLogin(a, "r1", "s1");
        RoleRenameReporter.reportRename(a, "r1", "s1", "Hero 2");
        // The order of arrival is not fixed, so the wait is on the total across all routes rather
        // than on one route at a time.
        Await.until(() -> backend.reports("create").size() + backend.reports("levelup").size()
                + backend.reports("login").size() + backend.reports("rename").size() == 4);

        check("create", token, device, "server_name", "Server One", "player_name", "Hero");
        check("levelup", token, device, "player_level", "12");
        check("login", token, device);
        check("rename", token, device, "player_name", "Hero 2");
    }

    /**
     * fields alternates names and values: for "player_level", "12", the first pass checks that
     * got.get("player_level") is "12". The message names the route and field, so a failure shows
     * which one. Only the first report of each route is checked.
     */
    private void check(String route, String token, String device, String... fields) {
        Map<String, String> got = backend.reports(route).get(0);
        assertEquals(token, got.get("access_token"));
        assertEquals(device, got.get("device_id"));
        assertEquals("r1", got.get("player_id"));
        assertEquals("s1", got.get("server_id"));
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(route + " " + fields[i], fields[i + 1], got.get(fields[i]));
        }
    }
}
