/*
 * Adapts the channel interface to the JDSDK library. Each override forwards to the matching JDSDK
 * call and turns the JSON the SDK hands its listener into a numeric code, plus optional JSON, for
 * the dispatcher callback. Outcomes are decided by the string in the "message" field. login fills
 * the inherited userInfo, which uploadUserData then reads for its reports. Activity lifecycle
 * events go to the parent first and then straight to the SDK.
 */
package prj.chameleon.jingdian;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Log;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.JsonMaker;

public class JingdianChannelAPI extends SingleSDK {
    private IDispatcherCb loginCb;
    private IDispatcherCb logoutCb;

    @Override
    public void init(Activity context, boolean isDebug, final IDispatcherCb cb) {
        Log.d("jingdian init");
        // The result arrives later through the listener. Only a "message" of exactly "success"
        // reports 0; any other message, or a missing key, reports 4.
        JDSDK.init(context, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    Log.d("jingdian init onComplete, jsonObject = " + jsonObject.toString());
                    if (jsonObject.getString("message").equals("success")) {
                        Log.d("jingdian init success");
                        cb.onFinished(0, null);
                        return;
                    }
                    Log.d("jingdian init fail");
                    cb.onFinished(4, null);
                } catch (JSONException e) {
                    Log.d("jingdian init fail");
                    cb.onFinished(4, null);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void login(final Activity context, IDispatcherCb cb, IAccountActionListener accActListener) {
        Log.d("jingdian login");
        this.loginCb = cb;
        super.login(context, cb, accActListener);
        Log.d("jingdian HDSDK.Login");
        // One listener handles three messages. "success" builds userInfo from the "result" object,
        // "logout" notifies the account listener, and "fail" reports 4; any other message produces
        // no callback.
        JDSDK.Login(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    Log.d("jingdian login onComplete, jsonObject = " + jsonObject);
                    String message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        userInfo = new UserInfo();
                        // A missing user_id, username or access_token throws JSONException and
                        // reports 4. By then userInfo has already been replaced with a partly
                        // filled object.
                        userInfo.uid = jsonObject.getJSONObject("result").getString("user_id");
                        userInfo.name = jsonObject.getJSONObject("result").getString("username");
                        userInfo.sessionID = jsonObject.getJSONObject("result").getString("access_token");
                        // Besides the three user fields, the response carries the inherited
                        // channel id, false and an empty string.
                        JSONObject json = JsonMaker.makeLoginResponse(
                                userInfo.uid,
                                userInfo.name,
                                userInfo.sessionID,
                                mChannelId,
                                false,
                                "");
                        cb.onFinished(0, json);
                        Log.d("userInfo = " + userInfo);
                    }
                    // The three checks are separate ifs rather than else-if, but a message can
                    // equal only one of the literals, so at most one branch runs.
                    if (jsonObject.getString("message").equals("logout")) {
                        accActListener.onAccountLogout();
                    }
                    if (message.equals("fail")) {
                        cb.onFinished(4, null);
                    }
                } catch (JSONException e) {
                    cb.onFinished(4, null);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void logout(Activity context, final IDispatcherCb cb) {
        Log.d("jingdian logout");
        this.logoutCb = cb;
        // Registers a listener rather than logging out directly. Code 22 is sent only when the SDK
        // later reports "logout"; other messages or bad JSON send nothing.
        JDSDK.LogoutListener(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    Log.d("HDSDK.LogoutListener onComplete, data = " + jsonObject);
                    if (jsonObject.getString("message").equals("logout")) {
                        Log.d("jingdian logout.........");
                        cb.onFinished(22, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void buy(final Activity context, PayParam payParam, final IDispatcherCb cb) {
        super.buy(context, payParam, cb);
        Log.d("jingdian buy");
        // The amount is divided by 100 before it goes to the SDK, so 650 is passed as 6.5. The order
        // id and the product name are each passed twice.
        JDSDK.order(payParam.getRealPayMoney() / 100.0,
                payParam.getProductName(),
                payParam.getProductName(),
                payParam.getOrderId(),
                payParam.getNotifyUrl(),
                payParam.getServerId(),
                payParam.getRoleName(),
                payParam.getOrderId(),
                new SDKListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        try {
                            Log.d("jingdian buy onComplete, jsonObject = " + jsonObject);
                            // Any message other than "success" reports 11. A JSONException is only
                            // printed, so the caller then gets no callback.
                            if (jsonObject.getString("message").equals("success")) {
                                cb.onFinished(0, null);
                                return;
                            }
                            cb.onFinished(11, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void uploadUserData(Activity context, UserUploadParam userExtraData) {
        super.uploadUserData(context, userExtraData);
        int dataType = userExtraData.getActionType();
        // Every role data submission uses the fixed chapter value "1".
        String chapter = "1";
        // Action type 1 sends a login report and then the role data. Type 2 sends the role data
        // and then a create-role report, and type 3 sends a level-up report and then the role
        // data; other types send nothing. The reports read userInfo.uid, so they need a successful
        // login to have set userInfo.
        if(dataType == 1){
            JDSDK.LoginReport(this.userInfo.uid, userExtraData.getServerId());
            JDSDK.SubmitData( userExtraData.getRoleId(),
                    userExtraData.getRoleName(),
                    userExtraData.getRoleLevel(),
                    userExtraData.getRoleCreateTime(),
                    userExtraData.getServerId(),
                    userExtraData.getServerName(),
                    chapter
            );
        } else if(dataType == 2){//创建角色
            JDSDK.SubmitData( userExtraData.getRoleId(),
                    userExtraData.getRoleName(),
                    userExtraData.getRoleLevel(),
                    userExtraData.getRoleCreateTime(),
                    userExtraData.getServerId(),
                    userExtraData.getServerName(),
                    chapter
            );
            JDSDK.CreateRoleReport(this.userInfo.uid, userExtraData.getServerId(), userExtraData.getServerName(), userExtraData.getRoleName());
        } else if(dataType == 3){//角色升级
            // The level is turned into a string by appending an empty string, so a level of 12 is
            // sent as "12".
            JDSDK.UpGradeReport(this.userInfo.uid, userExtraData.getServerId(), userExtraData.getRoleLevel() + "");
            JDSDK.SubmitData(
                    userExtraData.getRoleId(),
                    userExtraData.getRoleName(),
                    userExtraData.getRoleLevel(),
                    userExtraData.getRoleCreateTime(),
                    userExtraData.getServerId(),
                    userExtraData.getServerName(),
                    chapter
            );
        }
    }

    @Override
    public void exit(Activity context, final IDispatcherCb cb) {
        Log.d("jingdian exit");
        // Only a "message" of "exit" produces a callback. A "bounced" value of "true" gives 26;
        // anything else gives 25 with a JSON holding msg, content 32 and an empty extra. A missing
        // key is only printed.
        JDSDK.exit(new SDKListener() {
            @Override
            public void onComplete(JSONObject json) {
                try {
                    Log.d("jingdian exit onComplete, json = " + json);
                    if (json.getString("message").equals("exit")) {
                        if (json.getString("bounced").equals("true")) {
                            cb.onFinished(26, null);
                        } else {
                            JSONObject cbJSon = new JSONObject();
                            cbJSon.put("msg", "退出游戏");
                            cbJSon.put("content", 32);
                            cbJSon.put("extra", "");
                            cb.onFinished(25, cbJSon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getPlayerInfo(Activity context, IDispatcherCb cb) {
        Log.d("jingdian getPlayerInfo");
        try {
            JSONObject cbJSonObj = new JSONObject();
            cbJSonObj.put("age", "");
            cbJSonObj.put("is_adult", "");
            cbJSonObj.put("real_name_authentication", "");
            cbJSonObj.put("mobile", "");
            cbJSonObj.put("real_name", "");
            cbJSonObj.put("id_card", "");
            Log.d("getPlayerInfo result is Constants.ErrorCode.AUTHENTICATION_UNKNOWN");
            cb.onFinished(40, cbJSonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        Log.d("jingdian onActivityResult");
        JDSDK.ActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(Activity context) {
        super.onStart(context);
        Log.d("jingdian onStart");
        JDSDK.Start();
    }

    @Override
    public void onRestart(Activity context) {
        super.onRestart(context);
        Log.d("jingdian onRestart");
        JDSDK.Restart();
    }

    @Override
    public void onStop(Activity context) {
        super.onStop(context);
        Log.d("jingdian onStop");
        JDSDK.Stop();
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
        super.onNewIntent(context, intent);
        Log.d("jingdian onNewIntent");
        JDSDK.NewInstance(intent);
    }

    @Override
    public void onPause(Activity context) {
        super.onPause(context);
        Log.d("jingdian onPause");
        JDSDK.Pause();
    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);
        Log.d("jingdian onResume");
        JDSDK.Resume();
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        Log.d("jingdian onDestroy");
        JDSDK.Destroy();
    }
}
