/*
 * Supplies the two device ids that registration requests send to the backend.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies the device to the backend.
 */
public class IdentityUtils {

    /**
     * @return the device's ANDROID_ID, or an id made once and kept when the device gives none
     */
    public static String getIdfa(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            PrefStore store = PrefStore.get(context);
            id = store.getString("device_id");
            if (TextUtils.isEmpty(id)) {
                // A random UUID with its dashes removed, 32 hex characters. It is stored under
                // device_id, so later calls return the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                store.put("device_id", id);
            }
        }
        return id;
    }

    /**
     * @return an id of the hardware model and build, the same for every app on the device
     */
    public static String getIdentifier() {
        // A name-based UUID from the manufacturer, model and build fingerprint, so it changes only
        // when those do. The bytes use the platform's default charset.
        return UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
    }
}
