// Stand-in for the game-centre SDK: in-memory sign-in, billing and reports;
// callbacks are posted on the main looper.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();
    private static String appSecret;
    private static String player = "10001";
    private static boolean payApproved;
    private static ReportUserGameInfoParam lastReported;
    private String token;
    private String ssoid;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    public static GameCenterSDK getInstance() { return INSTANCE; }
    public static void setPayApproved(boolean approved) { payApproved = approved; }
    public static ReportUserGameInfoParam lastReported() { return lastReported; }

    // Who signs in at the next doLogin (null: the player cancels); ends the current session.
    public static void signInAs(String ssoid) {
        player = ssoid;
        INSTANCE.token = null;
        INSTANCE.ssoid = null;
    }

    /**
     * Sign-in here makes up a random token locally instead of signing the player in through the
     * game centre, as the real SDK does.
     */
    public void doLogin(Context context, ApiCallback cb) {
        if (appSecret == null || appSecret.isEmpty()) {
            post(() -> cb.onFailure("未初始化", 1001));
            return;
        }
        if (player == null) {
            post(() -> cb.onFailure("用户取消登录", 1004));
            return;
        }
        token = UUID.randomUUID().toString().replace("-", "");
        ssoid = player;
        post(() -> cb.onSuccess("登录成功"));
    }

    public void doGetTokenAndSsoid(ApiCallback cb) {
        if (token == null) {
            post(() -> cb.onFailure("未登录", 1003));
            return;
        }
        String json = new JSONObject(Map.of("token", token, "ssoid", ssoid)).toString();
        post(() -> cb.onSuccess(json));
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback cb) {
        if (token == null || !token.equals(URLDecoder.decode(param.getToken(), StandardCharsets.UTF_8))
                || !ssoid.equals(param.getSsoid())) {
            post(() -> cb.onFailure("登录信息无效", 1003));
            return;
        }
        String json = new JSONObject(Map.of("ssoid", ssoid, "userName", "player" + ssoid,
                "channel", "oppo", "adId", "")).toString();
        post(() -> cb.onSuccess(json));
    }

    /**
     * No payment is taken here: the result depends only on setPayApproved and the order fields,
     * whereas the real SDK charges the player through the game centre's payment flow.
     */
    public void doPay(Context context, PayInfo info, ApiCallback cb) {
        if (!payApproved) {
            post(() -> cb.onFailure("支付取消", 1004));
        } else if (info.getOrder() == null || info.getOrder().isEmpty() || info.getAmount() <= 0) {
            post(() -> cb.onFailure("订单错误", 1010));
        } else {
            post(() -> cb.onSuccess("支付成功"));
        }
    }

    public void onExit(Activity activity, GameExitCallback cb) { post(cb::exitGame); }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback cb) {
        if (param.getRoleId() == null) {
            post(() -> cb.onFailure("角色错误", 1010));
            return;
        }
        lastReported = param;
        post(() -> cb.onSuccess("上报成功"));
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
