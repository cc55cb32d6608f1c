/*
 * Main-thread task posted by LoginFlow.handleLoginResult one second after a successful log-in
 * whose is_certificate is 0. It marks the login and tags the reply with HDChannelId and message
 * "success". It then stores the token, name, password and methodType "2", dismisses the dialog and
 * finishes the activity. Finally it reports the log-in and hands the reply to LoginDialog's static
 * listener through LoginFlow.reportLoginSuccess.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;

import org.json.JSONObject;

final class LoginSuccessDialogTask implements Runnable {
    final JSONObject jsonObject;
    final String channelId;
    final Activity activity;
    final String accessToken;
    final String userName;
    final String password;
    final Dialog dialog;

    LoginSuccessDialogTask(JSONObject jsonObject, String channelId, Activity activity, String accessToken, String userName, String password, Dialog dialog) {
        this.jsonObject = jsonObject;
        this.channelId = channelId;
        this.activity = activity;
        this.accessToken = accessToken;
        this.userName = userName;
        this.password = password;
        this.dialog = dialog;
    }

    public void run() {
        try {
            LoginDialog.isLogin=true;
            this.jsonObject.put("HDChannelId", this.channelId);
            this.jsonObject.put("message", "success");
            PrefStore.get(this.activity).put("token", this.accessToken);
            PrefStore.get(this.activity).put("name", this.userName);
            PrefStore.get(this.activity).put("pwd", this.password);
            // methodType "2" marks a log-in that kept a name and password; the quick-login
            // callbacks store "1".
            PrefStore.get(this.activity).put("methodType", "2");
            this.dialog.dismiss();
            LoginDialog.isRegist = false;
            ToastUtils.show(this.activity, this.userName + "欢迎回来！");
            this.activity.finish();
            // If reportLogin throws because gameuserid is missing, the catch below skips
            // reportLoginSuccess. The listener is then never called and isLoggingIn stays true.
            LoginFlow.reportLogin(this.activity,this.jsonObject);
            LoginFlow.reportLoginSuccess(this.activity, this.jsonObject);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
