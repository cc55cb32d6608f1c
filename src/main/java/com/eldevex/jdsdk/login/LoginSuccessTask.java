/*
 * Main-thread task posted by LoginFlow.handleCertifiedLoginResult one second after a certified
 * log-in succeeds. Unlike LoginSuccessDialogTask, it notifies the listener passed in before
 * storing anything. It reports through reportLoginEvent, which uses the typed user name, clears
 * isLoggingIn and adds the name to userList. The stored keys and the steps that close the dialog
 * and activity are the same as in the uncertified task.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.LoginListener;

import org.json.JSONObject;

final class LoginSuccessTask implements Runnable {
    final JSONObject jsonObject;
    final String channelId;
    final LoginListener listener;
    final Activity activity;
    final String accessToken;
    final String userName;
    final String password;
    final CoolProgressBarDialog dialog;
    final String gameId;

    LoginSuccessTask(JSONObject jsonObject, String channelId, LoginListener listener, Activity activity, String accessToken, String userName, String password, CoolProgressBarDialog dialog, String gameId) {
        this.jsonObject = jsonObject;
        this.channelId = channelId;
        this.listener = listener;
        this.activity = activity;
        this.accessToken = accessToken;
        this.userName = userName;
        this.password = password;
        this.dialog = dialog;
        this.gameId = gameId;
    }

    public void run() {
        try {
            LoginDialog.isLogin=true;
            this.jsonObject.put("HDChannelId", this.channelId);
            this.jsonObject.put("message", "success");
            // The listener runs first, so an exception it throws reaches the catch below and skips
            // storing, dismissing and finishing.
            this.listener.onLoginResult(this.jsonObject);
            // Logs the whole tagged reply, not only the token named in the message.
            LogUtils.logInfo(LoginFlow.class, "access_token："+this.jsonObject.toString());
            PrefStore.get(this.activity).put("token", this.accessToken);
            PrefStore.get(this.activity).put("name", this.userName);
            PrefStore.get(this.activity).put("pwd", this.password);
            PrefStore.get(this.activity).put("methodType", "2");
            this.dialog.dismiss();
            LoginDialog.isRegist = false;
            ToastUtils.show(this.activity, this.userName + "欢迎回来！");
            this.activity.finish();
            // Runs last, so isLoggingIn is cleared only when every earlier step succeeded.
            LoginFlow.reportLoginEvent(this.activity,this.userName,this.gameId,this.channelId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
