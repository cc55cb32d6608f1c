/*
 * Reads and writes string values in a named private preferences file, opened afresh on every call.
 * Writes use apply.
 */
package com.reyun.tracking.device;

import android.content.Context;

/**
 * Text values kept in named preference files.
 */
public class SharedPrefs {

    /**
     * @return the kept value, or "_default_" for a key never kept
     */
    public static String get(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "_default_");
    }

    public static void put(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
