/*
 * Reports an account level-up. It reads the stored access token and the device IDFA, builds a GET
 * URL for the upGradeGameUserRoles action with route levelup, and sends it. The reply is only
 * logged.
 */
package com.eldevex.jdsdk.login;

import android.content.Context;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.IdentityUtils;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountLevelUpReporter {
	
	/**
	 * 角色升级上报
	 * @param ctx
	 * @param playerId  角色id
	 * @param serverId		服务器id
	 * @param playerLevel		角色等级
	 */
	public static void reportLevelUp(Context ctx, final String playerId, final String serverId, String playerLevel) {
		String token = PrefStore.get(ctx).getString("access_token");
		String deviceId = IdentityUtils.getIdfa(ctx);
		String url = "";
		try {
			// Form encoding turns a level of "Lv 10" into "Lv+10" and an '&' into "%26", so no
			// value can split the query. A null argument makes URLEncoder throw
			// NullPointerException.
			url = "https://api.gamesdk.example/index.php" 
					+ "?r=pay/upGradeGameUserRoles&access_token=" 
					+ URLEncoder.encode(token, "utf-8")
					+ "&route=" 
					+ URLEncoder.encode("levelup", "utf-8")
					+ "&player_id=" 
					+ URLEncoder.encode(playerId, "utf-8") 
					+ "&server_id=" 
					+ URLEncoder.encode(serverId, "utf-8")
					+ "&player_level="
					+ URLEncoder.encode(playerLevel, "utf-8")
					+ "&device_id="
					+ URLEncoder.encode(deviceId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, url stays empty and the empty string is still sent.
			e.printStackTrace();
		}
		NetClient.get(url, new NetClient.ResponseCallback() {
			@Override
			public void onResponse(String result) {
				LogUtils.logInfo(LoginFlow.class, "角色升级上报结果：" + result);
				
			}
		});
	}
	
}
