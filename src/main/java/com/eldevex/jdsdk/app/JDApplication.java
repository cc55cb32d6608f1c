/*
 * Initialises GameCenterSDK once at application start with the app_secret value read from manifest
 * meta-data.
 */
package com.eldevex.jdsdk.app;

import android.app.Application;

import com.eldevex.jdsdk.utils.AppConfig;
import com.nearme.game.sdk.GameCenterSDK;

public class JDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GameCenterSDK.init(AppConfig.getMetaData(this,"app_secret"),this);
    }
}
