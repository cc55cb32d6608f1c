package com.eldevex.jdsdk.login;

import com.eldevex.jdsdk.utils.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountLoginReporter$6 implements NetClient.ResponseCallback {
	final AccountLoginReporter.Callback callback;

	AccountLoginReporter$6(AccountLoginReporter.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject credentials = json.getJSONObject("result");
			String username = credentials.getString("username");
			String password = credentials.getString("password");
			this.callback.onCredentials(username, password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
