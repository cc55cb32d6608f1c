/*
 * Reads one meta-data entry of the running package from its manifest and returns it as text.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class AppConfig {

    /**
     * @return the value of the meta-data entry as text, or null when the manifest has none
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // a numeric android:value is stored as a number, so read it untyped
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // This path is reached only when the package's own name is not found, and the caller
            // gets null.
            e.printStackTrace();
            return null;
        }
    }
}
