/*
 * Reports a role login. It reads the token stored under "token" and the device IDFA, then sends a
 * GET to the upGradeGameUserRoles action with route login, the player id and the server id. The
 * reply is only logged.
 */
package com.eldevex.jdsdk.role;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoleLoginReporter {

    //角色登录上报
    public static void reportLogin(Context ctx, final String playerId, final String serverId) {
        String token = PrefStore.get(ctx).getString("token");
        String deviceId = IdentityUtils.getIdfa(ctx);
        String url = "";
        try {
            // Unlike the create and rename reports, this sends no name. An '&' in an id is sent as
            // "%26" rather than splitting the query.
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
            // If encoding fails, url stays empty and is still passed to NetClient.get.
            e.printStackTrace();
        }

        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String jsonResult) {
                LogUtils.logInfo(RoleLoginReporter.class, "登录上报结果：" + jsonResult);
            }
        });


    }

}
