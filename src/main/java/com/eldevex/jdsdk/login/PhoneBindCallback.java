/*
 * Handles the reply to LoginFlow.finishLogin's phone lookup. A code of 1 with an empty phone
 * string posts a task to the main handler that opens BandPhoneActivity from the held activity. A
 * non-empty phone leads to no action. Any other code goes to the form of
 * LoginErrorHandler.handleError that takes no dialog, and a reply that fails to parse is only
 * printed.
 */
package com.eldevex.jdsdk.login;

import android.app.Activity;
import android.content.Intent;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

final class PhoneBindCallback implements NetClient.ResponseCallback {
    final Activity activity;

    PhoneBindCallback(Activity activity) {
        this.activity = activity;
    }

    public void onResponse(String result) {
        LogUtils.logInfo(LoginFlow.class, "jsonResult："+result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getInt("code")==1) {
                // Throws if "result" or "phone" is missing, and that case is handled by the catch,
                // which only prints.
                String phone = jsonObject.getJSONObject("result").getString("phone");
                if(phone.equals("")) {
                    // Starting an activity is posted to the main handler rather than done in this
                    // callback.
                    LoginFlow.getHandler().post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(activity, BandPhoneActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
            }else{
                LoginErrorHandler.handleError(LoginFlow.getHandler(),activity,jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
