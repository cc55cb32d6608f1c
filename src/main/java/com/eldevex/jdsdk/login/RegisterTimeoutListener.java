/*
 * Toasts a connection time-out message when a registration's progress dialog runs out of time. By
 * then the dialog has already closed itself.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.utils.ToastUtils;

final class RegisterTimeoutListener implements CoolProgressBarDialog.OnTimeOutListener {
	final Activity activity;

	RegisterTimeoutListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeOut(CoolProgressBarDialog dialog) {
		ToastUtils.show(this.activity, "连接超时,请检查下网络!");
	}
}
