/*
 * Runs a purchase in three stages: createOrder() registers an order on the game server, the
 * GameCenterSDK takes the payment for that order, and checkOrder() then asks the server to confirm
 * it. The server calls authenticate with the access_token that AuthManager saved, so a player must
 * be logged in before an instance is built. The outcome reaches the SDKListener as JSON with
 * message "success" or "fail". Failures in the SDK step go through reportFailure, and server or
 * parse failures add the server message or an info text.
 */
package com.eldevex.jdsdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.AppConfig;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    Activity activity;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are static and are overwritten by every constructor call, so all instances
     * share the values loaded by the last one built.
     */
    static String accessToken;
    private static String appId;
    private static String channelId;

    /**
     * The token is read from PrefStore once, at this point; a log-in that finishes after
     * construction is not seen by this instance.
     */
    public PaymentManager(Activity activity) {
        this.activity = activity;
        accessToken = PrefStore.get(activity).getString("access_token");
        appId = AppConfig.getMetaData(activity, "JDAppId");
        channelId = AppConfig.getMetaData(activity, "JDChannelId");
    }

    //创建订单
    public void createOrder(final double amount, final String productName, final String productDesc,
                            String exorderno, String notifyurl, String server, String player,
                            String EXT, final SDKListener listener) throws Exception {
        // A null EXT becomes an empty string so it can be URL-encoded like the other parameters.
        if (EXT == null) {
            EXT = "";
        }
        // All order fields are URL-encoded, and productName is sent to the server as remark.
        String url = "https://api.sdkhost.example/index.php?r=order/create" +
                "&access_token=" + URLEncoder.encode(accessToken, "utf-8") +
                "&amount=" + URLEncoder.encode(String.valueOf(amount), "utf-8") +
                "&notifyurl=" + URLEncoder.encode(notifyurl, "utf-8") +
                "&exorderno=" + URLEncoder.encode(exorderno, "utf-8") +
                "&player=" + URLEncoder.encode(player, "utf-8") +
                "&server=" + URLEncoder.encode(server, "utf-8") +
                "&remark=" + URLEncoder.encode(productName, "utf-8") +
                "&desc=" + URLEncoder.encode(productDesc, "utf-8") +
                "&EXT=" + URLEncoder.encode(EXT, "utf-8");


        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 must come with result.order_no, and that server order number
                    // becomes the SDK payment's order.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        final String orderNo = jsonObjectResult.getString("order_no");
                        // Amounts are in whole units here but in cents for the SDK, so 6.0 becomes
                        // 600.0 before buildPayInfo rounds it.
                        GameCenterSDK.getInstance().doPay(activity, buildPayInfo(orderNo, amount * 100,
                                productName, productDesc), new ApiCallback() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.logInfo(PaymentManager.class, "paysuccess:" + s);
                                // A successful SDK payment is not reported as success yet; the
                                // server must confirm the order first.
                                checkOrder(orderNo, listener);
                            }

                            @Override
                            public void onFailure(String s, int i) {
                                reportFailure(s, i, listener);
                            }
                        });
                    } else {
                        // Server rejections are toasted through the main-looper handler, and the
                        // server response is returned marked "fail".
                        final String message = jsonObject.getString("message");
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtils.show(activity, message);
                            }
                        });
                        jsonObject.put("message", "fail");
                        listener.onComplete(jsonObject);
                    }
                } catch (JSONException e) {
                    // A parse error here produces a fresh failure object with a fixed info text
                    // instead of the server's response.
                    e.printStackTrace();
                    JSONObject failResult = new JSONObject();
                    try {
                        failResult.put("message", "fail");
                        failResult.put("info", "支付异常");
                        listener.onComplete(failResult);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    //校验订单
    private void checkOrder(String orderNo, final SDKListener listener) {
        // The order is checked with the same token and ids loaded by the constructor.
        String url = "https://api.sdkhost.example/index.php?r=order/check&order_no=" + orderNo
                + "&access_token=" + accessToken
                + "&game_id=" + appId
                + "&package_id=" + channelId;

        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString coerces a numeric code to text, so both 1 and "1" from the server
                    // count as confirmed.
                    if (jsonObject.getString("code").equals("1")) {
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
                        jsonObject.put("message", "fail");
                        listener.onComplete(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        JSONObject failResult = new JSONObject();
                        failResult.put("message", "fail");
                        failResult.put("info", "检查订单异常");
                        listener.onComplete(failResult);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });

    }


    /**
     * The SDK order id is the current time in milliseconds plus a random 0 to 999, added as
     * numbers before conversion to text, so ids made within the same second can still differ.
     */
    private PayInfo buildPayInfo(String cpOrderNo, double price,final String productName, final String productDesc) {
        // price is in cents; rounding avoids losing a cent to floating point error
        PayInfo payInfo = new PayInfo(System.currentTimeMillis() + new Random().nextInt(1000) + "",
                "自定义字段",
               (int) Math.round(price));
        payInfo.setOrder(cpOrderNo);
        // Rounding handles values like 0.29 × 100, which gives 28.999999999999996 and would
        // truncate to 28 without it; the rounded value is 29.
        payInfo.setAmount((int) Math.round(price));
        payInfo.setProductDesc(productDesc);
        payInfo.setProductName(productName);
        payInfo.setCallbackUrl("http://api.sdkhost.example/notifys/opponotify.php");
        return payInfo;
    }

    /**
     * Same failure shape as AuthManager's: message "fail", with the SDK's error text and code
     * joined in oppoMessage.
     */
    private void reportFailure(String errMsg, int errCode, SDKListener listener) {
        JSONObject result = new JSONObject();
        try {

            result.put("message", "fail");
            result.put("oppoMessage", errMsg + errCode);
            listener.onComplete(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
