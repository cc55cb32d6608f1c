/*
 * Handles a log-in reply much as LoginResultCallback does, but reads "code" with getInt, so a
 * reply without it is handled by the catch. On code 1 it posts a task that runs one second later
 * on the main handler. That task marks the login, tags the reply, notifies the listener, stores
 * the token with methodType "1", dismisses the dialog, shows a welcome-back toast and clears
 * isLoggingIn. It does not finish the activity. Failures go to LoginErrorHandler, and the listener
 * receives message "fail".
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.LoginListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

final class SimpleLoginResultCallback implements NetClient.ResponseCallback {
    /**
     * Passed to the listener as HDChannelId on success.
     */
    final String channelId;
    final LoginListener listener;
    final Activity activity;
    final Dialog dialog;
    final String userName;

    SimpleLoginResultCallback(String channelId, LoginListener listener, Activity activity, Dialog dialog, String userName) {
        this.channelId = channelId;
        this.listener = listener;
        this.activity = activity;
        this.dialog = dialog;
        this.userName = userName;
    }

    public void onResponse(String string) {
        try {
            final JSONObject jsonObject = new JSONObject(string);

            LogUtils.logInfo(LoginFlow.class, "json:"+jsonObject);
            // Unlike LoginResultCallback's optInt, a missing or non-numeric code throws here and
            // takes the catch path.
            int status = jsonObject.getInt("code");
            if (status == 1) {
                LogUtils.logInfo(LoginFlow.class, "result:"+jsonObject);
                // Throws if "result" or "access_token" is missing, so even a code-1 reply can end
                // in the catch.
                final String accessToken = jsonObject.getJSONObject("result").getString("access_token");
                // jsonObject and accessToken are final so this delayed runnable can use them.
                LoginFlow.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            LoginDialog.isLogin = true;
                            jsonObject.put("HDChannelId", channelId);
                            jsonObject.put("message", "success");
                            // The listener hears of success before the token is stored, so during
                            // the call PrefStore still holds the previous token.
                            listener.onLoginResult(jsonObject);
                            PrefStore.get(activity).put("token", accessToken);
                            PrefStore.get(activity).put("methodType", "1");
                            dialog.dismiss();
                            ToastUtils.show(activity, userName + "欢迎回来");
                            // The last step, so isLoggingIn stays set if anything above throws.
                            // The failure paths in this class never change it.
                            LoginFlow.isLoggingIn = false;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }, 1000L);
            } else {
                LoginErrorHandler.handleError(dialog, LoginFlow.getHandler(), activity, jsonObject);
                // The server's error object is marked as failed and passed on, so the listener
                // sees the server's code together with message "fail".
                jsonObject.put("message", "fail");
                listener.onLoginResult(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LoginErrorHandler.handleError(dialog, LoginFlow.getHandler(), activity, new JSONObject());
            // No parsed reply exists here, so the listener receives a new object holding only
            // message "fail".
            listener.onLoginResult(new JSONObject(Collections.singletonMap("message", "fail")));
        }
    }
}
