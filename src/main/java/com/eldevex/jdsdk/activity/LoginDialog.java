/*
 * A login screen hosted in an activity, with five panels that are shown one at a time: entrance,
 * account login, registration, password recovery and customer service. Click listeners move
 * between panels by swapping visibility. The first time a panel opens, and each time after, its
 * views are looked up by name and its listeners are bound. Input is checked locally before work is
 * handed to LoginFlow or AccountLoginReporter, or before a network request whose JSON reply is
 * handled on the main thread. Stored accounts and customer-service details come from PrefStore.
 */
package com.eldevex.jdsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hodo.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.utils.CodeCountDownTimer;
import com.eldevex.jdsdk.utils.InputWatcher;
import com.eldevex.jdsdk.utils.LoginErrorHandler;
import com.eldevex.jdsdk.utils.AppConfig;
import com.eldevex.jdsdk.utils.NetClient;
import com.eldevex.jdsdk.utils.OrientationHelper;
import com.eldevex.jdsdk.utils.PrefStore;
import com.eldevex.jdsdk.utils.ResourceUtils;
import com.eldevex.jdsdk.utils.ToastUtils;
import com.eldevex.jdsdk.utils.ValidationUtils;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.listener.OnInputValidChangeListener;
import com.eldevex.jdsdk.login.AccountLoginReporter;
import com.eldevex.jdsdk.login.LoginFlow;
import com.eldevex.jdsdk.manager.AuthManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Activity {
    /**
     * Only logged here. Because it is static, its value survives across activity instances.
     */
    public static boolean isTheNew = false;
    public static boolean isLogin = false;
    public static boolean isRegist = false;
    /**
     * Read once in onCreate from manifest metadata. It is appended unencoded to every request URL
     * and passed to every login and register call.
     */
    private String game_id;
    private String package_id;
    /**
     * Panel roots that the listeners switch between with setVisibility. Each panel's child views
     * stay null until that panel's init method has run.
     */
    private View login, register, findPwd, entrance, customerService;
    private TextView tvLoginBack, tvForget, tvFindPwdBack, tvRegisterBack, tvDropDown, tvContactService, tvServiceBack, tvServiceTelPhone, tvVersionNumber;
    private Button btFind, btRegister, btAkeyRegister, btLogin, btQuick, btFindpwdCode;
    private EditText etUsername, etPassword, etRegisterUsername, etRegisterPsd,
            etRegisterPsdResult, etFindpwdPhone, etFindpwdCode;
    private ListPopupWindow listPopupWindow;
    /**
     * Saved account names loaded once in onCreate. The drop-down adapter is built from this list,
     * and item clicks index into it, so positions match.
     */
    private List<String> listUsername;
    private AuthManager loginUserAdapter;
    private View loginEntranceQuick, loginEntranceUser;
    private String aesPassword;
    /**
     * Bound to the main looper, so network callbacks can post UI work such as dismissing dialogs,
     * toasts and panel changes, whatever thread they run on.
     */
    private Handler mHander = new Handler(Looper.getMainLooper());
    private TextView tvServiceKF;
    private String customerServiceAccount;
    /**
     * Ties the CALL_PHONE permission request to its branch in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;
    /**
     * Holds the login name copied when the recovery panel opens, and matchingEt overwrites it with
     * the registration name. The recovery requests read whichever value was written last.
     */
    private String username, resultPassword, password;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static Activity Instance;
    /**
     * Static callback that the login, quick-login and register calls are given. It must be
     * assigned before those buttons are used.
     */
    public static LoginListener mLoginListener;
    private String SDKScreenOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is applied before the layout is inflated.
        OrientationHelper.setOrientation(this);
        // The layout and every view ID are looked up by resource name through ResourceUtils
        // instead of through generated R constants.
        setContentView(ResourceUtils.getLayoutId(this, "jd_login_dialog"));
        Instance = this;
        game_id = AppConfig.getMetaData(this, "JDAppId");
        package_id = AppConfig.getMetaData(this, "JDChannelId");
        // The list is read only here, so accounts saved while this screen is open do not appear in
        // the drop-down until the activity is created again.
        listUsername = PrefStore.get(LoginDialog.this).getStringList(this, "userList");
        LogUtils.logInfo(LoginDialog.class, "isTheNew：" + isTheNew);
        LogUtils.logInfo(LoginDialog.class, "isTaskRoot---" + isTaskRoot());
        // Only the entrance panel is wired at startup. The other panels are wired when they are
        // opened.
        initView(this);
    }


    private void initView(Context context) {
        entrance = findViewById(ResourceUtils.getId(context, "jd_login_entrance"));
        login = findViewById(ResourceUtils.getId(context, "jd_login"));
        register = findViewById(ResourceUtils.getId(context, "jd_regist"));
        findPwd = findViewById(ResourceUtils.getId(context, "jd_findpwd"));
        customerService = findViewById(ResourceUtils.getId(context, "jd_servie"));

        initEntranceView(context);
    }

    private void initEntranceView(Context context) {
        loginEntranceQuick = findViewById(ResourceUtils.getId(context, "jd_login_entrance_quick"));
        loginEntranceUser = findViewById(ResourceUtils.getId(context, "jd_login_entrance_user"));
        //点击弹出用户登陆界面
        loginEntranceUser.setOnClickListener(onOpenUserLogin);
        //点击快速登陆
        loginEntranceQuick.setOnClickListener(onQuickLogin);
    }

    /**
     * Runs each time the login panel is opened. It binds the views again, prefills credentials and
     * installs listeners. onOpenUserLogin makes the panel visible before calling this, which
     * etCheck relies on.
     */
    private void loginView(Context context) {
        tvLoginBack = findViewById(ResourceUtils.getId(context, "jd_login_tv_back"));
        etUsername = findViewById(ResourceUtils.getId(context, "jd_et_login_username"));
        etPassword = findViewById(ResourceUtils.getId(context, "jd_et_login_password"));
        btLogin = findViewById(ResourceUtils.getId(context, "jd_bt_login"));
        tvForget = findViewById(ResourceUtils.getId(context, "jd_tv_login_forget"));
        btQuick = findViewById(ResourceUtils.getId(context, "jd_bt_login_quick"));
        tvDropDown = findViewById(ResourceUtils.getId(context, "jd_login_drop_down"));
        tvContactService = findViewById(ResourceUtils.getId(context, "jd_tv_customerservice"));
        //检测输入框的内容
        etCheck();
        //将保存的登录过的用户显示在输入框上
        String name = PrefStore.get(context).getString("name");
        String pwd = PrefStore.get(context).getString("pwd");
        //第一行，如果保存的用户名或密码不为空，则为已注册用户，取 pref 中的用户名和密码
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(pwd)) {
            etUsername.setText(PrefStore.get(context).getString("name"));
            etPassword.setText(PrefStore.get(context).getString("pwd"));
            //第二行，如果为空，则判断是否为快速登录用户，如果是，则显示用户名和密码
        } else {
            String quickUsername = PrefStore.get(context).getString("quickUsername");
            String quickPassword = PrefStore.get(context).getString("quickPassword");
            if (!TextUtils.isEmpty(quickUsername) && !TextUtils.isEmpty(quickPassword)) {
                etUsername.setText(PrefStore.get(context).getString("quickUsername"));
                etPassword.setText(PrefStore.get(context).getString("quickPassword"));
            }
        }
        btQuick.setOnClickListener(mQuickListener);
        etUsername.setOnTouchListener(userList);
        // The prefilled password is wiped as soon as the field gains focus, so any edit starts
        // from an empty password.
        etPassword.setOnFocusChangeListener(clearPwd);
        btLogin.setOnClickListener(mOnLogin);
        tvForget.setOnClickListener(mFindPwd);
        tvContactService.setOnClickListener(onService);
        tvLoginBack.setOnClickListener(onCloseUserLogin);
    }


    /**
     * Runs each time the recovery panel opens. It takes a snapshot of the login username field at
     * that moment, and both recovery requests send that snapshot.
     */
    private void findPwdView(Context context) {
        tvFindPwdBack = findViewById(ResourceUtils.getId(context, "jd_tv_findpsd_back"));
        etFindpwdPhone = findViewById(ResourceUtils.getId(context, "jd_et_findpwd_phone"));
        etFindpwdCode = findViewById(ResourceUtils.getId(context, "jd_et_findpwd_code"));
        btFindpwdCode = findViewById(ResourceUtils.getId(context, "jd_bt_findpwd_code"));
        btFind = findViewById(ResourceUtils.getId(context, "jd_bt_find"));

        username = etUsername.getText().toString();
        tvFindPwdBack.setOnClickListener(onFindPsdBack);
        btFindpwdCode.setOnClickListener(onGetCode);
        btFind.setOnClickListener(onFind);

    }

    private void userRegistView(Context context) {
        tvRegisterBack = findViewById(ResourceUtils.getId(context, "jd_tv_register_back"));
        etRegisterUsername = findViewById(ResourceUtils.getId(context, "jd_et_register_username"));
        etRegisterPsd = findViewById(ResourceUtils.getId(context, "jd_et_register_psd"));
        etRegisterPsdResult = findViewById(ResourceUtils.getId(context, "jd_et_register_psdresult"));
        btRegister = findViewById(ResourceUtils.getId(context, "jd_bt_register"));
        btAkeyRegister = findViewById(ResourceUtils.getId(context, "jd_bt_akey_register"));
        tvRegisterBack.setOnClickListener(onRegisterBack);
        btRegister.setOnClickListener(onRegister);
        btAkeyRegister.setOnClickListener(onAkeyRegist);
    }

    /**
     * Asks the server to text a verification code for the username snapshot and the given phone. A
     * reply with code 1 starts the resend cooldown, and any other code shows the server's message.
     * The progress dialog calls its timeout listener after 30000 ms, which is 30 s.
     */
    private void getCode(String phone) {
        String url = "https://api.sdk.example/index.php?r=user/forgetsPhone" + "&username=" + encodeParam(username) + "&phone=" + encodeParam(phone) + "&game_id=" + game_id + "&package_id=" + package_id;
        final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000L, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
                ToastUtils.show(LoginDialog.this, "连接超时,请检查下网络!");
            }
        });
        progressDialog.show();
        NetClient.get(url, new NetClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                LogUtils.logInfo(LoginDialog.class, "result：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.show(LoginDialog.this, "验证码已发送，请查收！5分钟之内有效！");
                                //验证码发送成功，60秒内不能重复获取
                                new CodeCountDownTimer(LoginDialog.this, btFindpwdCode, 60000L,
                                        1000L).start();
                            }
                        });
                    } else {
                        String message = jsonObject.getString("message");
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.show(LoginDialog.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks a required field, is handed to
                    // the shared error handler with an empty object, and that handler receives the
                    // progress dialog.
                    LoginErrorHandler.handleError(progressDialog, mHander, LoginDialog.this, new JSONObject());
                }
            }
        });

    }

    /**
     * Percent-encodes user input for a query string. UTF-8 is a charset every Java platform must
     * support, so the checked exception is only rewrapped as an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills the service panel each time it opens. The account text comes from the "kf" preference,
     * and the version line comes from getVerName, which gives an empty string if the package
     * lookup fails.
     */
    private void serviceView(Context context) {
        customerServiceAccount = PrefStore.get(context).getString("kf");
        tvServiceBack = findViewById(ResourceUtils.getId(context, "jd_tv_service_back"));
        tvServiceKF = findViewById(ResourceUtils.getId(context, "jd_tv_qq"));
        tvServiceTelPhone = findViewById(ResourceUtils.getId(context, "jd_tv_service_telphone"));
        tvVersionNumber = findViewById(ResourceUtils.getId(context, "jd_version_number"));

        tvServiceKF.setText(customerServiceAccount);
        tvServiceBack.setOnClickListener(onServiceBack);
        tvServiceTelPhone.setOnClickListener(onCallPhone);
        tvServiceKF.setOnClickListener(onCpQQ);
        tvVersionNumber.setText("当前版本号：" + getVerName(context));
    }

    /**
     * 点击弹出用户登录界面
     */
    private View.OnClickListener onOpenUserLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            entrance.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            loginView(LoginDialog.this);
        }
    };
    private View.OnClickListener onCloseUserLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields are cleared before returning to the entrance, so the next time loginView
            // runs it refills them from preferences.
            etUsername.setText("");
            etPassword.setText("");
            entrance.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }
    };
    //快速登陆
    private View.OnClickListener onQuickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stored quick-login pair is passed to LoginFlow as read, with no local check.
            String username = PrefStore.get(LoginDialog.this).getString("quickUsername");
            String password = PrefStore.get(LoginDialog.this).getString("quickPassword");
            LoginFlow.quickLogin(LoginDialog.this, username, password, mHander, game_id, package_id, mLoginListener);
        }
    };
    //找回密码提交验证码逻辑
    private View.OnClickListener onFind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The phone is checked first, then the code must be non-empty. Only then is the
            // recovery request sent with the username snapshot, phone and code.
            if (!matchingGetCodeEt()) {
                String phone = etFindpwdPhone.getText().toString();
                String code = etFindpwdCode.getText().toString();
                if (code.equals("")) {
                    ToastUtils.show(LoginDialog.this, "请输入验证码");
                } else {
                    String url = "https://api.sdk.example/index.php?r=user/forgets" + "&username=" + encodeParam(username) + "&phone=" + encodeParam(phone) + "&value=" + encodeParam(code) + "&game_id=" + game_id + "&package_id=" + package_id;
                    final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000L, new CoolProgressBarDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CoolProgressBarDialog dialog) {
                            ToastUtils.show(LoginDialog.this, "连接超时,请检查下网络!");
                        }
                    });
                    progressDialog.show();
                    NetClient.get(url, new NetClient.ResponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            LogUtils.logInfo(LoginDialog.class, "result：" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // "message" is read before "code", so a reply missing "message"
                                // goes to the catch block even when code is 1.
                                String message = jsonObject.getString("message");
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    mHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtils.showLong(LoginDialog.this, "账号及新密码已发送到手机，请确保手机畅通");
                                            // On success, the screen returns to the login panel.
                                            login.setVisibility(View.VISIBLE);
                                            findPwd.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    mHander.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtils.show(LoginDialog.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoginErrorHandler.handleError(progressDialog, mHander, LoginDialog.this, new JSONObject());
                            }
                        }
                    });
                }
            }
        }
    };
    //请求发送验证码逻辑
    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The phone must pass matchingGetCodeEt, and the username snapshot from findPwdView
            // must be non-empty. Otherwise the user is told to go back and enter a username first.
            if (!matchingGetCodeEt()) {
                if (username.equals("")) {
                    ToastUtils.show(LoginDialog.this, "请返回登录窗口界面输入用户名");
                } else {
                    String phone = etFindpwdPhone.getText().toString();
                    getCode(phone);
                }
            }
        }
    };
    //显示下拉
    private View.OnTouchListener userList = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            LogUtils.logInfo(LoginDialog.class, "motionEvent：" + motionEvent.getX());
            LogUtils.logInfo(LoginDialog.class, "etUsername：" + etUsername.getWidth());
            LogUtils.logInfo(LoginDialog.class, "tvDropDown：" + tvDropDown.getWidth());
            // getWidth()-tvDropDown.getWidth() 用户名栏宽度-下箭头布局本身的长度，得到下箭头的位置
            //motionEvent.getX(); 获取点击的位置， 如果大于下箭头的位置， 则点击下箭头的位置，显示弹出的listPopupMenu。
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() >= etUsername.getWidth() - tvDropDown.getWidth()) {
                showListPopulWindow();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Builds a new adapter and a modal popup, anchored under the username field, on every call. An
     * empty account list shows a toast instead.
     */
    private void showListPopulWindow() {
        if (listUsername.size() == 0) {
            ToastUtils.show(this, "暂时没有用户，请前往注册！");
        } else {
            loginUserAdapter = new AuthManager(this, listUsername);
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(loginUserAdapter);
            listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, "jd_drop_down")));
            listPopupWindow.setOnItemClickListener(onItemClickListener);
            listPopupWindow.setAnchorView(etUsername);
            listPopupWindow.setModal(true);
            listPopupWindow.show();
        }
    }

    //点击选择listPopupWindow上的账号
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes the same list the adapter was built from, so the chosen row's
            // name is copied into the field.
            String username = listUsername.get(i);
            etUsername.setText(username);
            listPopupWindow.dismiss();
        }
    };
    //清除密码输入框里的密码
    private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            LogUtils.logInfo(LoginDialog.class, "b:" + b);
            if (b) {
                etPassword.setText("");
            }
        }
    };
    private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.VISIBLE);
            findPwd.setVisibility(View.GONE);
        }
    };


    //一键注册
    private View.OnClickListener onAkeyRegist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Account generation and its result are handled entirely by AccountLoginReporter,
            // which is given the main handler and the static listener.
            AccountLoginReporter.oneKeyRegister(LoginDialog.this, mHander, game_id, package_id, mLoginListener);
        }
    };

    //注册逻辑
    private View.OnClickListener onRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sent only when matchingEt reports no error. The raw password is passed, not the
            // confirmation.
            if (!matchingEt()) {
                AccountLoginReporter.register(LoginDialog.this, mHander, etRegisterUsername.getText().toString(), etRegisterPsd.getText().toString(),game_id, package_id,mLoginListener);
            }
        }
    };

    private View.OnClickListener onRegisterBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.VISIBLE);
            register.setVisibility(View.GONE);
        }
    };

    //复制客服Q
    private View.OnClickListener onCpQQ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("label", tvServiceKF.getText());
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            ToastUtils.show(LoginDialog.this, "已复制到粘贴板。");
        }
    };

    //拨打客服电话
    private View.OnClickListener onCallPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The call is placed immediately if the permission is already held. Otherwise it runs
            // later from onRequestPermissionsResult.
            requestPermission();
        }
    };

    private View.OnClickListener onServiceBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.VISIBLE);
            customerService.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener onService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.GONE);
            customerService.setVisibility(View.VISIBLE);
            serviceView(LoginDialog.this);
        }
    };
    private View.OnClickListener mFindPwd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.GONE);
            findPwd.setVisibility(View.VISIBLE);
            // Runs after the panel swap, so findPwdView reads the login username as it was when
            // the link was clicked.
            findPwdView(LoginDialog.this);
        }
    };
    private View.OnClickListener mOnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();
            // matchingLoginEt returns true on error, so LoginFlow.login runs only when every rule
            // passes.
            if (!matchingLoginEt(username, password)) {
                    LoginFlow.login(LoginDialog.this, mLoginListener, username, password, game_id, package_id);
            }
        }
    };
    private View.OnClickListener mQuickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the registration panel from the login panel.
            login.setVisibility(View.GONE);
            register.setVisibility(View.VISIBLE);
            userRegistView(LoginDialog.this);
        }
    };


    /**
     * The watcher is installed only while the login panel is visible. The validity callback is
     * registered through a static method on InputWatcher, not on the builder instance.
     */
    private void etCheck() {
        //登录界面登录按钮点击事件
        if (login.getVisibility() == View.VISIBLE) {
            //按钮改变背景逻辑事件
            new InputWatcher.InputWatcherBuilder(btLogin).addEditTexts(etUsername, etPassword);
            InputWatcher.setOnInputValidChangeListener(new OnInputValidChangeListener() {
                @Override
                public void onInputValidChange(boolean isValid) {
                    // A valid state enables the login button and gives it the active background.
                    // An invalid state disables it and restores the inactive background.
                    if (isValid) {
                        btLogin.setEnabled(true);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_true"));
                    } else {
                        btLogin.setEnabled(false);
                        btLogin.setBackgroundResource(ResourceUtils.getDrawableId(LoginDialog.this, "jd_bt_login"));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(LoginDialog.class, "onDestroy");
    }

    /**
     * Returns true when something is wrong, and shows a toast for the first rule that fails, in
     * order: name length 6–15, password length 6–30, confirmation present and equal, name
     * different from password, then the character checks. For example, "abc12" fails at "shorter
     * than 6". It also stores the three inputs into the shared fields.
     */
    private boolean matchingEt() {
        boolean isError = true;
        username = etRegisterUsername.getText().toString();
        password = etRegisterPsd.getText().toString();
        resultPassword = etRegisterPsdResult.getText().toString();
        if (username.length() == 0) {
            ToastUtils.show(this, "请输入账号！");
        } else if (username.length() < 6) {
            ToastUtils.show(this, "账号不能小于6位！");
        } else if (username.length() > 15) {
            ToastUtils.show(this, "账号不能大于15位！");
        } else if (password.length() == 0) {
            ToastUtils.show(this, "请输入密码！");
        } else if (password.length() < 6) {
            ToastUtils.show(this, "密码不能小于6位！");
        } else if (password.length() > 30) {
            ToastUtils.show(this, "密码不能大于30位！");
        } else if (resultPassword.length() == 0) {
            ToastUtils.show(this, "请输入确认密码！");
        } else if (!password.equals(resultPassword)) {
            ToastUtils.show(this, "密码和确认密码不相同！");
        } else if (password.equals(username)) {
            ToastUtils.show(this, "账号和密码不能相同！");
        } else if (!ValidationUtils.isValidUsername(username)) {
            ToastUtils.show(this, "账号只能输入字母和数字！");
        } else if (!ValidationUtils.isValidPassword(password)) {
            ToastUtils.show(this, "密码只能输入字母和数字！");
        } else {
            isError = false;
        }
        return isError;
    }

    /**
     * The same rule chain as matchingEt without the confirmation step, applied to values passed in
     * rather than read from the register fields. It returns true on error.
     */
    private boolean matchingLoginEt(String username, String password) {
        boolean isError = true;
        if (username.length() == 0) {
            ToastUtils.show(this, "请输入账号！");
        } else if (username.length() < 6) {
            ToastUtils.show(this, "账号不能小于6位！");
        } else if (username.length() > 15) {
            ToastUtils.show(this, "账号不能大于15位！");
        } else if (password.length() == 0) {
            ToastUtils.show(this, "请输入密码！");
        } else if (password.length() < 6) {
            ToastUtils.show(this, "密码不能小于6位！");
        } else if (password.length() > 30) {
            ToastUtils.show(this, "密码不能大于30位！");
        } else if (password.equals(username)) {
            ToastUtils.show(this, "账号和密码不能相同！");
        } else if (!ValidationUtils.isValidUsername(username)) {
            ToastUtils.show(this, "账号只能输入字母和数字！");
        } else if (!ValidationUtils.isValidPassword(password)) {
            ToastUtils.show(this, "密码只能输入字母和数字！");
        } else {
            isError = false;
        }
        return isError;
    }

    /**
     * 请求打电话权限
     */
    private void requestPermission() {
        // 判断Android版本是否大于等于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist from API 23. On older versions, CALL_PHONE is granted at
            // install time, so the call is placed directly.
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }

    }

    /**
     * 请求打电话权限结果回调
     *
     * @param requestCode  请求编码
     * @param permissions  Manifest.permission.CALL_PHONE
     * @param grantResults 结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // An empty result array means the request was interrupted, so it is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //拨打电话
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // The number is taken from the service panel's phone text view, which serviceView has
        // already bound because this path is reached only from that panel.
        String number = tvServiceTelPhone.getText().toString();
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }


    //检测验证码输入框的内容
    private boolean matchingGetCodeEt() {
        // Returns true and shows a toast when the phone is empty or fails
        // ValidationUtils.isValidPhone. Returns false when it passes.
        boolean isError = true;
        String phone = etFindpwdPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.show(this, "请输入手机号！");
        } else if (!ValidationUtils.isValidPhone(phone)) {
            ToastUtils.show(this, "手机格式有误！");
        } else {
            isError = false;
        }
        return isError;
    }

    /**
     * @return 当前应用的版本名称
     */
    public static String getVerName(Context context) {
        // Stays empty if this package's info cannot be found.
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
    //禁用返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's own key-up handling, where a
        // tracked back press is completed. As a result, pressing back does not close this screen.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the superclass on key-down. All other keys are reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Lifecycle overrides here and below only log the transition.
        super.onStop();
        LogUtils.logInfo(LoginDialog.class, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(LoginDialog.class, "onPause");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logInfo(LoginDialog.class, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo(LoginDialog.class, "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.logInfo(LoginDialog.class, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logInfo(LoginDialog.class, "onStart");
    }

}
