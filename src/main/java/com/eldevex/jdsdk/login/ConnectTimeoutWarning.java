/*
 * Shows a connection-timeout toast on the held activity when LoginFlow.quickLogin's 30-second
 * progress dialog times out; it takes no other step.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.utils.ToastUtils;

final class ConnectTimeoutWarning implements CoolProgressBarDialog.OnTimeOutListener{
    final Activity activity;

    ConnectTimeoutWarning(Activity activity) {
        this.activity = activity;
    }

    public void onTimeOut(CoolProgressBarDialog dialog) {
        ToastUtils.show(activity, "连接超时,请检查下网络!");
    }
}
