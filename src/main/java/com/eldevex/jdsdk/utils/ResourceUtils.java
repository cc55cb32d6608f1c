/*
 * Looks resources up by name and type in the host app's package at run time, so the SDK's layouts
 * and ids resolve against the game's generated R. A name with no resource of that type yields 0.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so the SDK works with whatever R the game builds.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
