package com.eldevex.jdsdk.login;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.DeviceIdUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoleRenamer {

    public static void reportRoleRename(Context context, String player_id, String server_id, String player_name) {
        String access_token = PrefsHelper.getInstance(context).getString("access_token");
        String device_id = DeviceIdUtils.getDeviceId(context);
        String route = "rename";

        String url = "";
        try {
            url = "http://api.game-sdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" + URLEncoder.encode(access_token, "utf-8") + "&route=" + URLEncoder
                    .encode(route, "utf-8")
                    + "&player_id=" + URLEncoder.encode(player_id, "utf-8") + "&server_id=" + URLEncoder.encode
                    (server_id, "utf-8") + "&player_name=" + URLEncoder.encode(player_name, "utf-8") + "&device_id=" +
                    URLEncoder.encode(device_id, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(RoleReporter.class, "角色改名上报结果：" + response);
            }
        });
    }

}
