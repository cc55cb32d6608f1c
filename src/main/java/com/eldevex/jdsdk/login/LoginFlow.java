package com.eldevex.jdsdk.login;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.DeviceIdUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginFlow {

    // Reports a newly created game role to the server.
    public static void reportCreateRole(final Context context, String player_id, String server_id, String server_name, String player_name) {
        final PrefsHelper cache = PrefsHelper.get(context);

        final String accessToken = cache.getString("access_token");
        final String device_id = DeviceIdUtils.getDeviceId(context);
        String userInfo = "";

        try {
            userInfo = "http://api.sdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&route=" + URLEncoder.encode("create", "utf-8")
                    + "&player_id=" + URLEncoder.encode(player_id, "utf-8")
                    + "&server_id=" + URLEncoder.encode(server_id, "utf-8")
                    + "&server_name=" + URLEncoder.encode(server_name, "utf-8")
                    + "&player_name=" + URLEncoder.encode(player_name, "utf-8")
                    + "&device_id=" + URLEncoder.encode(device_id, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.get(userInfo, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.logInfo(LoginFlow.class, "创建角色上报结果："+result);
            }
        });
    }
}
