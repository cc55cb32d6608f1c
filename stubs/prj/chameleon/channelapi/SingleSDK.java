// Stand-in for the channel framework: plug-in base; defaults only log.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Log;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;

public abstract class SingleSDK {
    public UserInfo userInfo;
    public String mChannelId;
    protected IDispatcherCb mLoginCb;
    protected IAccountActionListener mAccountActionListener;

    public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);
    public abstract void logout(Activity activity, IDispatcherCb cb);
    public abstract void exit(Activity activity, IDispatcherCb cb);
    public abstract void getPlayerInfo(Activity activity, IDispatcherCb cb);

    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
        mLoginCb = cb;
        mAccountActionListener = listener;
        Log.d("login");
    }

    public void buy(Activity activity, PayParam payParam, IDispatcherCb cb) { Log.d("buy"); }
    public void uploadUserData(Activity activity, UserUploadParam param) { Log.d("uploadUserData"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult " + requestCode);
    }

    public void onStart(Activity activity) { Log.d("onStart"); }
    public void onRestart(Activity activity) { Log.d("onRestart"); }
    public void onStop(Activity activity) { Log.d("onStop"); }
    public void onPause(Activity activity) { Log.d("onPause"); }
    public void onResume(Activity activity) { Log.d("onResume"); }
    public void onDestroy(Activity activity) { Log.d("onDestroy"); }
    public void onNewIntent(Activity activity, Intent intent) { Log.d("onNewIntent"); }
}
