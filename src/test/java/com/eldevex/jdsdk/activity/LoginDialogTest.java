/*
 * Exercises LoginDialog end to end with Robolectric against a local SdkBackend started per test.
 * It covers the entrance, account log-in and its failures, guest and one-key registration, the
 * register and find-password panels, customer service and the account drop-down. Tests read
 * listener answers from results, toasts through ShadowToast, and panels through their visibility.
 * LoginDialog's listener and flags and LoginFlow.isLoggingIn are static, so setUp resets them
 * before every test.
 */
package com.eldevex.jdsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import backend.SdkBackend;

import com.eldevex.jdsdk.Await;
import com.eldevex.jdsdk.R;
import com.eldevex.jdsdk.login.LoginFlow;
import com.eldevex.jdsdk.utils.PrefStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * The screen's panels; assertPanel expects exactly one of them to be visible.
     */
    private static final int[] PANELS = {R.id.jd_login_entrance, R.id.jd_login, R.id.jd_regist, R.id.jd_findpwd, R.id.jd_servie};

    /**
     * Answers arrive from worker threads, so the list is copy-on-write; awaitSuccess removes them
     * one at a time.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    private SdkBackend backend;

    @Before
    public void setUp() {
        backend = SdkBackend.start();
        // The static listener is replaced in every test, so each test collects only the answers
        // delivered after its own setUp.
        LoginDialog.mLoginListener = results::add;
        LoginDialog.isLogin = false;
        LoginDialog.isRegist = false;
        // Reset so that a log-in state left by an earlier test does not carry over.
        LoginFlow.isLoggingIn = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Opens the screen, taps the account entrance, and runs the main looper so the log-in panel is
     * shown.
     */
    private static LoginDialog openLogin() {
        LoginDialog a = Robolectric.buildActivity(LoginDialog.class).setup().get();
        a.findViewById(R.id.jd_login_entrance_user).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertPanel(Activity a, int shown) {
        for (int id : PANELS) {
            // Example: with shown = jd_login, jd_login must be visible and the other four must not
            // be.
            assertEquals(id == shown, a.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void awaitToast(String text) {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the listener's answer and the screen's end; returns the answer's "result". */
    private JSONObject awaitSuccess(Activity a) throws Exception {
        // Waits for both the answer and finish(), within Await's 10 s.
        Await.until(() -> !results.isEmpty() && a.isFinishing());
        JSONObject answer = results.remove(0);
        assertEquals("success", answer.getString("message"));
        // A success gives exactly one answer; a second one would mean the listener was called
        // twice.
        assertTrue(results.isEmpty());
        return answer.getJSONObject("result");
    }

    /** Fills the register panel and presses register. */
    private static void register(Activity a, String name, String pwd, String confirm) {
        // jd_bt_login_quick opens the register panel, as backLinksSwitchPanels checks.
        click(a, R.id.jd_bt_login_quick);
        type(a, R.id.jd_et_register_username, name);
        type(a, R.id.jd_et_register_psd, pwd);
        type(a, R.id.jd_et_register_psdresult, confirm);
        click(a, R.id.jd_bt_register);
    }

    /**
     * Registering through the UI also logs in and closes that screen, so the test continues with
     * an existing account.
     */
    private void registered(String name, String pwd) throws Exception {
        LoginDialog a = openLogin();
        register(a, name, pwd, pwd);
        awaitSuccess(a);
    }

    private static void login(Activity a, String name, String pwd) {
        type(a, R.id.jd_et_login_username, name);
        type(a, R.id.jd_et_login_password, pwd);
        click(a, R.id.jd_bt_login);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void accountLoginSucceedsForUncertifiedAndCertifiedAccounts() throws Exception {
        registered("player01", "secret1");
        for (int certificate = 0; certificate <= 1; certificate++) {
            // Both certificate states, 0 and 1, are tried; the log-in must succeed in each.
            backend.setCertificate("player01", certificate);
            LoginDialog a = openLogin();
            login(a, "player01", "secret1");
            assertEquals("player01", awaitSuccess(a).getString("username"));
        }
    }

    @Test
    public void wrongPasswordAnswersFailAndShowsBackendMessage() throws Exception {
        registered("player02", "secret1");
        LoginDialog a = openLogin();
        login(a, "player02", "wrong99");
        Await.until(() -> !results.isEmpty());
        // A wrong password answers fail, toasts the backend's text, and leaves the screen open.
        assertEquals("fail", results.get(0).getString("message"));
        awaitToast("密码错误");
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyOrShortAccountShowsToastAndSendsNothing() throws Exception {
        LoginDialog a = openLogin();
        login(a, "", "secret1");
        // Each toast is checked right after its click, so these checks run before any request
        // could start.
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        login(a, "abc", "secret1");
        assertEquals("账号不能小于6位！", ShadowToast.getTextOfLatestToast());
        // After a pause and a looper run, no progress dialog exists and no answer came, so neither
        // input reached the network.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(results.isEmpty());
    }

    @Test
    public void guestLoginMakesAndKeepsAnAccountThenReusesIt() throws Exception {
        LoginDialog a = Robolectric.buildActivity(LoginDialog.class).setup().get();
        // The guest entrance is tapped straight from the entrance panel, without opening the
        // log-in panel.
        click(a, R.id.jd_login_entrance_quick);
        String made = awaitSuccess(a).getString("username");
        PrefStore prefs = PrefStore.get(app());
        // The new guest account is kept in PrefStore. The second run must log in under the same
        // name instead of making another account.
        assertEquals(made, prefs.getString("quickUsername"));
        assertNotEquals("", prefs.getString("quickPassword"));
        assertTrue(backend.hasAccount(made));

        LoginDialog again = Robolectric.buildActivity(LoginDialog.class).setup().get();
        click(again, R.id.jd_login_entrance_quick);
        assertEquals(made, awaitSuccess(again).getString("username"));
        assertEquals(made, prefs.getString("quickUsername"));
    }

    @Test
    public void oneKeyRegisterMakesAnAccountAndLogsIn() throws Exception {
        LoginDialog a = openLogin();
        click(a, R.id.jd_bt_login_quick);
        click(a, R.id.jd_bt_akey_register);
        String name = awaitSuccess(a).getString("username");
        assertTrue(backend.hasAccount(name));
        // One-key registration keeps the logged-in name under the "name" key.
        assertEquals(name, PrefStore.get(app()).getString("name"));
    }

    @Test
    public void registerPanelChecksPasswordsThenRegistersAndLogsIn() throws Exception {
        LoginDialog a = openLogin();
        register(a, "player03", "secret1", "secret2");
        // Mismatched passwords stop at a toast, before any dialog is created.
        assertEquals("密码和确认密码不相同！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Only the confirm field is changed; the other fields keep their text.
        type(a, R.id.jd_et_register_psdresult, "secret1");
        click(a, R.id.jd_bt_register);
        assertEquals("player03", awaitSuccess(a).getString("username"));
        assertTrue(backend.hasAccount("player03"));
    }

    @Test
    public void findPasswordSendsCodeThenSubmitsIt() throws Exception {
        registered("player04", "secret1");
        LoginDialog a = openLogin();
        type(a, R.id.jd_et_login_username, "player04");
        click(a, R.id.jd_tv_login_forget);
        // 13800138000 passes isValidPhone.
        type(a, R.id.jd_et_findpwd_phone, "13800138000");
        click(a, R.id.jd_bt_findpwd_code);
        awaitToast("验证码已发送，请查收！5分钟之内有效！");
        Button codeButton = a.findViewById(R.id.jd_bt_findpwd_code);
        // After the code is sent, the button counts down and stays disabled.
        Await.until(() -> codeButton.getText().toString().matches("\\d+秒后重新获取"));
        assertFalse(codeButton.isEnabled());

        // The code the backend sent for this account is typed back. Success returns to the log-in
        // panel.
        type(a, R.id.jd_et_findpwd_code, backend.sentCode("player04"));
        click(a, R.id.jd_bt_find);
        awaitToast("账号及新密码已发送到手机，请确保手机畅通");
        assertPanel(a, R.id.jd_login);
    }

    @Test
    public void customerServiceCopiesQqAndCallsAfterPermission() throws Exception {
        // The QQ number comes from PrefStore's kf key, which the copy check then finds on the
        // clipboard.
        PrefStore.get(app()).put("kf", "800123456");
        LoginDialog a = openLogin();
        click(a, R.id.jd_tv_customerservice);
        click(a, R.id.jd_tv_qq);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800123456", cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(a, R.id.jd_tv_service_telphone);
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Calling first asks for CALL_PHONE. The only started activity is the permission request,
        // not a call.
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        shadow.grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand as granted. Only then is the call intent
        // started, to the number shown on screen.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(a, R.id.jd_tv_service_telphone), call.getDataString());
    }

    @Test
    public void dropDownListsKeptNameAndFillsUsername() throws Exception {
        registered("player05", "secret1");
        LoginDialog a = openLogin();
        EditText username = a.findViewById(R.id.jd_et_login_username);
        username.setText("");
        long now = SystemClock.uptimeMillis();
        // A touch-up at the right edge of the username field opens the drop-down of kept names.
        username.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, username.getWidth() - 1, 5, 0));
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ShadowLooper.idleMainLooper();
        // Robolectric gives each test fresh storage, so only player05 is kept and the list has one
        // entry.
        assertEquals(1, popup.getListView().getCount());
        assertEquals("player05", ((TextView) popup.getListView().getChildAt(0)).getText().toString());

        // Choosing the entry fills the field and closes the popup.
        popup.performItemClick(0);
        assertEquals("player05", username.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void backLinksSwitchPanels() {
        LoginDialog a = openLogin();
        assertPanel(a, R.id.jd_login);
        click(a, R.id.jd_bt_login_quick);
        assertPanel(a, R.id.jd_regist);
        click(a, R.id.jd_tv_register_back);
        assertPanel(a, R.id.jd_login);
        click(a, R.id.jd_tv_login_forget);
        assertPanel(a, R.id.jd_findpwd);
        click(a, R.id.jd_tv_findpsd_back);
        assertPanel(a, R.id.jd_login);
        click(a, R.id.jd_tv_customerservice);
        assertPanel(a, R.id.jd_servie);
        click(a, R.id.jd_tv_service_back);
        assertPanel(a, R.id.jd_login);
        click(a, R.id.jd_login_tv_back);
        assertPanel(a, R.id.jd_login_entrance);
    }
}
