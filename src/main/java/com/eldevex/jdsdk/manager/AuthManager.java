/*
 * Signs a player in through the GameCenterSDK and then against the game's own server, and also
 * serves as a list adapter for saved account names. login() waits three seconds, then runs a chain
 * of nested callbacks: the SDK log-in, then the token/ssoid request, then the user-info request,
 * then a server check, and finally authorizeAccount(). Each step starts only from the previous
 * step's onSuccess. Every failure branch ends in reportFailure(), so the SDKListener gets one JSON
 * result per attempt. On success, the server's access_token is saved in PrefStore, where
 * PaymentManager later reads it.
 */
package com.eldevex.jdsdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.AppConfig;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two constructors serve two roles: the list constructor feeds the drop-down adapter methods, and
 * the single-argument constructor reads the ids that the log-in chain puts into its URLs.
 */
public class AuthManager extends BaseAdapter {

    /**
     * Toasts for server-side errors are posted through this handler so they run on the main
     * looper, whatever thread the network callback arrives on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appId;
    private String channelId;
    Activity activity;
    // the kept account names shown by the log-in screen's drop-down
    private List<String> userNames;

    /**
     * Adapter use only: appId and channelId stay unset here, so the log-in methods need the other
     * constructor.
     */
    public AuthManager(Activity activity, List<String> userNames) {
        this.activity = activity;
        this.userNames = userNames;
    }

    /**
     * Both ids come from the app's manifest metadata and are later sent as game_id and package_id.
     */
    public AuthManager(Activity activity) {
        this.activity = activity;
        this.appId = AppConfig.getMetaData(activity, "JDAppId");
        this.channelId = AppConfig.getMetaData(activity, "JDChannelId");
    }

