/*
 * Starts the SDK's log-in requests and collects the reporting steps that their result callbacks
 * call back into. login and quickLogin show a 30-second progress dialog, then send a GET to the
 * URL built by loginUrl. The callback classes parse the reply and post success tasks on the shared
 * main-looper handler; those tasks return here through reportLogin, reportLoginSuccess or
 * reportLoginEvent. isLoggingIn is set when a request starts and is cleared by those success
 * steps. reportCreateRole and finishLogin send stand-alone requests outside that chain.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.hodo.reportsdk.utils.LogUtils;
import com.hodo.reportsdk.utils.SpUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.reyun.tracking.sdk.Tracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {
    /**
     * Bound to the main looper, so tasks posted by network callbacks can touch dialogs, toasts and
     * activities, which Android allows only on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startLogin and startQuickLogin. Cleared by reportLoginSuccess, reportLoginEvent and
     * some success tasks in the callback classes.
     */
    public static boolean isLoggingIn = false;

    // Reports a newly created game role to the server.
    public static void reportCreateRole(final Context context, String player_id, String server_id, String server_name, String player_name) {
        final PrefStore cache = PrefStore.get(context);

        // Read under the key "access_token"; the log-in tasks in this package write the token
        // under "token".
        final String accessToken = cache.getString("access_token");
        final String device_id = IdentityUtils.getIdfa(context);
        String url = "";

        try {
            // Each value is URL-encoded as UTF-8, so a space, "&" or non-ASCII character in a
            // player or server name cannot split the query string.
            url = "https://api.sdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&route=" + URLEncoder.encode("create", "utf-8")
                    + "&player_id=" + URLEncoder.encode(player_id, "utf-8")
                    + "&server_id=" + URLEncoder.encode(server_id, "utf-8")
                    + "&server_name=" + URLEncoder.encode(server_name, "utf-8")
                    + "&player_name=" + URLEncoder.encode(player_name, "utf-8")
                    + "&device_id=" + URLEncoder.encode(device_id, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply is only logged, and nothing is passed back to the caller.
        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(LoginFlow.class, "创建角色上报结果："+result);
            }
        });
    }

    public static Handler getHandler() {
        return handler;
    }

    // Account log-in from the log-in screen, behind a progress dialog.
    public static void login(Activity activity, LoginListener listener, String userName, String password, String gameId, String packageId) {
        // 30000L is a 30-second timeout. The dialog is shown before the request starts, and the
        // callback dismisses it once the login succeeds.
        CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(activity, "登录中......", 30000L, new ConnectTimeoutListener(activity));
        dialog.show();
        startLogin(activity, userName, password, gameId, packageId, listener, dialog);
    }

    public static void startLogin(Activity activity, String userName, String password, String gameId, String packageId, LoginListener listener, CoolProgressBarDialog dialog) {
        // Set before the request goes out, so the flag is already true while the reply is pending.
        isLoggingIn = true;
        // packageId becomes the callback's channelId, so it reaches the listener as HDChannelId.
        NetClient.get(loginUrl(activity, userName, password, gameId, packageId),
                new CertificateLoginCallback(packageId, activity, userName, password, dialog, listener, gameId));
    }

    // Guest log-in: with the kept guest account, or with a new one-key account when none is kept.
    public static void quickLogin(Activity activity, String userName, String password, Handler handler, String gameId, String packageId, LoginListener listener) {
        CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(activity, "登录中......", 30000L, new ConnectTimeoutWarning(activity));
        dialog.show();
        // TextUtils.isEmpty treats both null and "" as empty. If either kept credential is
        // missing, a one-key account is requested instead. Its reply goes to
        // OneKeyAccountCallback, which wraps a QuickRegisterCallback holding this dialog and the
        // handler that was passed in.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            NetClient.get(AccountLoginReporter.oneKeyUrl(gameId, packageId),
                    new OneKeyAccountCallback(new QuickRegisterCallback(gameId, packageId, activity, listener, dialog, handler)));
        } else {
            startQuickLogin(activity, userName, password, gameId, packageId, listener, dialog);
        }
    }

    /**
     * Accepts any Dialog. LoginResultCallback stores only the token and methodType "1", not the
     * name or password.
     */
    public static void startQuickLogin(Activity activity, String userName, String password, String gameId, String packageId, LoginListener listener, Dialog dialog) {
        isLoggingIn = true;
        NetClient.get(loginUrl(activity, userName, password, gameId, packageId),
                new LoginResultCallback(packageId, listener, activity, dialog, userName));
    }

    static void handleLoginResult(JSONObject result, String accessToken, String channelId, Activity activity, String userName, String password, CoolProgressBarDialog dialog) {
        // No listener is passed on this uncertified path. The task reaches the game through
        // reportLoginSuccess, which uses LoginDialog.mLoginListener.
        handler.postDelayed(new LoginSuccessDialogTask(result, channelId, activity, accessToken, userName, password, dialog), 1000L);
    }

    static void handleCertifiedLoginResult(JSONObject result, String accessToken, String channelId, LoginListener listener, Activity activity, String userName, String password, CoolProgressBarDialog dialog, String gameId) {
        // The certified path carries the caller's listener and gameId; LoginSuccessTask notifies
        // the listener before it stores anything.
        handler.postDelayed(new LoginSuccessTask(result, channelId, listener, activity, accessToken, userName, password, dialog, gameId), 1000L);
    }

    // Reports the log-in, or the first log-in of a new account as a registration, to both analytics.
    static void reportLogin(Activity activity, JSONObject response) throws JSONException {
        // Throws JSONException if "result" or "gameuserid" is missing; the calling tasks catch it
        // and skip their later steps.
        JSONObject result = response.getJSONObject("result");
        String gameUserId = result.getString("gameuserid");
        // optString turns a numeric 1 into "1", so both forms count as a new account, while a
        // missing is_new gives "" and counts as a returning log-in.
        if ("1".equals(result.optString("is_new"))) {
            Tracking.a(gameUserId);
            HodoTrack.resgisterReport(activity);
        } else {
            Tracking.b(gameUserId);
            HodoTrack.loginReport(activity);
        }
        SpUtils.putString(activity, "hdgameUserId", gameUserId);
        // The username is taken from the server's reply, not from what the user typed.
        PrefStore.get(activity).addToStringList("userList", result.getString("username"));
    }

    // Hands an uncertified log-in to the game's listener.
    static void reportLoginSuccess(Activity activity, JSONObject result) {
        isLoggingIn = false;
        // Notifies the listener held in LoginDialog.mLoginListener, not one supplied by the
        // caller.
        LoginDialog.mLoginListener.onLoginResult(result);
    }

    static void reportLoginEvent(Activity activity, String userName, String gameId, String channelId) {
        isLoggingIn = false;
        LogUtils.logInfo(LoginFlow.class, "login:" + userName + ",game_id:" + gameId + ",channel:" + channelId);
        // Unlike reportLogin, this uses the typed user name rather than a gameuserid from the
        // reply, and it has no new-account branch.
        Tracking.b(userName);
        HodoTrack.loginReport(activity);
        PrefStore.get(activity).addToStringList("userList", userName);
    }

    // Asks the backend for the account's bound phone; PhoneBindCallback opens the bind screen when none is.
    static void finishLogin(Activity activity) {
        // Reads the "token" key, which the success tasks write before they call this.
        NetClient.get("https://api.gamesdk.example/index.php?r=user/getPhone&access_token="
                + encode(PrefStore.get(activity).getString("token")), new PhoneBindCallback(activity));
    }

    private static String loginUrl(Context context, String userName, String password, String gameId, String packageId) {
        // Only the username and password go through encode; gameId, packageId and the idfa are
        // appended as they are.
        return "https://api.gamesdk.example/index.php?r=user/login&username=" + encode(userName) + "&password=" + encode(password)
                + "&game_id=" + gameId + "&package_id=" + packageId + "&idfa=" + IdentityUtils.getIdfa(context);
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so the checked exception is rethrown
            // unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }
}
