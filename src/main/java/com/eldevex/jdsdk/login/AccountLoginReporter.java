/*
 * Starts account registration and reports account logins to the backend. Both register paths show
 * a progress dialog with a timeout listener, then send a GET request whose callback gets the
 * activity, listener, dialog and handler to carry the flow on. The one-key path first obtains an
 * account from the backend. reportLogin is a standalone report whose reply is only logged.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountLoginReporter {

	public interface Callback {
		void onCredentials(String username, String password);
	}

	/**
	 * Builds the one-key URL. gameId and packageId are appended as given, without encoding.
	 */
	static String oneKeyUrl(String gameId, String packageId) {
		return "https://api.gamesdk.example/index.php?r=user/onekey&game_id=" + gameId + "&package_id=" + packageId;
	}

	// One-key register: the backend gives an account, which is registered and logged in (OneKeyRegisterCallback).
	public static void oneKeyRegister(Activity activity, Handler handler, String gameId, String packageId, LoginListener listener) {
		// The dialog is created with the 30000L value and a RegisterTimeoutListener, and it is
		// shown before the request is sent. The same dialog object is passed down the callback
		// chain.
		CoolProgressBarDialog dialog = CoolProgressBarDialog.createProgressDialog(activity, 30000L, new RegisterTimeoutListener(activity));
		dialog.show();
		NetClient.get(oneKeyUrl(gameId, packageId), new OneKeyAccountCallback(new OneKeyRegisterCallback(gameId, packageId, activity, listener, dialog, handler)));
	}

	// Registers the account typed in, then logs it in (RegisterResultCallback).
	public static void register(Activity activity, Handler handler, String username, String password, String gameId, String packageId, LoginListener listener) {
		CoolProgressBarDialog dialog = CoolProgressBarDialog.createProgressDialog(activity, 30000L, new RegisterTimeoutListener(activity));
		dialog.show();
		// Username and password go through LoginFlow.encode. gameId, packageId, the IDFA and the
		// identifier are concatenated unchanged.
		String registerUrl = "https://api.gamesdk.example/index.php?r=user/register&username=" + LoginFlow.encode(username) + "&password=" + LoginFlow.encode(password) + "&game_id=" + gameId + "&package_id=" + packageId + "&idfa=" + IdentityUtils.getIdfa(activity) + "&identif=" + IdentityUtils.getIdentifier();
		NetClient.get(registerUrl, new RegisterResultCallback(activity, username, password, gameId, packageId, listener, dialog, handler));
	}

	public static void reportLogin(Context ctx, final String playerId, final String serverId) {
		String token = PrefStore.get(ctx).getString("access_token");
		String deviceId = IdentityUtils.getIdfa(ctx);
		String url = "";
		try {
			// Uses the same action and parameters as the role login report. Here the token comes
			// from "access_token" and is sent with route login.
			url = "https://api.gamesdk.example/index.php"
					+ "?r=pay/upGradeGameUserRoles&access_token="
					+ URLEncoder.encode(token, "utf-8")
					+ "&route="
					+ URLEncoder.encode("login", "utf-8")
					+ "&player_id="
					+ URLEncoder.encode(playerId, "utf-8")
					+ "&server_id="
					+ URLEncoder.encode(serverId, "utf-8")
					+ "&device_id="
					+ URLEncoder.encode(deviceId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, url stays empty and that string is still passed to NetClient.get.
			e.printStackTrace();
		}
		NetClient.get(url, new NetClient.ResponseCallback() {
			@Override
			public void onResponse(String result) {
				LogUtils.logInfo(AccountLoginReporter.class, "登录上报结果：" + result);
			}
		});
	}
}
