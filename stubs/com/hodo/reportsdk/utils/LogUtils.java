// Stand-in for the analytics SDK: logcat info lines.
package com.hodo.reportsdk.utils;

import android.util.Log;

public class LogUtils {
    public static void logInfo(Class<?> cls, String msg) { Log.i(cls.getSimpleName(), String.valueOf(msg)); }
}
