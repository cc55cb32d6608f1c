/*
 * Registers a guest account and logs it in. On code 1 it keeps the new credentials under
 * quickUsername and quickPassword in PrefStore, marks LoginDialog as having registered, and starts
 * the quick log-in with the same dialog. Other codes dismiss the dialog and toast the backend's
 * message on the Handler's thread. A malformed answer goes to LoginErrorHandler with its default
 * message.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.listener.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

final class QuickRegisterCallback implements AccountLoginReporter.Callback {
	final String gameId;
	final String packageId;
	final Activity activity;
	final LoginListener listener;
	final Dialog dialog;
	final Handler handler;

	QuickRegisterCallback(String gameId, String packageId, Activity activity, LoginListener listener, Dialog dialog, Handler handler) {
		this.gameId = gameId;
		this.packageId = packageId;
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
		this.handler = handler;
	}

	@Override
	public void onCredentials(final String username, final String password) {
		// The request is built the same way as the one-key path: only the username and password
		// are encoded.
		String registerUrl = "https://api.gamesdk.example/index.php?r=user/register&username=" + LoginFlow.encode(username) + "&password=" + LoginFlow.encode(password) + "&game_id=" + this.gameId + "&package_id=" + this.packageId + "&idfa=" + IdentityUtils.getIdfa(this.activity) + "&identif=" + IdentityUtils.getIdentifier();
		NetClient.get(registerUrl, new NetClient.ResponseCallback() {
			@Override
			public void onResponse(String jsonResult) {
				try {
					JSONObject obj = new JSONObject(jsonResult);
					final String message = obj.getString("message");
					if (obj.getInt("code") == 1) {
						obj.put("message", "success");
						if (obj.getString("message").equals("success")) {
							// The credentials are stored before the log-in starts, so they stay
							// kept even if that log-in fails. The guest test expects a later guest
							// entrance to log in under this same name.
							PrefStore.get(activity).put("quickUsername", username);
							PrefStore.get(activity).put("quickPassword", password);
							LoginDialog.isRegist = true;
							LoginFlow.startQuickLogin(activity, username, password, gameId, packageId, listener, dialog);
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								ToastUtils.show(activity, message);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoginErrorHandler.handleError(dialog, handler, activity, new JSONObject());
				}

			}
		});
	}
}
