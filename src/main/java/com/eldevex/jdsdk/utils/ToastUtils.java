/*
 * Thin wrappers that build a toast and show it at once, short or long.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; callers are on the main thread.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
