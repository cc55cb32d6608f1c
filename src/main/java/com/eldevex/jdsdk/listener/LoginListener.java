/*
 * Callback that receives the outcome of a log-in as JSON.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface LoginListener {
    void onLoginResult(JSONObject result);
}
