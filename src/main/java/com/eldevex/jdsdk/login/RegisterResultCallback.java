/*
 * Handles the backend's answer to a registration made with known credentials, which it holds until
 * the answer arrives on NetClient's worker thread. The raw answer is logged first. Code 1 marks
 * LoginDialog as having registered and starts the normal log-in with the same credentials and
 * progress dialog. Any other code closes the dialog and toasts the message on the Handler's
 * thread.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterResultCallback implements NetClient.ResponseCallback {
	final Activity activity;
	final String username;
	final String password;
	final String gameId;
	final String packageId;
	final LoginListener listener;
	final CoolProgressBarDialog dialog;
	final Handler handler;

	RegisterResultCallback(Activity activity, String username, String password, String gameId, String packageId, LoginListener listener, CoolProgressBarDialog dialog, Handler handler) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.gameId = gameId;
		this.packageId = packageId;
		this.listener = listener;
		this.dialog = dialog;
		this.handler = handler;
	}

	@Override
	public void onResponse(String jsonResult) {
		LogUtils.logInfo(AccountLoginReporter.class, "jsonResult：" + jsonResult);

		try {
			JSONObject obj = new JSONObject(jsonResult);
			// message is required: without it getString throws before code is read, and the answer
			// ends in LoginErrorHandler with its default text.
			final String message = obj.getString("message");
			// A missing or non-numeric code counts as 0 and takes the failure branch. For example,
			// {"message":"x"} closes the dialog and toasts x.
			if (obj.optInt("code", 0) == 1) {
				obj.put("message", "success");
				Log.d("TAG", "onRequestComplete: " + obj.toString());
				if (obj.optString("message", "").equals("success")) {
					LoginDialog.isRegist = true;
					LoginFlow.startLogin(this.activity, this.username, this.password, this.gameId, this.packageId, this.listener, this.dialog);
				}
			} else {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						ToastUtils.show(activity, message);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LoginErrorHandler.handleError(this.dialog, this.handler, this.activity, new JSONObject());
		}

	}
}
