// Stand-in for the analytics SDK: string preferences in "hodo_sp".
package com.hodo.reportsdk.utils;

import android.content.Context;

public class SpUtils {
    public static void putString(Context context, String key, String value) { context.getSharedPreferences("hodo_sp", Context.MODE_PRIVATE).edit().putString(key, value).apply(); }
}
