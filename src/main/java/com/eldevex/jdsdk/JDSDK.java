/*
 * Provides a static facade that a game calls for init, login, ordering, role-data submission and
 * exit, and that feeds two analytics libraries, HodoTrack and Tracking, along the way. init must
 * run first: it stores the Activity that later calls hand to AuthManager, PaymentManager,
 * ExitHelper and the reporter helpers, and it sets the channel type that SubmitData reads. Login
 * and order wrap the caller's listener so that their reports run on each answer before the caller
 * sees it. The game user id saved at login is reused by the order and payment reports. The
 * lifecycle hooks only log their own names.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.hodo.reportsdk.utils.LogUtils;
import com.hodo.reportsdk.utils.SpUtils;
import com.eldevex.jdsdk.manager.AuthManager;
import com.eldevex.jdsdk.manager.ExitHelper;
import com.eldevex.jdsdk.manager.PaymentManager;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.login.AccountLevelUpReporter;
import com.eldevex.jdsdk.login.AccountLoginReporter;
import com.eldevex.jdsdk.login.LoginFlow;
import com.eldevex.jdsdk.login.RoleRenamer;
import com.eldevex.jdsdk.utils.AppConfig;
import com.eldevex.jdsdk.utils.PrefStore;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.reyun.tracking.sdk.Tracking;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSDK {

    /**
     * Set only by init and read by the other methods, so calling them before init passes a null
     * Activity on to the helpers.
     */
    public static Activity mActivity;
    /**
     * Read from stored preferences with a default of 0; in this class it is only logged.
     */
    private static int isOneStart;
    /**
     * Stays 0 until init sets it to 2, which is the value that SubmitData's game-center branch
     * needs.
     */
    private static int type;
    private static String version;
    private static String gameUserId;


    //初始化，记录版本号
    public static void init(final Activity activity, final SDKListener listener) {
        version = "2.0.2";
        LogUtils.logInfo(JDSDK.class, "OPPOJD_Version：" + version);

        //oppo 为 2
        type = 2;

        mActivity = activity;

        //用来标识是否是第一次进入游戏
        isOneStart = PrefStore.get(mActivity).getInt("isOneStart", 0);
        LogUtils.logInfo(JDSDK.class, "isOneStart：" + isOneStart);

        //初始化经典和热云
        initReport(activity);

        // The listener is told success with code 1 whatever initReport did, because initReport
        // reports nothing back.
        JSONObject data = new JSONObject();

        try {
            data.put("code", 1);
            data.put("message", "success");
            listener.onComplete(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //登陆接口
    public static void Login(final SDKListener listener) {

        // A new AuthManager is made for each call, and the wrapped listener below passes the same
        // answer object on after reporting.
        AuthManager authManager = new AuthManager(mActivity);

        authManager.login(new SDKListener() {
            @Override
            public void onComplete(JSONObject data) {
                try {
                    // Reports run before the caller is notified. A failure answer has no result,
                    // so its report throws, and the caller still hears of it.
                    loginAndRegReport(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(data);
            }
        });

    }


    //退出到登录界面
    public static void LogoutListener(final SDKListener listener) {
        try {
            // Nothing is logged out here. The listener is called at once with message "logout" and
            // a Chinese hint telling the game to return to its login page.
            JSONObject data = new JSONObject();
            data.put("message", "logout");
            data.put("info", "请退出到登录页面，打开登录页面");
            listener.onComplete(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void order(final double amount,String productid, String productname, String roleid, String rolename, String cporderid, String isCard, String cardSelect, final SDKListener listener) {

        // The order report goes out before the order exists, so it fires even when createOrder
        // later fails. Its user id is null if no login has completed yet.
        startReport(amount);

        PaymentManager paymentManager = new PaymentManager(mActivity);
        try {
            paymentManager.createOrder(amount, productid, productname, roleid, rolename, cporderid, isCard, cardSelect, new SDKListener() {

                @Override
                public void onComplete(JSONObject data) {
                    // paymentReport runs first and shares this try with the listener call. A
                    // JSONException from it, for example a "success" answer without
                    // result.order_no, means the caller's listener is never called.
                    try {
                        paymentReport(amount, data);
                        listener.onComplete(data);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void SubmitData(String roleid, String rolename, long rolelevel, long rolectime, String zoneid, String zonename, String chapter) {

        // msg stays null when type is 0, which holds only before init, and that null is what gets
        // logged at the end.
        String msg = null;
        //根据渠道类型提交或记录不同的角色数据
        if (type == 2) {
            // rolelevel goes through its string form into an int, so a level beyond int range,
            // such as 3000000000, throws NumberFormatException here.
            ReportUserGameInfoParam infoParam = new ReportUserGameInfoParam(roleid, rolename, Integer.parseInt(String.valueOf(rolelevel)), zoneid, zonename,chapter,null);
            //OPPOJD接口
            GameCenterSDK.getInstance().doReportUserGameInfoData(infoParam, new ApiCallback() {
                @Override
                public void onSuccess(String s) {
                    LogUtils.logInfo(JDSDK.class,s);
                }

                @Override
                public void onFailure(String s, int i) {
                    LogUtils.logInfo(JDSDK.class,s+i);
                }
            });
            //OPPO——>CP传递过来的数据
            msg = "OPPO——>CP传递过来的数据 -- roleId：" + roleid + ",roleName:" + rolename + ",roleLevel:" + rolelevel + ",zoneId:" + zoneid + ",zoneName:" + zonename+",chapter"+chapter;
        } else if (type == 1) {
            //UC-->CP传递过来的数据
            msg = "UC——>CP传递过来的数据 -- roleId：" + roleid + ",roleName:" + rolename + ",roleLevel:" + rolelevel + ",roleCtime:" + rolectime + ",zoneId:" + zoneid + ",zoneName:" + zonename;
        } else if (type == 0) {
            LogUtils.logInfo(JDSDK.class, "经典没有扩展数据接口");
        }

        //打日志
        LogUtils.logInfo(JDSDK.class, msg);

    }


    //退出
    public static void exit(SDKListener listener) {
        //执行退出逻辑
        ExitHelper exitHelper = new ExitHelper(mActivity);
        // Exit handling, including what the listener receives, is left to ExitHelper.
        exitHelper.exit(listener);
    }

    /**
     * This and the three reporters below forward to helper classes with the stored Activity, so
     * init must have run first.
     */
    public static void CreateRoleReport(String account, String rolename, String zoneid, String zonename) {
        LoginFlow.reportCreateRole(mActivity,account, rolename, zoneid, zonename);
    }

    public static void LoginReport(String roleid, String account) {
        AccountLoginReporter.reportLogin(mActivity,roleid, account);
    }

    public static void UpGradeReport( String rolelevel , String account, String zoneid) {
        AccountLevelUpReporter.reportLevelUp(mActivity,rolelevel, account, zoneid);
    }

    public static void ChangePlayerName(String roleid, String oldrolename, String zoneid) {
        RoleRenamer.reportRoleRename(mActivity,roleid, oldrolename, zoneid);
    }




    /**
     * The lifecycle hooks from here through ActivityResult only log their own names and do not use
     * their arguments.
     */
    public static void Restart() {
        LogUtils.logInfo(JDSDK.class, "Restart");
    }

    public static void Pause() {
        LogUtils.logInfo(JDSDK.class, "Pause");
    }

    public static void Resume() {
        LogUtils.logInfo(JDSDK.class, "Resume");
    }

    public static void Destroy() {
        LogUtils.logInfo(JDSDK.class, "Destroy");
    }

    public static void Stop() {
        LogUtils.logInfo(JDSDK.class, "Stop");
    }

    public static void Start() {
        LogUtils.logInfo(JDSDK.class, "Start");
    }

    public static void NewInstance(Intent intent) {
        LogUtils.logInfo(JDSDK.class, "NewInstance");
    }

    public static void ActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(JDSDK.class, "ActivityResult");
    }


    //初始化热云和经典统计
    private static void initReport(Activity activity) {

        // Only ReportAppKey decides whether either library starts. RYAppkey and JDChannelId are
        // passed on unchecked, whatever AppConfig returns for them.
        String RyAppkey = AppConfig.getMetaData(activity, "RYAppkey");
        String reportAppKey = AppConfig.getMetaData(activity, "ReportAppKey");
        String channelId = AppConfig.getMetaData(activity, "JDChannelId");

        //配置了经典统计的appkey才初始化经典统计和热云
        if (reportAppKey != null && !reportAppKey.equals("")) {
            LogUtils.logInfo(JDSDK.class, "经典统计初始化开始");
            HodoTrack.initReport(activity, reportAppKey, channelId);
            LogUtils.logInfo(JDSDK.class, "经典统计初始化结束");

            LogUtils.logInfo(JDSDK.class, "热云初始化开始");
            Tracking.a(activity, RyAppkey, null);
            LogUtils.logInfo(JDSDK.class, "热云初始化结束");
        }

    }

    //上报经典统计和热云数据
    private static void loginAndRegReport(JSONObject loginJsonObject) throws JSONException {

        // Stored statically for the order and payment reports, so it stays null until a login
        // completes. A missing "result" or "gameuserid" throws here, and the Login callback then
        // hands the answer on unreported.
        gameUserId = loginJsonObject.getJSONObject("result").getString("gameuserid");

        //判断是注册还是登录，分别上报
        if (loginJsonObject.getJSONObject("result").has("is_new")) {
            LogUtils.logInfo(JDSDK.class, "isNew:" + loginJsonObject.getJSONObject("result").getString("is_new"));
            // Only the string "1" counts as a new account, so "0", "true" or any other value takes
            // the login path. An answer without is_new reports neither, but gameUserId has still
            // been set above.
            if ("1".equals(loginJsonObject.getJSONObject("result").getString("is_new"))){
                LogUtils.logInfo(JDSDK.class, "是注册用户，gameUserId是 ： " + gameUserId);
                LogUtils.logInfo(JDSDK.class, "热云上报注册开始");
                Tracking.a(gameUserId);
                LogUtils.logInfo(JDSDK.class, "热云上报注册结束");

                LogUtils.logInfo(JDSDK.class, "经典统计上报注册开始");
                HodoTrack.resgisterReport(mActivity);
                LogUtils.logInfo(JDSDK.class, "经典统计上报注册结束");
                // Both branches save the id under "hdgameUserId" only after their two reports have
                // run.
                SpUtils.putString(mActivity, "hdgameUserId", gameUserId);
            } else {
                LogUtils.logInfo(JDSDK.class, "是登录用户");
                LogUtils.logInfo(JDSDK.class, "热云上报登录开始");
                Tracking.b(gameUserId);
                LogUtils.logInfo(JDSDK.class, "热云上报登录结束");

                LogUtils.logInfo(JDSDK.class, "经典统计上报登录开始");
                HodoTrack.loginReport(mActivity);
                LogUtils.logInfo(JDSDK.class, "经典统计上报登录结束");
                SpUtils.putString(mActivity, "hdgameUserId", gameUserId);
            }
        }

    }

    //上报热云和经典统计的下单数据
    private static void startReport(double amount) {
        LogUtils.logInfo(JDSDK.class, "热云上报下单开始");
        Tracking.a("123456", "alipay", "CNY", (float) amount);
        LogUtils.logInfo(JDSDK.class, "热云上报下单结束");

        LogUtils.logInfo(JDSDK.class, "经典统计上报下单开始");
        HodoTrack.startpayReport(mActivity, String.valueOf(amount), null,gameUserId);
        LogUtils.logInfo(JDSDK.class, "经典统计上报下单结束");
    }

    //上报经典统计和热云的支付成功数据
    private static void paymentReport(double amount, JSONObject result) throws JSONException {

        LogUtils.logInfo(JDSDK.class, "paymentReportJson：" + amount);
        // isReport stays false unless the message is "success" and HodoTrack.paymentReport returns
        // true; only then is Tracking.b called, and otherwise the else branch just logs. For
        // example, message "success", order_no "A1" and a true return give both reports, while a
        // "fail" message gives only the log line. A missing message key throws to the order
        // callback.
        boolean isReport = false;


        //支付成功时先上报经典统计
        if (result.getString("message").equals("success")) {
            LogUtils.logInfo(JDSDK.class, "经典统计上报payment开始");
            // result.order_no is read only on success, so a failed answer needs no result object.
            String transactionId = result.getJSONObject("result").getString("order_no");
            isReport = HodoTrack.paymentReport(mActivity, String.valueOf(amount), transactionId,gameUserId);
            LogUtils.logInfo(JDSDK.class, "经典统计上报payment结束");

        }

        if (isReport) {
            //热云支付成功调用这个
            LogUtils.logInfo(JDSDK.class, "热云上报payment开始");
            Tracking.b(result.getJSONObject("result").getString("order_no"), "alipay", "RMB", Float.parseFloat(String.valueOf(amount)));
            LogUtils.logInfo(JDSDK.class, "热云上报payment结束");
        } else {
            LogUtils.logInfo(JDSDK.class, "热云重复上报支付");

        }

    }

    //退出时通知热云
    private static void exitRelease(JSONObject data) throws JSONException {
        if (data.getString("message").equals("exit")) {
            Tracking.b();
        }
    }

    //关闭OPPOSDK残留的进程
    private static void killOppoSdk() {
        String packageName = mActivity.getPackageName();
        ActivityManager myManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = myManager.getRunningAppProcesses();
        int pid = -1;
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo infoNew = runningAppProcesses.get(i);
            if (infoNew.processName.equals(packageName + ":gcsdk")) {
                pid = infoNew.pid;
                break;
            }
        }
        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }
    }


}
