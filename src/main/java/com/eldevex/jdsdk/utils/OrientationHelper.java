/*
 * Locks an Activity to the orientation its configuration reports now. Anything other than
 * portrait, undefined included, becomes landscape.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Keeps the SDK's screens in the orientation the game is shown in.
 */
public class OrientationHelper {

    public static void setOrientation(Activity activity) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
