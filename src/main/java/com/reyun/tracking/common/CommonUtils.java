/*
 * Debug logging, and a check of whether the calling process or this app holds a permission.
 */
package com.reyun.tracking.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class CommonUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
