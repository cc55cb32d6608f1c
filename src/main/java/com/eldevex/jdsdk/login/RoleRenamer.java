/*
 * Reports a role rename to the server as a GET request. Its parameters are the stored token, a
 * fixed route of "rename", the player and server ids, the new name and a device id. The reply is
 * only logged, and the caller gets no result back.
 */
package com.eldevex.jdsdk.login;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RoleRenamer {

    public static void reportRoleRename(Context context, String player_id, String server_id, String player_name) {
        // Read from the "access_token" preference key. Every value is passed to URLEncoder, so
        // none of them may be null.
        String access_token = PrefStore.get(context).getString("access_token");
        String device_id = IdentityUtils.getIdfa(context);
        String route = "rename";

        String url = "";
        try {
            url = "https://api.game-sdk.example/index.php?r=pay/upGradeGameUserRoles" + "&access_token=" + URLEncoder.encode(access_token, "utf-8") + "&route=" + URLEncoder
                    .encode(route, "utf-8")
                    + "&player_id=" + URLEncoder.encode(player_id, "utf-8") + "&server_id=" + URLEncoder.encode
                    (server_id, "utf-8") + "&player_name=" + URLEncoder.encode(player_name, "utf-8") + "&device_id=" +
                    URLEncoder.encode(device_id, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e.printStackTrace();
        }

        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(RoleRenamer.class, "角色改名上报结果：" + response);
            }
        });
    }

}
