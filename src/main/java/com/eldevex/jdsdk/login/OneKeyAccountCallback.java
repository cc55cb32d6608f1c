/*
 * Parses an answer of the form {"result":{"username":…,"password":…}} and hands both values to the
 * wrapped callback, on the thread that delivered the answer. An answer missing any of these fields
 * is only printed, and the callback is not called.
 */
package com.eldevex.jdsdk.login;

import com.eldevex.jdsdk.utils.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

final class OneKeyAccountCallback implements NetClient.ResponseCallback {
	final AccountLoginReporter.Callback callback;

	OneKeyAccountCallback(AccountLoginReporter.Callback callback) {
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
