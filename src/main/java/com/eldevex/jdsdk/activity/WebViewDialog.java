/*
 * Runs an in-app payment. On creation it reads order details from static fields, asks the server
 * to create an order, and loads the returned session URL into a WebView. Links with non-web
 * schemes are handed to other apps through a view intent. Tapping the complete button queries the
 * order status, passes the result to the static sdkListener with a "message" of "success" or
 * "fail", shows a toast and closes. Network replies reach views and dialogs only through mHander,
 * so those changes run on the main thread.
 */
package com.eldevex.jdsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.AppConfig;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.OrientationHelper;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.PayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Activity {
    private WebView webview;
    private TextView tvComplete;


    /**
     * URL returned by order creation as result.session; initView loads it into the WebView.
     */
    private String session;

    /**
     * Read from the "token" preference key in request and reused in the status check URL built by
     * the complete button.
     */
    private String access_token;

    /**
     * Bound to the main looper so network callbacks can post view setup, toasts, dialog dismissal
     * and finish back to the UI thread.
     */
    private Handler mHander = new Handler(Looper.getMainLooper());

    /**
     * Order inputs are read once in onCreate and passed to request, so they must be assigned
     * before this activity starts. Each is URL-encoded, and the amount is encoded after
     * String.valueOf, so 6.0 is sent as "6.0".
     */
    public static String server;
    public static double amount;
    public static String code;
    public static String player;
    public static String desc;
    public static String name;
    public static String notifyUrl;
    public static String ext;
    /**
     * Order number taken from result.order_no once creation succeeds; the complete button's status
     * check sends it back.
     */
    private String orderNo;
    /**
     * Given the new order number right after the WebView is set up; it is called without a null
     * check, so it must be set beforehand.
     */
    public static OrderNoLisetener orderNoLisetener;

    /**
     * Manifest meta-data values JDAppId and JDChannelId, sent as game_id and package_id on both
     * the create and the check requests.
     */
    private String game_id;
    private String package_id;

    /**
     * Receives the server-assigned order number once order creation succeeds.
     */
    public interface OrderNoLisetener {
        void getOrderNo(String orderNo);

    }

    /**
     * Receives the status-check result with an added message field; it is called directly inside
     * the NetClient callback, not through mHander.
     */
    public static PayResultListener sdkListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationHelper.setOrientation(this);
        // The layout is looked up by name at runtime and must contain views with the ids wv_pay
        // and tv_complete, which initView finds.
        setContentView(ResourceUtils.getLayoutId(this, "jd_paywebview_dialog"));

        game_id = AppConfig.getMetaData(this, "JDAppId");
        package_id = AppConfig.getMetaData(this, "JDChannelId");
        // Views are only wired up after the order is created, so until then only the layout and
        // the progress dialog show.
        request(server, amount, code, player, desc, name, notifyUrl, ext);
    }

    private void request(String server, double amount, String code, String player, String desc, String name, String notifyUrl, String
            ext) {
        // Token saved under the "token" key; like every other parameter it goes through
        // URLEncoder, which needs a non-null value.
        access_token = PrefStore.get(this).getString("token");
        LogUtils.logInfo(WebViewDialog.class, "access_token:" + (access_token != null ? "***" : "null"));

        LogUtils.logInfo(WebViewDialog.class, "access_token:" + (access_token != null ? "***" : "null"));
        // Stays empty if encoding throws, and then no dialog is shown and no request is sent,
        // since both come after the URL is built.
        String requestUrl = "";
        try {
            requestUrl = "https://api.game-sdk.example/index.php?r=order/orderCreate&Server=" + URLEncoder.encode(server, "utf-8") + "&Amount=" +
                    URLEncoder
                    .encode(String
                            .valueOf(amount), "utf-8") + "&Code=" + URLEncoder.encode(code, "utf-8") + "&Player=" + URLEncoder
                    .encode(player, "utf-8") + "&Description=" +
                    URLEncoder.encode
                            (desc, "utf-8") + "&" + "NotifyUrl=" + URLEncoder.encode(notifyUrl, "utf-8") + "&Name=" + URLEncoder
                    .encode(name, "utf-8") + "&" + "access_token=" + URLEncoder.encode(access_token, "utf-8") +
                    "&game_id=" +
                    URLEncoder.encode(game_id, "utf-8") + "&" + "package_id=" + URLEncoder.encode(package_id, "utf-8") +
                    "&EXT=" +
                    URLEncoder.encode(ext, "utf-8");
            // 3000 * 10 gives 30000, the same timeout value the status check uses; on timeout only
            // a toast is shown here.
            final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(this, 3000 * 10,
                    new
                            CoolProgressBarDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(CoolProgressBarDialog dialog) {
                                    ToastUtils.show(WebViewDialog.this, "连接超时,请检查下网络!");
                                }
                            });
            // Before the URL is logged, the token is masked by replacing everything from
            // access_token= up to the next ampersand.
            LogUtils.logInfo(WebViewDialog.class, "requestUrl：" + requestUrl.replaceAll("access_token=[^&]*", "access_token=***"));
            progressDialog.show();
            NetClient.get(requestUrl, new NetClient.ResponseCallback() {


                @Override
                public void onResponse(String response) {
                    try {
                        final JSONObject object = new JSONObject(response);
                        LogUtils.logInfo(WebViewDialog.class, "startUpJsonObject：" + object.toString());
                        // Code 1 means the order was created. Any other code, or a reply that is
                        // not JSON, goes to LoginErrorHandler along with the progress dialog, the
                        // handler and this activity.
                        if (object.getInt("code") == 1) {
                            // The fields and views are touched on the main thread. If
                            // result.order_no or result.session is missing, LoginErrorHandler is
                            // called with an empty object instead.
                            mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        orderNo = object.getJSONObject("result").getString("order_no");
                                        session = object.getJSONObject("result").getString("session");
                                        progressDialog.dismiss();
                                        // initView runs before the listener call, so the payment
                                        // page is already loading when the caller learns the order
                                        // number.
                                        initView();
                                        orderNoLisetener.getOrderNo(orderNo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LoginErrorHandler.handleError(progressDialog, mHander, WebViewDialog.this, new JSONObject());
                                    }
                                }
                            });

                        } else {
                            LoginErrorHandler.handleError(progressDialog, mHander, WebViewDialog.this, object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoginErrorHandler.handleError(progressDialog, mHander, WebViewDialog.this, new JSONObject());
                    }
                }


            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Only reached after a successful order creation, so webview stays null whenever creation
        // failed, which onDestroy checks.
        webview = findViewById(ResourceUtils.getId(this, "wv_pay"));
        tvComplete = findViewById(ResourceUtils.getId(this, "tv_complete"));
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https URLs return false, so the WebView loads them itself. Any other
                // scheme is consumed and handed out through an ACTION_VIEW intent.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // For a weixin: link, the installed-package scan runs first. If the package is
                    // absent, a toast is shown and the link is dropped.
                    if (url.startsWith("weixin:")) { // 如果是微信App支付
                        boolean isWeixinAvilible = isWeixinAvilible(WebViewDialog.this);
                        if (!isWeixinAvilible) {
                            ToastUtils.show(WebViewDialog.this, "手机未安装微信");
                            return true;
                        }
                    }
                    // If no app can handle the scheme, startActivity throws, the exception is
                    // ignored, and the link is simply not followed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }


                    return true;
                }
                return false;
            }
        });

        webview.loadUrl(session);

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status check for this order, built from the fields set during request and at
                // creation.
                String url = "https://api.game-sdk.example/index.php?r=order/check&order_no=" + orderNo + "&access_token=" + access_token +
                        "&game_id="
                        + game_id + "&package_id=" + package_id;
                // Same 30000 timeout as order creation; a timeout only shows a toast and leaves
                // the activity open.
                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog
                        .createProgressDialog
                                (WebViewDialog.this, 30000, new
                                        CoolProgressBarDialog
                                                .OnTimeOutListener() {
                                            @Override
                                            public void onTimeOut(CoolProgressBarDialog dialog) {
                                                ToastUtils.show(WebViewDialog.this, "连接超时,请检查下网络!");

                                            }
                                        });

                progressDialog.show();
                NetClient.get(url, new NetClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logInfo(WebViewDialog.class, "result" + response);
                        try {
                            JSONObject jsonObjectResult = new JSONObject(response);
                            // Code 1 reports success, code 0 a cancellation and anything else a
                            // failure. Each case tells sdkListener, then dismisses the dialog,
                            // shows a toast and finishes on the main thread. For example,
                            // {"code":0} reaches the listener as {"code":0,"message":"fail"}.
                            int code = jsonObjectResult.getInt("code");
                            if (code == 1) {
                                // put replaces any message field the server sent.
                                jsonObjectResult.put("message", "success");
                                sdkListener.onResult(jsonObjectResult);

                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "充值成功！");
                                        WebViewDialog.this.finish();
                                    }
                                });


                            } else if (code == 0) {
                                jsonObjectResult.put("message", "fail");
                                sdkListener.onResult(jsonObjectResult);
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "取消支付！");
                                        WebViewDialog.this.finish();
                                    }
                                });


                            } else {
                                jsonObjectResult.put("message", "fail");
                                sdkListener.onResult(jsonObjectResult);
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.show(WebViewDialog.this, "充值失败，请联系客服！");
                                        WebViewDialog.this.finish();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // For an unparseable reply, sdkListener is never called;
                            // LoginErrorHandler gets an empty object and the dialog.
                            LoginErrorHandler.handleError(progressDialog, mHander, WebViewDialog.this, new JSONObject());
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        // webview is null when initView never ran. Detaching it from its parent first takes it out
        // of the view tree before destroy releases it.
        if (webview != null) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * 判断是否存在微信
     */

    public static boolean isWeixinAvilible(Context context) {
        // Walks every installed package (flags 0) and matches the exact package name; a null list
        // counts as not installed.
        final PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the page without running the status check, so sdkListener hears nothing in
        // that case.
        super.onBackPressed();
        this.finish();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up event is reported as not handled by this activity.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the default handling, which leads to onBackPressed; other keys
        // return false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return false;
    }
}
