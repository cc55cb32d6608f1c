// Stand-in for the second analytics SDK: logs each event.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Each event here only becomes a logcat line; the tracking SDK being imitated sends events to its
 * analytics service.
 */
public class Tracking {
    public static void a(Context context, String appKey, String channelId) {
        Log.i("Tracking", "init " + appKey + " " + channelId);
    }

    public static void a(String accountId) { Log.i("Tracking", "register " + accountId); }
    public static void b(String accountId) { Log.i("Tracking", "login " + accountId); }

    public static void a(String transactionId, String paymentType, String currencyType, float amount) {
        Log.i("Tracking", "payStart " + transactionId + " " + paymentType + " " + amount + currencyType);
    }

    public static void b(String transactionId, String paymentType, String currencyType, float amount) {
        Log.i("Tracking", "payment " + transactionId + " " + paymentType + " " + amount + currencyType);
    }

    public static void b() { Log.i("Tracking", "exit"); }
}
