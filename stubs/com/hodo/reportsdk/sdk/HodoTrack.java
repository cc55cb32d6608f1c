// Stand-in for the analytics SDK: logs reports; a payment counts once per id.
package com.hodo.reportsdk.sdk;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports here only go to logcat, while the analytics SDK being imitated sends them to its
 * reporting service.
 */
public class HodoTrack {
    private static final Set<String> paid = new HashSet<>();

    public static void initReport(Context context, String appKey, String channelId) {
        LogUtils.logInfo(HodoTrack.class, "init " + appKey + " " + channelId);
    }

    public static void resgisterReport(Context context) { LogUtils.logInfo(HodoTrack.class, "register"); }
    public static void loginReport(Context context) { LogUtils.logInfo(HodoTrack.class, "login"); }

    public static void startpayReport(Context context, String price, String payType, String gameUserId) {
        LogUtils.logInfo(HodoTrack.class, "startpay " + price + " " + payType + " " + gameUserId);
    }

    public static synchronized boolean paymentReport(Context context, String amount, String transactionId,
                                                     String gameUserId) {
        boolean first = paid.add(transactionId);
        LogUtils.logInfo(HodoTrack.class, "payment " + amount + " " + transactionId + " " + gameUserId
                + (first ? "" : " repeat"));
        return first;
    }
}
