/*
 * Logs an account in without the log-in screen, for tests that need a logged-in session.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.app.Dialog;

import com.eldevex.jdsdk.login.LoginFlow;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.IOException;
import java.net.URL;

import org.robolectric.Robolectric;

/**
 * Registers an account with the backend stand-in and logs it in through the SDK's own log-in,
 * which keeps its token.
 */
public final class OwnLogin {

    public static Activity logIn(String username, String password) throws IOException {
        // The register request goes straight to the backend, not through the SDK, and the username
        // and password are not encoded.
        new URL("https://api.gamesdk.example/index.php?r=user/register&username=" + username + "&password=" + password)
                .openStream().close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFlow.startQuickLogin(activity, username, password, "1001", "2001", r -> { }, new Dialog(activity));
        // The end is marked by the token in PrefStore, not by the listener: getString returns ""
        // until a token is stored.
        Await.until(() -> !PrefStore.get(activity).getString("token").isEmpty());
        return activity;
    }
}
