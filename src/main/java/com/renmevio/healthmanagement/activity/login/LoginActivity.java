/*
 * Login screen that checks a phone number and password, posts them to a server, and on success
 * stores the returned user data and login flags before opening the main screen. onCreate starts
 * the guide screen on the very first launch, then builds the views. setListener wires the password
 * toggle, the clear button, SMS login, WeChat authorization, registration and forgot-password. A
 * login click passes validation, opens a loading dialog held in loadingDialog and calls
 * loginToNet, whose callback closes that dialog through stopProgressDialog. Back presses go
 * through a two-press exit guarded by a static flag shared by every instance.
 */
package com.renmevio.healthmanagement.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.SplashActivity;
import com.renmevio.healthmanagement.activity.guide.GuideActivity2;
import com.renmevio.healthmanagement.activity.personalcenter.Login_ForgetPasswordActivity;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.shaderutil.circle.CircularImageView;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.VerifyPhoneEmail;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends Activity {
    /**
     * 用户头像
     */
    private CircularImageView LogoImageView;
    /**
     * 用户名输入框
     */
    private EditText mUsernameEdit;
    /**
     * 删除图标
     */
    private ImageView delete;

    /**
     * 密码输入框
     */
    private EditText mPasswordEdit;
    /**
     * 显示隐藏密码
     */
    private CheckBox mSHPasswordImg;

    /**
     * 注册
     */
    private LinearLayout mRegisterLayout;
    /**
     * 忘记密码
     */
    private LinearLayout mForgetPasslayout;
    /**
     * 登录
     */
    private TextView mLoginText;


    /**
     * 短信登录
     */
    private ImageView mPhoneMsgLogin;
    /**
     * 微信登录
     */
    private ImageView mPhoneWxLogin;
    /**
     * 判断是否退出
     */
    private static Boolean isExit = false;



    /**
     * Loading dialog for the phone/password request; it is null whenever none is open, which lets
     * stopProgressDialog be called any number of times.
     */
    private Dialog loadingDialog;

    /**
     * 微信登录
     */
    public static Dialog wxloadingDialog;
    //微信接口
    private IWXAPI mWeixinAPI;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, so the guide is started on top while this screen still
        // builds its own layout underneath.
        showGuideActivity();
        super.onCreate(savedInstanceState);
        //设置状态栏的颜色
        MainUtil.setStatusBarColor(this, getResources().getColor(android.R.color.transparent));
        setContentView(R.layout.activity_login);
        // Registered with the activity manager so later code can finish this screen by class;
        // onDestroy hands it back to the same manager.
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        bindData();
        setListener();
    }

    /**
     * 显示引导动画
     */
    private void showGuideActivity() {
        // The default of false means a missing key counts as a first launch.
        boolean firstStart = PreferencesUtils.getInstance().getPreferences("first_one_open_app", false);
        if (!firstStart) {
            // 第一次使用本应用
            PreferencesUtils.getInstance().putPreferences("first_one_open_app", true);
            // The flag is written before the guide starts, so the guide appears only once even if
            // the user leaves it early.
            startActivity(new Intent(this, GuideActivity2.class));
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    private void findView() {
        LogoImageView = findViewById(R.id.image);
        mUsernameEdit = findViewById(R.id.username_edit);
        delete = findViewById(R.id.delete);

        mPasswordEdit = findViewById(R.id.password_edit);
        // The password starts masked; the checkbox listener below switches between masked and
        // plain text.
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        mSHPasswordImg = findViewById(R.id.show_hint_password_img);

        mLoginText = findViewById(R.id.login_text);


        mRegisterLayout = findViewById(R.id.register_layout);
        mForgetPasslayout = findViewById(R.id.forget_password_layout);

        mPhoneMsgLogin = findViewById(R.id.phone_msg_login);
        mPhoneWxLogin = findViewById(R.id.phone_wx_login);
    }

    private void bindData() {

    }

    private void setListener() {
        mSHPasswordImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the display mode changes,
                    // so typing continues from the end.
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                } else {
                    //否则隐藏密码
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsernameEdit.setText("");
            }
        });

        //短信登录
        mPhoneMsgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        });

        //点击登录
        mLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation stops at the first failure with a toast, in this order: empty phone,
                // bad phone format, empty password, password length.
                String phone = mUsernameEdit.getText().toString().trim();
                if ("".equals(phone)) {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.toast_empty_phone));
                    return;
                }
                if (!VerifyPhoneEmail.isMobileNO(phone)) {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.toast_wrong_phone));
                    return;
                }

                String password = mPasswordEdit.getText().toString().trim();

                if ("".equals(password)) {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.toast_empty_password));
                    return;
                }
                // Length is counted after trim: "abc12" (5 chars) is rejected, while a 6- or
                // 16-character password passes.
                if (password.length() < 6 || password.length() > 16) {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.toast_wrong_password));
                    return;
                }
                if (MainUtil.isNetworkAvailable(LoginActivity.this)) {
                    // The dialog is opened only when the network check passes; a failed check
                    // shows a toast and sends no request.
                    loadingDialog = ViewUtil.createLoadingDialog(LoginActivity.this, getResources().getString(R.string.wait));
                    loginToNet(phone, password);
                } else {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.network_available));
                }

            }
        });
        //微信登录
        mPhoneWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainUtil.isNetworkAvailable(LoginActivity.this)) {
                    // The WeChat dialog is stored in a public static field rather than
                    // loadingDialog. Here it is closed and cleared only on the not-installed path.
                    wxloadingDialog = ViewUtil.createLoadingDialog(LoginActivity.this, getResources().getString(R.string.wait));
                    if (!MyApplication.mWeixinAPI.isWXAppInstalled()) {
                        ViewUtil.Toasts(LoginActivity.this,"请先安装微信再重试");
                        stopProgressDialog();
                        if (wxloadingDialog != null) {
                            ViewUtil.closeDialog(wxloadingDialog);
                            wxloadingDialog = null;
                        }
                        return;
                    }
                    // 将应用的appId注册到微信
                    MyApplication.mWeixinAPI.registerApp("WECHAT_APP_ID_PLACEHOLDER");
                    // Builds a WeChat authorization request for the user-info scope and sends it
                    // through the SDK instance held by MyApplication.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_微信登录";
                    MyApplication.mWeixinAPI.sendReq(req);
                } else {
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.network_available));
                }

            }
        });
        //注册账号
        mRegisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        //忘记密码
        mForgetPasslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, Login_ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });



    }


    /**
     * 发送请求，联网登录
     */
    private void loginToNet(final String phone, final String password) {
        // The sign is computed over phone and the MD5 of the password before "sign" is added, so
        // the sign is not part of its own input.
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("phone", phone);
        signMap.put("password", MD5.md5(password));
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        //执行网络请求
        String login_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_login);
        RequestParams params = new RequestParams(login_url);
        // The whole signed map is sent as one JSON string in the body field "params".
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body is treated as a failure with a generic toast; any other body is
                // parsed as LoginBackInfoBean.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(LoginActivity.this, getResources().getString(R.string.public_toast1));
                    return;
                }
                LoginBackInfoBean mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                String code = mLoginBackInfoBeans.getCode();
                // Success is the string code "200". Any other code shows the server's message, and
                // onFinished still closes the dialog.
                if ("200".equals(code)) {
                    //保存用户信息
                    MyApplication app = (MyApplication) getApplication();
                    // The stored password is the MD5 hash, the same value sent in the request.
                    savePhonePersonInfo(app, mLoginBackInfoBeans, phone, MD5.md5(password));
                    stopProgressDialog();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Closes splash, guide and this login screen so that back from the main screen
                    // does not return to them.
                    AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                    AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                    AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                } else {
                    ViewUtil.Toasts(LoginActivity.this, mLoginBackInfoBeans.getMessage());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                //请求出错时执行该方法
                stopProgressDialog();
                // Only a toast is shown here; the loading dialog is closed by stopProgressDialog,
                // which onFinished also calls.
                ViewUtil.Toasts(LoginActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                //取消执行该方法
                stopProgressDialog();
            }

            // Runs after success, error or cancel. Because stopProgressDialog checks for null,
            // repeating it after the other callbacks does nothing more.
            @Override
            public void onFinished() {
                //不管是确定和取消，都会来到该方法
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }


    /**
     * 保存用户信息
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String phone, String password) {
        // Puts the server's user data into MyApplication, then writes flags that mark the user as
        // logged in by phone and password.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());
        // 登录
        PreferencesUtils.getInstance().putPreferences("is_login_app", true);
        // 保存用户信息
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        //用户信息为手机号密码登录
        PreferencesUtils.getInstance().putPreferences("login_phone_password", true);
        //用户信息为其他方式登录
        PreferencesUtils.getInstance().putPreferences("login_wx", false);
        // The flags for the other login methods are set false, so only the phone/password method
        // reads as active.
        PreferencesUtils.getInstance().putPreferences("login_phone_msg", false);

        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);

        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);

        //手机号登录保存
        PreferencesUtils.getInstance().putPreferences("user_info_phone",phone);
        // The phone and the hashed password are kept in preferences under the phone-login keys.
        PreferencesUtils.getInstance().putPreferences("user_info_phone_password",password);
    }






    /**
     * 重写onKeyDown方法来完成退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing. Back goes to the two-press exit. Other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * 双击退出
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // The first press sets the static flag and shows a hint. A second press within 2000 ms
        // finishes every activity in the manager. Otherwise the timer clears the flag and the next
        // press starts over.
        if (isExit == false) {
            isExit = true;
            ViewUtil.Toasts(this, "再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            //移除所有的界面，退出应用
            AppActivityManager.getAppActivityManager().finishAllActivity();
        }
    }

    /**
     * Closes and clears only loadingDialog; the WeChat dialog in wxloadingDialog is not touched.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity back to the manager that received it in onCreate, so the manager
        // does not keep a destroyed screen.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
