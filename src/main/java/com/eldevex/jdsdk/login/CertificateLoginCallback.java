/*
 * Handles the server reply to the account log-in request sent by LoginFlow.startLogin, choosing a
 * success path from the reply's is_certificate flag. With code 1, an is_certificate of 0 goes to
 * LoginFlow.handleLoginResult and any other value goes to handleCertifiedLoginResult. Both of
 * these post a task to the shared main-thread handler that runs one second later. Any other code,
 * or a reply that fails to parse, goes to LoginErrorHandler with the progress dialog, and the
 * listener receives an object whose message is "fail".
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.listener.LoginListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

final class CertificateLoginCallback implements NetClient.ResponseCallback {
    /**
     * Holds the packageId that startLogin passes in, so it is what the success tasks put under
     * HDChannelId.
     */
    final String channelId;
    final Activity activity;
    final String userName;
    final String password;
    final CoolProgressBarDialog dialog;
    final LoginListener listener;
    final String gameId;

    CertificateLoginCallback(String channelId, Activity activity, String userName, String password, CoolProgressBarDialog dialog, LoginListener listener, String gameId) {
        this.channelId = channelId;
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.dialog = dialog;
        this.listener = listener;
        this.gameId = gameId;
    }

    public void onResponse(String result) {
        LogUtils.logInfo(LoginFlow.class, "result："+result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when "code" is missing, so such a reply takes the catch
            // path rather than the else branch.
            if(jsonObject.getInt("code")==1) {

                String accessToken = jsonObject.getJSONObject("result").getString("access_token");
                // 1、已实名认证  0：未实名认证
                if (jsonObject.getJSONObject("result").getInt("is_certificate")==0) {
                    // The access token read just above is passed on with the credentials, because
                    // the delayed task stores all of them.
                    LoginFlow.handleLoginResult(jsonObject, accessToken, channelId, activity, userName, password, dialog);
                } else {
                    LoginFlow.handleCertifiedLoginResult(jsonObject, accessToken, channelId, listener, activity, userName, password, dialog, gameId);
                }
                // Runs before the posted task, which waits one second, so this log line comes
                // ahead of any success handling.
                LogUtils.logInfo(LoginFlow.class, "is_certificate："+jsonObject.getJSONObject("result").getInt("is_certificate"));
            }else{
                LoginErrorHandler.handleError(dialog,LoginFlow.getHandler(),activity,jsonObject);
                // The server's own error object is marked as failed and passed on, so the listener
                // still sees the server's code alongside message "fail".
                jsonObject.put("message", "fail");
                listener.onLoginResult(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // No parsed reply exists here, so the error handler gets an empty object and the
            // listener gets a new one holding only message "fail".
            LoginErrorHandler.handleError(dialog, LoginFlow.getHandler(), activity, new JSONObject());
            listener.onLoginResult(new JSONObject(Collections.singletonMap("message", "fail")));
        }
    }
}
