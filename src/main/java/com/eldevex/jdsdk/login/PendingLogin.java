/*
 * Holds, in final fields, what a log-in in progress needs to finish: the channel, the Activity,
 * the credentials, the progress dialog to close and the listener to answer.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;

import com.eldevex.jdsdk.listener.LoginListener;

/**
 * A log-in under way: what its success tasks need to finish it.
 */
class PendingLogin {
    final String channelId;
    final Activity activity;
    final String userName;
    final String password;
    final Dialog dialog;
    final LoginListener listener;

    PendingLogin(String channelId, Activity activity, String userName, String password, Dialog dialog, LoginListener listener) {
        this.channelId = channelId;
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.dialog = dialog;
        this.listener = listener;
    }
}
