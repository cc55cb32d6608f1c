/*
 * Callback that receives the outcome of a payment as JSON.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

public interface PayResultListener {
    void onResult(JSONObject result);
}
