/*
 * Robolectric tests of the WebViewDialog payment screen against an in-process SdkBackend. setUp
 * starts the backend and fills the screen's static order fields and two listeners, which record
 * the created order number and the final pay result in AtomicReferences; tearDown stops the
 * backend. A test logs in through OwnLogin, builds the activity, which creates an order and loads
 * its page into the wv_pay WebView, then clicks tv_complete to have the order checked and reported
 * before the screen finishes. The stale-token test skips login to show that without a valid token
 * nothing is created or loaded.
 */
package com.eldevex.jdsdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.SdkBackend;
import com.eldevex.jdsdk.Await;
import com.eldevex.jdsdk.OwnLogin;
import com.eldevex.jdsdk.R;
import com.eldevex.jdsdk.utils.PrefStore;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {
    private SdkBackend backend;
    /**
     * The listeners write into these holders. AtomicReference makes a write visible to Await.until
     * whatever thread the listener runs on, and null means no callback has come yet.
     */
    private final AtomicReference<String> orderNo = new AtomicReference<>();
    private final AtomicReference<JSONObject> payResult = new AtomicReference<>();

    @Before
    public void setUp() {
        backend = SdkBackend.start();
        // The screen builds its order from these statics, so they must be set before the activity
        // is built; amount 6 comes back on the order page as "amount 6.0".
        WebViewDialog.server = "s1";
        WebViewDialog.amount = 6;
        WebViewDialog.code = "game-order-1";
        WebViewDialog.player = "p1";
        WebViewDialog.desc = "60 gems";
        WebViewDialog.name = "gems";
        WebViewDialog.notifyUrl = "http://game.example/notify";
        WebViewDialog.ext = "x";
        // orderNoLisetener receives the backend order number once the order exists; sdkListener
        // receives the JSON pay result sent when the screen closes.
        WebViewDialog.orderNoLisetener = orderNo::set;
        WebViewDialog.sdkListener = payResult::set;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void logIn() throws Exception {
        OwnLogin.logIn("payer", "secret1");
    }

    /**
     * The screen creates its order asynchronously, so this waits for the order number before a
     * test reads the WebView or the backend.
     */
    private WebViewDialog openScreen() throws Exception {
        logIn();
        WebViewDialog screen = Robolectric.buildActivity(WebViewDialog.class).setup().get();
        Await.until(() -> orderNo.get() != null);
        return screen;
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.wv_pay);
    }

    @Test
    public void opensOrderPageAndReportsPaidOrder() throws Exception {
        WebViewDialog screen = openScreen();
        String no = orderNo.get();
        // The number reported to the game is the one the backend filed under the game's code, and
        // the loaded URL is the session link the backend returns for that order.
        assertEquals(no, backend.orderNoFor("game-order-1"));
        String page = shadowOf(webView(screen)).getLastLoadedUrl();
        assertEquals("https://api.game-sdk.example/index.php?r=order/page&order_no=" + no, page);
        // Fetches the page through the JVM's HTTPS stack, which the backend has pointed at itself;
        // the "\\A" delimiter reads the whole body as one token.
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("amount 6.0"));
        }

        // The order is marked paid before the click so the order check succeeds, and the result
        // then carries message "success" and the order number.
        backend.markPaid(no);
        screen.findViewById(R.id.tv_complete).performClick();
        Await.until(screen::isFinishing);
        assertEquals("success", payResult.get().getString("message"));
        assertEquals(no, payResult.get().getJSONObject("result").getString("order_no"));
    }

    @Test
    public void completeWhileUnpaidFailsAndCloses() throws Exception {
        WebViewDialog screen = openScreen();
        // Without markPaid, the backend's order check fails with code 0; this reaches the listener
        // as message "fail" with code 0, and the screen still finishes.
        screen.findViewById(R.id.tv_complete).performClick();
        Await.until(screen::isFinishing);
        assertEquals("fail", payResult.get().getString("message"));
        assertEquals(0, payResult.get().getInt("code"));
    }

    @Test
    public void staleTokenCreatesNoOrder() {
        // The backend never issued this token, so it rejects the order call with its expired-login
        // message. The screen shows that message as a toast, and no order number, backend order or
        // page load follows.
        PrefStore.get(RuntimeEnvironment.getApplication()).put("token", "stale");
        WebViewDialog screen = Robolectric.buildActivity(WebViewDialog.class).setup().get();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertNull(orderNo.get());
        assertNull(backend.orderNoFor("game-order-1"));
        assertNull(shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void appLinksLeaveTheWebView() throws Exception {
        WebViewDialog screen = openScreen();
        WebView view = webView(screen);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // false means the WebView loads ordinary https links itself; true means the screen handled
        // the link outside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://pay.example/h5"));
        // With no WeChat package installed, the weixin link is consumed, a toast is shown and no
        // activity is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?id=1"));
        assertEquals("手机未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The alipays link goes out as an ACTION_VIEW intent with the link as its data, even
        // though no Alipay package is installed.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?id=2"));
        Intent alipay = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startapp?id=2", alipay.getDataString());

        // Once a package named com.tencent.mm is installed, the same weixin link starts an
        // activity as well.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(screen.getPackageManager()).installPackage(weChat);
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?id=1"));
        assertEquals("weixin://wap/pay?id=1", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
