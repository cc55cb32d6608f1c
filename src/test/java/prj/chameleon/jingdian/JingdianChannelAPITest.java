/*
 * Drives the JingdianChannelAPI plug-in through its init, login, pay, role, exit and lifecycle
 * calls, with GameCenterSDK in the vendor's place and SdkBackend as the game backend.
 * GameCenterSDK's sign-in id and pay approval are static switches, so setUp and tearDown both
 * reset them to signed in as 10001 with payments refused. Each plug-in call answers through a Cb,
 * which records the code and data. Asserting on cb.codes directly checks that the answer came
 * before the call returned, while await waits for an asynchronous answer. Login and pay calls are
 * made after init.
 */
package prj.chameleon.jingdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import backend.SdkBackend;

import com.eldevex.jdsdk.Await;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.utils.PrefStore;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

@RunWith(RobolectricTestRunner.class)
public class JingdianChannelAPITest {
    private SdkBackend backend;
    private Activity game;
    private JingdianChannelAPI api;

    /** Keeps the codes a plug-in call answers with, from any thread. */
    static final class Cb implements IDispatcherCb {
        /**
         * CopyOnWriteArrayList lets the answering thread add while the test thread reads. json is
         * written before the code is added, so once await sees a code the matching data is
         * visible. Only the latest data is kept.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        volatile JSONObject json;

        @Override
        public void onFinished(int code, JSONObject data) {
            json = data;
            codes.add(code);
        }

        /**
         * Returns the first code, even if more codes arrive later.
         */
        int await() {
            Await.until(() -> !codes.isEmpty());
            return codes.get(0);
        }
    }

    @Before
    public void setUp() {
        GameCenterSDK.signInAs("10001");
        GameCenterSDK.setPayApproved(false);
        backend = SdkBackend.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new JingdianChannelAPI();
        api.mChannelId = "jingdian";
    }

    @After
    public void tearDown() {
        backend.stop();
        GameCenterSDK.signInAs("10001");
        GameCenterSDK.setPayApproved(false);
    }

    /**
     * Checked without waiting, so init must answer 0 before it returns.
     */
    private void init() {
        Cb cb = new Cb();
        api.init(game, false, cb);
        assertEquals(List.of(0), cb.codes);
    }

    private Cb login() {
        Cb cb = new Cb();
        api.login(game, cb, () -> { });
        cb.await();
        return cb;
    }

    /**
     * Prices are in cents: the tracker logs 600 as 6.0 and 650 as 6.5.
     */
    private Cb buy(int cents, String orderId) {
        Cb cb = new Cb();
        api.buy(game, new PayParam(cents, "60 gems", orderId, "http://game.example/notify", "s1", "Hero"), cb);
        return cb;
    }

    /** Waits without running the main looper, so posted vendor answers stay queued. */
    private static <T> T poll(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no value in 10 s");
    }

