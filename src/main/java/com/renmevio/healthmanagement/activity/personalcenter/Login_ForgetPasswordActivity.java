/*
 * Resets a forgotten password with a phone verification code and, when the server accepts it, logs
 * the user straight in. Three TextWatchers feed refreshButtonState, which enables the get-code and
 * submit buttons as the phone, code and password fields fill. Tapping the get-code button posts
 * the phone number. A 200 reply stores it in finalNumber and starts a 60-second countdown thread
 * that keeps the button disabled. Submitting checks the fields against finalNumber and length
 * limits, then posts a signed request carrying an MD5 of the password; a 200 reply saves the user,
 * opens MainActivity and finishes the splash, guide and login screens. The UI thread and the
 * countdown thread share canGetCode, countdownSeconds and countdownIdle.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.SplashActivity;
import com.renmevio.healthmanagement.activity.guide.GuideActivity2;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.bean.PhoneLoginGetCodeBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.VerifyPhoneEmail;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 手机号验证码登录 或 修改密码
 */
public class Login_ForgetPasswordActivity extends Activity {

    /**
     * Assigned in findView, but the reset success path reads its own local copy from
     * getApplication instead.
     */
    private MyApplication app;
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    //手机号
    private EditText validateNum;
    //获取验证码
    private TextView IdentifyingcodeBtn;
    //验证码
    private EditText mValidateNumCode;
    //密码
    private EditText mValidateNumPassword;
    //立即修改
    private TextView mResetImmediately;
    /**
     * Holds only the most recent loading dialog; each request creates one before sending, and
     * stopLoadingDialog closes it and clears the reference.
     */
    private Dialog loadingDialog;
    /**
     * Set false when a code request succeeds and true again when the countdown ends;
     * refreshButtonState reads it so that editing the phone during the countdown cannot re-enable
     * the get-code button.
     */
    private Boolean canGetCode = true;
    //  开启子线程的计时任务开关
    private boolean countdownIdle = true;
    //计时的最大初始时间为60秒
    private int countdownSeconds = 60;
    //声明Thread实例
    private Thread thread = null;
    /**
     * These three keys tell refreshButtonState which field changed; it compares them with equals,
     * so any other string matches no branch and changes nothing.
     */
    private String phoneType = "PHONE";
    private String passwordType = "PASSWORD";
    private String codeType = "CODE";
    /**
     * The phone number that last got a 200 from the code endpoint, null until then; submission is
     * refused unless the current phone text equals it, so changing the number after requesting a
     * code blocks submission until a new code is requested.
     */
    private String finalNumber = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is applied before the layout is inflated.
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_login_forgetpassword);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // The order matters: setListener attaches listeners to views that findView must have
        // looked up first.
        findView();
        bindData();
        setListener();
    }

    /**
     * 获取View实例
     */
    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        validateNum = findViewById(R.id.validate_num);
        IdentifyingcodeBtn = findViewById(R.id.identifyingcode_btn);
        mValidateNumCode = findViewById(R.id.validate_num_code);
        mValidateNumPassword = findViewById(R.id.validate_num_password);
        mResetImmediately = findViewById(R.id.reset_immediately);
        // Both action buttons start disabled, and only the text watchers or the countdown reset
        // can enable them.
        IdentifyingcodeBtn.setEnabled(false); //设置按钮不可点击
        IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));//设置按钮字体颜色
        mResetImmediately.setEnabled(false); //设置按钮不可点击
    }

    /**
     * 数据绑定
     */
    private void bindData() {
        mHeadTitle.setText("忘记密码");
    }

    /**
     * 监听事件
     */
    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IdentifyingcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown and no request is made.
                if (MainUtil.isNetworkAvailable(Login_ForgetPasswordActivity.this)) {
                    //获取编辑框中的手机号码
                    String number = validateNum.getText().toString().trim();
                    // An empty or failing number does nothing at all: no toast, no dialog, no
                    // request.
                    if (!"".equals(number)) {
                        if (VerifyPhoneEmail.isMobileNO(number)) {
                            // The dialog is created before the request so that every callback path
                            // can close it through stopLoadingDialog.
                            loadingDialog = ViewUtil.createLoadingDialog(
                                    Login_ForgetPasswordActivity.this, getResources().getString(R.string.wait));
                            getidentifyingcode(number);
                        }
                    }
                } else {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请检查您的网络");
                }
            }
        });
        //手机号
        validateNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //  输入的内容为空
                String content = s.toString().trim();
                // The text is trimmed first, so whitespace-only input counts as empty; for example
                // "  " gives false and disables both buttons in the phone branch.
                Boolean hasphoneNum = !TextUtils.isEmpty(content);
                refreshButtonState(phoneType, hasphoneNum, content);
            }
        });

        //密码
        mValidateNumPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //  输入的内容为空
                String content = s.toString().trim();
                Boolean hasPassword = !TextUtils.isEmpty(content);
                refreshButtonState(passwordType, hasPassword, content);
            }
        });

        //验证码
        mValidateNumCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //  输入的内容为空
                String content = s.toString().trim();
                Boolean hascode = !TextUtils.isEmpty(content);
                refreshButtonState(codeType, hascode, content);
            }
        });

        //点击修改密码
        mResetImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order: phone not empty, finalNumber set and equal to the
                // phone, code not empty and exactly 6 characters, password 6 to 16 characters; the
                // first failure shows a toast and returns without sending.
                String nowNumber = validateNum.getText().toString().trim();
                if ("".equals(nowNumber)) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "手机号码为空");
                    return;
                }

                // Null here means no code request has succeeded on this screen yet.
                if (finalNumber == null) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "验证失败");
                    return;
                }

                if (!finalNumber.equals(nowNumber)) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "验证失败");
                    return;
                }
                String nowCode = mValidateNumCode.getText().toString().trim();
                if ("".equals(nowCode)) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "验证码为空");
                    return;
                }

                // Only the length is checked, so any 6 characters pass here even though the
                // message asks for digits; "12345" is rejected, "123456" passes.
                int nowCodelength = mValidateNumCode.getText().toString().trim().length();
                if (nowCodelength != 6) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请填写6位以数字验证码");
                    return;
                }
                String nowPassword = mValidateNumPassword.getText().toString().trim();
                if ("".equals(nowPassword)) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "密码为空");
                    return;
                }

                int nowPasswordlength = mValidateNumPassword.getText().toString().trim().length();
                // Length is counted after trimming; "abc12" (5) and a 17-character password are
                // rejected, while "abc123" (6) passes.
                if (nowPasswordlength < 6) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请填写6位以上数字或英文");
                    return;
                }
                if (nowPasswordlength > 16) {
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请填写16位以下数字或英文");
                    return;
                }

                loadingDialog = ViewUtil.createLoadingDialog(
                        Login_ForgetPasswordActivity.this, getResources().getString(R.string.wait));
                getDataToNet(nowNumber, nowPassword, nowCode);
            }
        });
    }

    /**
     * Builds a map of phone, MD5 of the password and code, signs it, and sends the whole map as
     * JSON in one body parameter named "params"; only the MD5 value, never the plain password,
     * goes into the map.
     */
    private void getDataToNet(final String nowNumber, String nowPassword, String nowCode) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("phone", nowNumber);
        String mds_password = MD5.md5(nowPassword);         //MD5加密
        signMap.put("password", mds_password);   //MD5进行加密处理
        // The click handler has already rejected a null finalNumber; an empty one returns here
        // before anything is sent.
        if ("".equals(finalNumber)) {
            return;
        }
        signMap.put("code", nowCode);   //验证码code
        // The signature is computed before "sign" is added, so it covers only phone, password and
        // code.
        String sign = SignUtil.sign(signMap);               //生成签名
        signMap.put("sign", sign);
        final String url = getResources().getString(R.string.url_head)
                + getResources().getString(R.string.url_forget_password);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false from onCache keeps any cached reply from being used as the
                // result.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    return;
                }
                MyApplication app = (MyApplication) getApplication();
                Gson gson = new Gson();
                LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                // Any code other than the string "200" shows the server's message, closes the
                // dialog and leaves the user on this screen.
                if (!"200".equals(mLoginBackInfoBean.getCode())) {
                    stopLoadingDialog();
                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, mLoginBackInfoBean.getMessage());
                    return;
                }
                // User data is saved before MainActivity starts, so the new screen can find it in
                // MyApplication and the preferences.
                savePhonePersonInfo(app, mLoginBackInfoBean, nowNumber);
                stopLoadingDialog();
                Intent intent = new Intent(Login_ForgetPasswordActivity.this, MainActivity.class);
                startActivity(intent);
                // Asks AppActivityManager to finish the splash, guide and login screens; this
                // activity itself is not finished here.
                AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                ViewUtil.Toasts(Login_ForgetPasswordActivity.this, mLoginBackInfoBean.getMessage());
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellation are handled the same way: close the dialog and show the
                // network toast.
                stopLoadingDialog();
                ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopLoadingDialog();
                ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }


        });
    }

    //保存用户信息和登录状态
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String phone) {
        // The bean's data goes into MyApplication and four preference keys record the logged-in
        // state and phone; the app parameter is not read here.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());    //保存用户信息
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);
        PreferencesUtils.getInstance().putPreferences("user_info_phone", phone);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
    }

    /**
     * 联网请求获取验证码
     *
     * @param number 手机号码
     */
    private void getidentifyingcode(final String number) {

        // The request is built and posted from a new background thread; the callbacks below still
        // update views and toasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> signMap = new HashMap<>();
                signMap.put("phone", number);
                // This signature covers only the phone number, the one field sent.
                String sign = SignUtil.sign(signMap);
                signMap.put("sign", sign);
                final String url_getcode = getResources().getString(R.string.url_head)
                        + getResources().getString(R.string.url_getcode);
                RequestParams params = new RequestParams(url_getcode);
                params.addBodyParameter("params", new Gson().toJson(signMap));
                params.setConnectTimeout(Contents.POSTTIMEOUT);
                Log.e("params", "" + params);
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The dialog is closed before the result is examined, so a null result or
                        // a parse failure still leaves the screen usable.
                        stopLoadingDialog();
                        if (result == null) {
                            ViewUtil.Toasts(Login_ForgetPasswordActivity.this,
                                    getResources().getString(R.string.public_toast1));
                        } else {
                            Log.e("result", result);
                            try {
                                // A malformed reply throws inside this try and is only printed,
                                // with no toast.
                                PhoneLoginGetCodeBean getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
                                String code = getCodeBean.getCode();
                                if ("200".equals(code)) {
                                    // Recording the number here ties the later submission to
                                    // exactly this phone.
                                    finalNumber = number;
                                    // Clearing canGetCode before the countdown starts stops the
                                    // phone watcher from re-enabling the button while counting.
                                    canGetCode = false;
                                    IdentifyingcodeBtn.setEnabled(false);
                                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                                    //开启子线程去统计时间
                                    changeBtnGetCode();
                                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, getCodeBean.getMessage());
                                } else {
                                    ViewUtil.Toasts(Login_ForgetPasswordActivity.this, getCodeBean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        stopLoadingDialog();
                        ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请检查您的网络");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        stopLoadingDialog();
                        ViewUtil.Toasts(Login_ForgetPasswordActivity.this, "请检查您的网络");
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }).start();
    }

    /**
     * 将获取验证码按钮的内容每隔一秒衰减，目前的demo最大时间是60秒
     */
    private void changeBtnGetCode() {
        // Each pass decrements countdownSeconds, posts "N秒后重试" to the button and sleeps one
        // second. Starting at 60, the first tick shows 59 and the last shows 0, so the loop runs
        // 60 ticks, about 60 seconds.
        thread = new Thread() {
            @Override
            public void run() {
                // When countdownIdle is false the counting loop is skipped and only the reset
                // below runs.
                if (countdownIdle) {
                    while (countdownSeconds > 0) {
                        countdownSeconds--;
                        // The loop stops once the activity is destroyed, and the reset below then
                        // skips its UI update too.
                        if (Login_ForgetPasswordActivity.this.isDestroyed()) {
                            // 进行计时操作的Activity不存在了（应用退出）
                            break;
                        }
                        // Views are touched only through runOnUiThread; the runnable reads
                        // countdownSeconds when it runs, so it may show a later value than the
                        // tick that posted it.
                        Login_ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IdentifyingcodeBtn.setText(countdownSeconds + "秒后重试");
                                IdentifyingcodeBtn.setClickable(false);
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends this thread with a
                            // RuntimeException before the reset below is reached.
                            throw new RuntimeException(e);
                        }
                    }
                    countdownIdle = false;
                }
                // countdownSeconds is reset to 60 so that the next successful code request starts
                // a full countdown.
                countdownSeconds = 60;
                countdownIdle = true;
                if (!Login_ForgetPasswordActivity.this.isDestroyed()) {
                    Login_ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IdentifyingcodeBtn.setText("获取验证码");
                            canGetCode = true;
                            IdentifyingcodeBtn.setClickable(true);
                            // The button is re-enabled only if the current phone text still passes
                            // isMobileNO; otherwise it stays grey until the phone watcher sees a
                            // valid number, which it can act on now that canGetCode is true.
                            if (!"".equals(validateNum.getText().toString().trim())) {
                                if (VerifyPhoneEmail.isMobileNO(validateNum.getText().toString().trim())) {
                                    IdentifyingcodeBtn.setEnabled(true);
                                    IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
                                }
                            }
                        }
                    });
                }
            }

        };
        thread.start();
    }


    /**
     * Phone branch: a valid number with canGetCode enables the get-code button; a valid number
     * during the countdown disables it and sets submit from phone and code alone, without checking
     * the password; any other phone text disables both buttons. For example, during the countdown
     * a valid phone plus code "123456" with an empty password enables submit, and the click
     * handler then rejects it with "密码为空".
     */
    private void refreshButtonState(String type, Boolean isNoEmpty, String content) {
        if (phoneType.equals(type)) {
            if (isNoEmpty) {
                if (!"".equals(content)) {
                    //手机号有效，验证码接口未返回成功
                    if (VerifyPhoneEmail.isMobileNO(content) && canGetCode) {
                        IdentifyingcodeBtn.setEnabled(true);
                        IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
                    } else if (VerifyPhoneEmail.isMobileNO(content)) {
                        String editPhone = validateNum.getText().toString().trim();
                        String editCode = mValidateNumCode.getText().toString().trim();
                        if (!"".equals(editPhone) && !"".equals(editCode)) {
                            mResetImmediately.setEnabled(true);
                        } else {
                            mResetImmediately.setEnabled(false);
                        }
                        IdentifyingcodeBtn.setEnabled(false);
                        IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                    } else {
                        IdentifyingcodeBtn.setEnabled(false);
                        IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                        mResetImmediately.setEnabled(false);
                    }
                } else {
                    IdentifyingcodeBtn.setEnabled(false);
                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                    mResetImmediately.setEnabled(false);
                }
            } else {
                IdentifyingcodeBtn.setEnabled(false);
                IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                mResetImmediately.setEnabled(false);
            }
        } else if (passwordType.equals(type)) {
            // The password and code branches enable submit only when all three fields are
            // non-empty and the phone passes isMobileNO, so editing either one rechecks every
            // field.
            String editPassword = mValidateNumPassword.getText().toString().trim();
            String editPhone = validateNum.getText().toString().trim();
            String editCode = mValidateNumCode.getText().toString().trim();
            if (!"".equals(editPassword) && VerifyPhoneEmail.isMobileNO(editPhone) && !"".equals(editCode)) {
                mResetImmediately.setEnabled(true);
            } else {
                mResetImmediately.setEnabled(false);
            }
        } else if (codeType.equals(type)) {
            String editPhone = validateNum.getText().toString().trim();
            String editPassword = mValidateNumPassword.getText().toString().trim();
            // isNoEmpty and content both describe the code text just typed, while the phone and
            // password are read again from their fields.
            if (!"".equals(editPassword) && isNoEmpty && !"".equals(content) && !"".equals(editPhone) && VerifyPhoneEmail.isMobileNO(editPhone)) {
                mResetImmediately.setEnabled(true);
            } else {
                mResetImmediately.setEnabled(false);
            }
        }
    }

    /**
     * 关闭LoadingDialog
     */
    private void stopLoadingDialog() {
        // Clearing the reference after closing means a second call finds null and does nothing.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to AppActivityManager.finishActivity, the counterpart of the
        // addActivity call in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
