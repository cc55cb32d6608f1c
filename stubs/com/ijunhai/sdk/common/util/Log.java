// Stand-in for the channel framework: its debug logger.
package com.ijunhai.sdk.common.util;

public class Log {
    public static void d(String msg) { android.util.Log.d("ChannelAPI", String.valueOf(msg)); }
}