    /**
     * Matches a message prefix among the android.util.Log lines Robolectric captured for the tag.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void initGives0() {
        init();
    }

    @Test
    public void loginGivesTheAccountAndKeepsItsToken() throws Exception {
        init();
        // The vendor id is changed after init. The answer's uid is 10001, the backend's first user
        // id since its numbering starts there, while the vendor id 20002 comes back as name.
        GameCenterSDK.signInAs("20002");
        Cb cb = login();
        assertEquals(0, cb.await());
        JSONObject json = cb.json;
        assertEquals("10001", json.getString("uid"));
        assertEquals("20002", json.getString("name"));
        assertEquals("jingdian", json.getString("channel"));
        assertTrue(json.getString("session").length() > 0);
        // The session is the backend token, stored under access_token for later calls.
        assertEquals(json.getString("session"), PrefStore.get(game).getString("access_token"));
    }

    @Test
    public void refusedLoginGives4() {
        init();
        // Login answers 4 both with no vendor sign-in and, next, with the vendor id banned on the
        // backend; afterwards the stored token is empty and userInfo is null.
        GameCenterSDK.signInAs(null);
        assertEquals(4, login().await());
        GameCenterSDK.signInAs("10001");
        backend.ban("10001");
        assertEquals(4, login().await());
        assertEquals("", PrefStore.get(game).getString("access_token"));
        assertNull(api.userInfo);
    }

    @Test
    public void logoutGives22() {
        // Answered at once with 22, without init.
        Cb cb = new Cb();
        api.logout(game, cb);
        assertEquals(List.of(22), cb.codes);
    }

    @Test
    public void buyGives11UntilPaidThen0() throws Exception {
        init();
        assertEquals(0, login().await());
        // the vendor refuses the payment
        assertEquals(11, buy(600, "cp-1").await());
        // the vendor approves, but the backend has no payment for the order
        GameCenterSDK.setPayApproved(true);
        assertEquals(11, buy(600, "cp-2").await());
        // both agree
        Cb paid = buy(600, "cp-3");
        // poll is used rather than Await.until, so the vendor's approval stays queued on the main
        // looper until the order is marked paid; the check after it then finds the payment and
        // answers 0.
        String orderNo = poll(() -> backend.orderNoFor("cp-3"));
        backend.markPaid(orderNo);
        assertEquals(0, paid.await());
        // The tracker logs "payment", then the price in yuan and the backend order number.
        assertTrue(logged("HodoTrack", "payment 6.0 " + orderNo + " "));
    }

    @Test
    public void buyKeepsTheCentsOfThePrice() {
        init();
        // There is no login here, so any answer will do; only the tracker's start line with 6.5 is
        // checked.
        Cb cb = buy(650, "cp-1");
        cb.await();
        assertTrue("6.50 yuan must be ordered as 6.5", logged("HodoTrack", "startpay 6.5 "));
    }

    @Test
    public void uploadUserDataReportsLoginCreateAndLevelUp() throws Exception {
        init();
        String uid = login().json.getString("uid");
        // The first argument picks the event: 1 reports login, 2 create and 3 levelup, here at
        // level 2.
        api.uploadUserData(game, new UserUploadParam(1, "role1", "Hero", 1, 1700000000L, "s1", "Server 1"));
        api.uploadUserData(game, new UserUploadParam(2, "role1", "Hero", 1, 1700000000L, "s1", "Server 1"));
        api.uploadUserData(game, new UserUploadParam(3, "role1", "Hero", 2, 1700000000L, "s1", "Server 1"));
        Await.until(() -> backend.reports("login").size() == 1 && backend.reports("create").size() == 1
                && backend.reports("levelup").size() == 1);
        // In these reports player_id is the login uid rather than role1, whereas the rename call
        // below sends role1 as player_id.
        assertEquals(Map.of("player_id", uid, "server_id", "s1"), pick(backend.reports("login").get(0),
                "player_id", "server_id"));
        assertEquals(Map.of("player_id", uid, "server_id", "s1", "server_name", "Server 1", "player_name", "Hero"),
                pick(backend.reports("create").get(0), "player_id", "server_id", "server_name", "player_name"));
        assertEquals(Map.of("player_id", uid, "server_id", "s1", "player_level", "2"),
                pick(backend.reports("levelup").get(0), "player_id", "server_id", "player_level"));
        // The vendor is also told of the role and holds the values from the last upload.
        ReportUserGameInfoParam role = GameCenterSDK.lastReported();
        assertNotNull(role);
        assertEquals("role1", role.getRoleId());
        assertEquals("Hero", role.getRoleName());
        assertEquals(2, role.getRoleLevel());
    }

    /**
     * Keeps only the listed keys that the report has, so a missing field shows up in the map
     * comparison instead of making toMap fail on a null value.
     */
    private static Map<String, String> pick(Map<String, String> report, String... keys) {
        return List.of(keys).stream().filter(report::containsKey)
                .collect(Collectors.toMap(k -> k, report::get));
    }

    @Test
    public void exitGives25() throws Exception {
        init();
        Cb cb = new Cb();
        api.exit(game, cb);
        assertEquals(25, cb.await());
        assertEquals("退出游戏", cb.json.getString("msg"));
        assertEquals(32, cb.json.getInt("content"));
        assertEquals("", cb.json.getString("extra"));
    }

    @Test
    public void getPlayerInfoGives40() {
        Cb cb = new Cb();
        // Answered at once with 40, without init.
        api.getPlayerInfo(game, cb);
        assertEquals(List.of(40), cb.codes);
    }

    @Test
    public void renameReachesTheBackend() {
        init();
        assertEquals(0, login().await());
        // A static entry point, called after login; the rename report carries the role id given
        // here as player_id.
        JDSDK.ChangePlayerName("role1", "s1", "NewHero");
        Await.until(() -> backend.reports("rename").size() == 1);
        assertEquals(Map.of("player_id", "role1", "server_id", "s1", "player_name", "NewHero"),
                pick(backend.reports("rename").get(0), "player_id", "server_id", "player_name"));
    }

    @Test
    public void lifecycleHooksReachTheSdk() {
        // Each hook logs one line under the JDSDK tag, in call order. The list must match exactly,
        // so no other JDSDK line may appear, and onNewIntent logs NewInstance.
        api.onStart(game);
        api.onRestart(game);
        api.onResume(game);
        api.onPause(game);
        api.onStop(game);
        api.onDestroy(game);
        api.onActivityResult(game, 1, Activity.RESULT_OK, null);
        api.onNewIntent(game, new Intent());
        assertEquals(List.of("Start", "Restart", "Resume", "Pause", "Stop", "Destroy", "ActivityResult", "NewInstance"),
                ShadowLog.getLogsForTag("JDSDK").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}
