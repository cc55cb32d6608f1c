/*
 * Runnable that builds its own 30-second progress dialog when run, then sends a GET to the URL it
 * was given. The reply is handled inline, branching on is_certificate as CertificateLoginCallback
 * does. Both success branches post a task that runs one second later on the main handler. The
 * uncertified branch reports through reportLogin and reportLoginSuccess, and the certified branch
 * notifies the given listener and then calls reportLoginEvent. Unlike the other success tasks,
 * neither branch finishes the activity, so the calling screen stays open.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.LoginListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * run creates and shows a dialog, so it has to execute on the main thread.
 */
final class ShowLoginDialogTask implements Runnable {
    final Activity activity;
    /**
     * Used exactly as given; this class neither builds nor encodes it.
     */
    final String url;
    final String channelId;
    final String userName;
    final String password;
    final LoginListener listener;
    final String gameId;

    ShowLoginDialogTask(Activity activity, String url, String channelId, String userName, String password, LoginListener listener, String gameId) {
        this.activity = activity;
        this.url = url;
        this.channelId = channelId;
        this.userName = userName;
        this.password = password;
        this.listener = listener;
        this.gameId = gameId;
    }

    @Override
    public void run() {
        // The timeout callback shows the same connection-timeout toast as ConnectTimeoutListener
        // and takes no other step.
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createMsgProgressDialog(activity, "登录中......", 30000L, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
                ToastUtils.show(activity, "连接超时,请检查下网络!");
            }
        });
        // Shown before the request is sent, and dismissed only by a success task or by
        // LoginErrorHandler.
        progressDialog.show();
        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(LoginFlow.class, "result："+result);
                try {
                    // Final so the delayed runnables can still read and tag it one second later.
                    final JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "code" is missing, which sends that reply to the catch
                    // rather than the else branch.
                    if(jsonObject.getInt("code")==1) {
                        // Final so both delayed runnables can store this token.
                        final String accessToken = jsonObject.getJSONObject("result").getString("access_token");
                        // A missing is_certificate also throws here, so a code-1 reply without it
                        // ends as a failure with an empty object.
                        if (jsonObject.getJSONObject("result").getInt("is_certificate")==0) {
                            LoginFlow.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LoginDialog.isLogin = true;
                                        jsonObject.put("HDChannelId", channelId);
                                        jsonObject.put("message", "success");
                                        PrefStore.get(activity).put("token", accessToken);
                                        PrefStore.get(activity).put("name", userName);
                                        PrefStore.get(activity).put("pwd", password);
                                        // methodType "2" marks a log-in that kept a name and
                                        // password, the same as in LoginSuccessDialogTask.
                                        PrefStore.get(activity).put("methodType", "2");
                                        progressDialog.dismiss();
                                        LoginDialog.isRegist = false;
                                        ToastUtils.show(activity, userName + "欢迎回来！");
                                        // If this throws because gameuserid is missing,
                                        // reportLoginSuccess is skipped, so the listener is never
                                        // called and isLoggingIn stays true.
                                        LoginFlow.reportLogin(activity,jsonObject);
                                        LoginFlow.reportLoginSuccess(activity,jsonObject);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }, 1000L);
                        }else{
                            // Cleared at once, a second before the task runs; reportLoginEvent
                            // clears it again inside the task.
                            LoginFlow.isLoggingIn = false;
                            LoginFlow.getHandler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        LoginDialog.isLogin=true;
                                        jsonObject.put("HDChannelId", channelId);
                                        jsonObject.put("message", "success");
                                        // The given listener hears of success before anything is
                                        // stored, so an exception it throws skips every later
                                        // step.
                                        listener.onLoginResult(jsonObject);
                                        LogUtils.logInfo(LoginFlow.class, "access_token："+jsonObject.toString());
                                        PrefStore.get(activity).put("token", accessToken);
                                        PrefStore.get(activity).put("name", userName);
                                        PrefStore.get(activity).put("pwd", password);
                                        PrefStore.get(activity).put("methodType", "2");
                                        progressDialog.dismiss();
                                        LoginDialog.isRegist = false;
                                        ToastUtils.show(activity, userName + "欢迎回来！");
                                        // Reports with the typed user name, gameId and channelId
                                        // rather than with values from the reply.
                                        LoginFlow.reportLoginEvent(activity,userName,gameId,channelId);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }, 1000L);
                        }
                        // Runs right after a task is posted, so it always comes before that task's
                        // steps.
                        LogUtils.logInfo(LoginFlow.class, "is_certificate："+jsonObject.getJSONObject("result").getInt("is_certificate"));
                    }else{
                        LoginErrorHandler.handleError(progressDialog,LoginFlow.getHandler(),activity,jsonObject);
                        // The server's error object is marked as failed and passed on, so the
                        // listener also sees the server's code.
                        jsonObject.put("message","fail");
                        listener.onLoginResult(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginErrorHandler.handleError(progressDialog, LoginFlow.getHandler(), activity, new JSONObject());
                    // No parsed reply exists, so the listener gets a new object holding only
                    // message "fail".
                    listener.onLoginResult(new JSONObject(Collections.singletonMap("message", "fail")));
                }
            }
        });
    }
}
