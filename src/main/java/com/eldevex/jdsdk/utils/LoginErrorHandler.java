/*
 * Turns a failed answer into a toast posted to the given Handler. The message is read before
 * posting and falls back to a default when the answer has none.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Shows a failed answer's message on the main thread, closing the progress dialog first.
 */
public class LoginErrorHandler {

    public static void handleError(final Dialog dialog, Handler handler, final Activity activity, JSONObject answer) {
        final String message = answer.optString("message", "请求失败");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The three-argument overload passes null here, so only the toast appears.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.show(activity, message);
            }
        });
    }

    public static void handleError(Handler handler, Activity activity, JSONObject answer) {
        handleError(null, handler, activity, answer);
    }
}
