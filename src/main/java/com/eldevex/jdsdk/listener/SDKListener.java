/*
 * Callback that receives an SDK operation's finished data as JSON.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface SDKListener {
    void onComplete(JSONObject data);
}
