/*
 * Reports a newly created role. It reads the token stored under "token" and the device IDFA, then
 * sends a GET to the upGradeGameUserRoles action with route create, the player and server ids, and
 * their names. The reply is only written to the log, and nothing is returned to the caller.
 */
package com.eldevex.jdsdk.role;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoleCreateReporter {

    /**
     *
     * @param ctx
     * @param playerId   角色id
     * @param serverId      服务器id
     * @param serverName  服务器名字
     * @param playerName 角色名字
     */
    public static void reportCreate(Context ctx, final String playerId, final String serverId,
                                    final String serverName, final String playerName) {
        String token = PrefStore.get(ctx).getString("token");
        String deviceId = IdentityUtils.getIdfa(ctx);
        String url = "";
        try {
            // Names are form-encoded as UTF-8, so a server name "S 1" is sent as "S+1" and
            // non-ASCII role names become %-escaped bytes. Any null argument makes URLEncoder
            // throw before a request is sent.
            url = "https://api.gamesdk.example/index.php"
                    + "?r=pay/upGradeGameUserRoles&access_token="
                    + URLEncoder.encode(token, "utf-8")
                    + "&route="
                    + URLEncoder.encode("create", "utf-8")
                    + "&player_id="
                    + URLEncoder.encode(playerId, "utf-8")
                    + "&server_id="
                    + URLEncoder.encode(serverId, "utf-8")
                    + "&server_name="
                    + URLEncoder.encode(serverName, "utf-8")
                    + "&player_name="
                    + URLEncoder.encode(playerName, "utf-8")
                    + "&device_id="
                    + URLEncoder.encode(deviceId, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, url stays empty and is still sent.
            e.printStackTrace();
        }

        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String Result) {
                LogUtils.logInfo(RoleCreateReporter.class, "创建角色上报结果：" + Result);
            }
        });
    }
}