    /**
     * The toast shows at once, and the SDK log-in starts 3000 ms later on the Timer's background
     * thread, not on the caller's thread.
     */
    public void login(SDKListener listener) {
        ToastUtils.show(activity, "初始化登录中，请稍后······");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling first stops the timer's thread after this single run; the task runs
                // only once anyway.
                timer.cancel();
                startGameLogin(listener);
            }
        }, 3000);


    }

    /**
     * Each SDK call is made from inside the previous call's onSuccess, because it needs that
     * call's result: log-in first, then token and ssoid, then user info.
     */
    private void startGameLogin(SDKListener listener) {
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {

            @Override
            public void onSuccess(String data) {

                Log.e("TAG", "onSuccess: " + data);
                LogUtils.logInfo(AuthManager.class, "Auth：" + data);
                ToastUtils.show(activity, "登录成功");
                // The data string returned by the log-in is only logged; the token and ssoid are
                // fetched separately here.
                GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

                    @Override
                    public void onSuccess(String resultMsg) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultMsg);
                            // The token is URL-encoded once at this point, so the encoded form is
                            // what goes into both the user-info request and the server check URL.
                            final String token = URLEncoder.encode(jsonObject.getString("token"), "utf-8");
                            final String ssoid = jsonObject.getString("ssoid");


                            // Both channel and adId are read from the user-info response and kept
                            // final, so the nested server callback can pass them on to
                            // authorizeAccount().
                            GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token, ssoid), new ApiCallback() {
                                @Override
                                public void onSuccess(String resultMsg) {
                                    Log.i("TAG", "onSuccess: " + resultMsg);
                                    LogUtils.logInfo(AuthManager.class, "Auth：" + resultMsg);
                                    final String channel;
                                    final String adId;
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultMsg);
                                        channel = jsonObject.getString("channel");
                                        adId = jsonObject.getString("adId");


                                        // The first server call checks the platform token and
                                        // ssoid for this game before any account is authorised.
                                        String url = "https://api.sdkhost.example/index.php?r=user/getuserforandroid&type=oppo&access_token=" + token + "&ssoid=" + ssoid + "&game_id=" + appId;
                                        // the token is masked in the log
                                        LogUtils.logInfo(AuthManager.class,"url:"+url.replace("access_token=" + token, "access_token=***"));
                                        NetClient.get(url, new NetClient.ResponseCallback() {

                                            @Override
                                            public void onResponse(String result) {
                                                LogUtils.logInfo(AuthManager.class, "result：" + result);

                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // Only a code of 1 continues the chain; any other
                                                    // code forwards the server's message and code to the
                                                    // listener.
                                                    if (jsonObject.getInt("code") == 1) {
                                                        authorizeAccount(channel, adId, ssoid, listener);
                                                    } else {
                                                        LogUtils.logInfo(AuthManager.class, "校验错误：" + jsonObject.getString("message"));
                                                        reportFailure(jsonObject.getString("message"), jsonObject.getInt("code"), listener);

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    reportFailure(e.getMessage(), 0, listener);
                                                }
                                            }
                                        });


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        reportFailure(e.getMessage(), 0, listener);
                                    }

                                }

                                @Override
                                public void onFailure(String s, int i) {
                                    ToastUtils.show(activity, "获取用户信息错误");
                                    reportFailure(s, i, listener);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            reportFailure(e.getMessage(), 0, listener);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String s, int i) {
                        reportFailure(s, i, listener);
                        ToastUtils.show(activity, "获取token和ssoid失败");
                    }
                });

            }

            @Override
            public void onFailure(String s, int i) {
                reportFailure(s, i, listener);
                ToastUtils.show(activity, "登录失败");
            }
        });

    }

    /**
     * Builds the uniform failure result: message is "fail", and oppoMessage is the error text with
     * the code appended with no separator, so "timeout" and 1004 give "timeout1004".
     */
    private void reportFailure(String errMsg, int errCode, SDKListener listener) {
        JSONObject result=new JSONObject();
        try {
            result.put("message","fail");
            result.put("oppoMessage",errMsg+errCode);
            listener.onComplete(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The openId argument is the ssoid from the log-in chain, so each platform account maps to
     * exactly one server account.
     */
    private void authorizeAccount(String channel, String adId, String openId, SDKListener listener) {
        String username = openId;
        // The password is derived from the ssoid between a fixed prefix and a fixed suffix, so it
        // is the same on every log-in and needs no storage.
        String password = "jd" + openId + "oppogame";
        String url = null;
        try {
            // Every value is URL-encoded. auto_register=true lets the server create the account on
            // first use, and the imei parameter carries the value from IdentityUtils.getIdfa.
            url = "https://api.sdkhost.example/index.php?r=auth/Authorize&username=" + URLEncoder.encode(username, "utf-8") +
                    "&password=" + URLEncoder.encode(password, "utf-8") +
                    "&game_id=" + URLEncoder.encode(appId, "utf-8") +
                    "&package_id=" + URLEncoder.encode(channelId, "utf-8") +
                    "&auto_register=true&channel_type=oppo" + "&channel=" + URLEncoder.encode(channel, "utf-8") +
                    "&adId=" + URLEncoder.encode(adId, "utf-8") + "&imei=" + URLEncoder.encode(IdentityUtils.getIdfa(activity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 must come with a result object holding access_token; if either
                    // is missing, a JSONException sends the flow to reportFailure.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        String accessToken = jsonObjectResult.getString("access_token");
                        // This saved token is what the PaymentManager constructor loads for its
                        // order requests.
                        PrefStore.get(activity).put("access_token", accessToken);

                        // The server's own response is handed back with its message field replaced
                        // by "success", so callers also receive the result object.
                        jsonObject.put("message", "success");
                        listener.onComplete(jsonObject);
                    } else {
                        final String message = jsonObject.getString("message");
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.show(activity, message);
                            }
                        });

                        // On a refused authorisation the server's message is toasted first, and
                        // then the same response goes back marked "fail".
                        jsonObject.put("message", "fail");
                        listener.onComplete(jsonObject);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportFailure(e.getMessage(), 0, listener);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built with the single-argument constructor
        // shows no rows.
        return userNames == null ? 0 : userNames.size();
    }

    @Override
    public Object getItem(int position) {
        return userNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginViewHolder holder;
        // Rows are recycled: a new view is inflated only when none is offered, and its holder is
        // kept in the tag so findViewById runs once per view.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "jd_login_user_item"), parent, false);
            holder = new LoginViewHolder();
            holder.textView = convertView.findViewById(ResourceUtils.getId(activity, "jd_tv_login_user"));
            convertView.setTag(holder);
        } else {
            holder = (LoginViewHolder) convertView.getTag();
        }
        holder.textView.setText(userNames.get(position));
        return convertView;
    }

    /**
     * Caches the row's TextView for reuse across getView calls.
     */
    class LoginViewHolder {
        TextView textView;
    }
}
