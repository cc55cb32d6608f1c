package com.eldevex.jdsdk.login;

import android.app.Activity;

import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.utils.ToastUtils;

final class AccountLoginReporter$3 implements CoolProgressBarDialog.OnTimeOutListener {
	final Activity activity;

	AccountLoginReporter$3(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeOut(CoolProgressBarDialog dialog) {
		ToastUtils.show(this.activity, "连接超时,请检查下网络!");
	}
}
