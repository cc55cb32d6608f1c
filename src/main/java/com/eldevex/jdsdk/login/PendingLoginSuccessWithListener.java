/*
 * Main-thread success task built from a PendingLogin, and the only one here that notifies
 * PendingLogin's own listener. After storing the credentials with methodType "2" and finishing the
 * activity, it calls LoginFlow.finishLogin, which asks the server for a bound phone. It then
 * clears isRegist and isLoggingIn itself. It makes no reportLogin or reportLoginEvent call.
 */
package com.eldevex.jdsdk.login;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;

import org.json.JSONObject;

class PendingLoginSuccessWithListener implements Runnable {
    final PendingLogin pending;
    final JSONObject response;
    final String token;

    PendingLoginSuccessWithListener(PendingLogin pending, JSONObject response, String token) {
        this.pending = pending;
        this.response = response;
        this.token = token;
    }

    public void run() {
        try {
            LoginDialog.isLogin=true;
            response.put("HDChannelId", pending.channelId);
            response.put("message", "success");
            // The listener is told first; an exception there skips storage and leaves both flags
            // unchanged.
            pending.listener.onLoginResult(response);
            PrefStore.get(pending.activity).put("token", token);
            PrefStore.get(pending.activity).put("name", pending.userName);
            PrefStore.get(pending.activity).put("pwd", pending.password);
            PrefStore.get(pending.activity).put("methodType", "2");
            pending.dialog.dismiss();
            ToastUtils.show(pending.activity, pending.userName + "欢迎回来");
            pending.activity.finish();
            // finishLogin only sends the request; the flags below are cleared without waiting for
            // the phone lookup.
            LoginFlow.finishLogin(pending.activity);
            LoginDialog.isRegist = false;
            LoginFlow.isLoggingIn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
