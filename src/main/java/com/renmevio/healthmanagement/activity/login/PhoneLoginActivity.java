/*
 * Signs a user in with a mobile number and an SMS code. The get-code button checks the number,
 * posts a signed request and, when the server answers "200", remembers that number and starts a
 * background thread. The thread relabels the button once a second and then restores it. The login
 * button checks both fields and requires the number to equal the one a code was sent to. It then
 * posts the signed number and code, and on "200" stores the user data and login flags, opens
 * MainActivity and closes the splash, guide and password-login screens. The countdown fields are
 * read and written by both the worker thread and the UI thread.
 */
package com.renmevio.healthmanagement.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.renmevio.healthmanagement.activity.personalcenter.ZhuCeXieYiActivity;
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
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneLoginActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private EditText mUsernameEdit;
    private ImageView mDelete;
    private EditText mValidateNumCode;
    private TextView mIdentifyingcodeText;
    private TextView zhucexieyi;
    private TextView mLoginText;
    //定义变量：
    private Boolean canGetCode = true;//是否点击了获取验证码。
    /**
     * Set to false only at the end of a finished countdown loop and set back to true straight
     * after, so a new countdown thread normally finds it true.
     */
    private boolean countdownIdle = true;
    /**
     * Seconds left in the running countdown. The worker thread decrements it and resets it to 60
     * afterwards; UI runnables read it when building the label.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the most recently started countdown thread; each successful code request replaces it
     * with a new one.
     */
    Thread thread = null;
    /**
     * The loading dialog for the request in flight, or null. It is replaced each time a request
     * starts and cleared by stopProgressDialog.
     */
    private Dialog loadingDialog;
    /**
     * The number the server last confirmed sending a code to. It stays null until the first
     * success, so login fails before any code is sent, because nowNumber.equals(null) is false.
     */
    private String finalNumber = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with the same colour the get-code button returns to after a
        // countdown.
        MainUtil.setStatusBarColor(PhoneLoginActivity.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_phonelogin);
        // Registers this screen with the activity manager; onDestroy passes it back to the same
        // manager.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // findView must run first, because bindData and setListener dereference the view fields it
        // fills.
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mUsernameEdit = findViewById(R.id.username_edit);
        mDelete = findViewById(R.id.delete);
        mValidateNumCode = findViewById(R.id.validate_num_code);
        mIdentifyingcodeText = findViewById(R.id.identifyingcode_text);
        zhucexieyi = findViewById(R.id.zhucexieyi);
        mLoginText = findViewById(R.id.login_text);
    }

    private void bindData() {
        if (mHeadTitle != null) {
            mHeadTitle.setText("短信登录");
        }
    }

    private void setListener() {
        //返回
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
//        删除数字
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsernameEdit.setText("");//清除编辑框
            }
        });
        //注册协议网页获取
        zhucexieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhoneLoginActivity.this, ZhuCeXieYiActivity.class);
                startActivity(intent);
            }
        });
        //        获取验证码
        mIdentifyingcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, only a toast is shown and no dialog is opened.
                if (MainUtil.isNetworkAvailable(PhoneLoginActivity.this)) {
                    String number = mUsernameEdit.getText().toString().trim();
                    // An empty field and a number that fails VerifyPhoneEmail.isMobileNO get the
                    // same toast.
                    if ("".equals(number) || !VerifyPhoneEmail.isMobileNO(number)) {
                        ViewUtil.Toasts(PhoneLoginActivity.this, getResources().getString(R.string.toast_empty_phone));
                    } else {
                        // The dialog is opened before the request and closed in every callback of
                        // getidentifyingcode.
                        loadingDialog = ViewUtil.createLoadingDialog(PhoneLoginActivity.this, getResources().getString(R.string.wait));
                        getidentifyingcode(number);
                    }
                } else {
                    ViewUtil.Toasts(PhoneLoginActivity.this,"请检查您的网络");
                }
            }
        });
//        login_text
        mLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nowNumber = mUsernameEdit.getText().toString().trim();
                // Each failed check shows a toast and returns before any dialog is created, so
                // nothing needs closing.
                if ("".equals(nowNumber)) {
                    ViewUtil.Toasts(PhoneLoginActivity.this, "手机号码为空");
                    return;
                }
                String nowCode = mValidateNumCode.getText().toString().trim();
                if ("".equals(nowCode)) {
                    ViewUtil.Toasts(PhoneLoginActivity.this, "验证失败");
                    return;
                }
                // Guards against editing the number after a code was sent. For example, a code is
                // sent to A and the field is then changed to B: login stops here with "验证失败" and
                // no request is made.
                if (!(nowNumber.equals(finalNumber))) {
                    ViewUtil.Toasts(PhoneLoginActivity.this, "验证失败");
                    return;
                }
                loadingDialog = ViewUtil.createLoadingDialog(PhoneLoginActivity.this, getResources().getString(R.string.wait));
                getDataToNet(nowNumber, nowCode);
            }
        });
    }

    private void getDataToNet(String nowNumber, String nowCode) {
        // The signature is computed over phone and code only, because "sign" is added after
        // SignUtil.sign returns. The whole map is then sent as one JSON string in the body field
        // "params".
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("phone", nowNumber);//手机号码
        signMap.put("code", nowCode);//验证码
        String sign = SignUtil.sign(signMap);//数字签名
        signMap.put("sign", sign);//放入数据
        String login_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_login);
        RequestParams params = new RequestParams(login_url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + login_url);
        // The callbacks run after the request completes. Each outcome other than onFinished closes
        // the loading dialog.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body is shown as the generic public_toast1 message rather than parsed.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(PhoneLoginActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    LoginBackInfoBean mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                    String code = mLoginBackInfoBeans.getCode();
                    // Only the code string "200" counts as success. Any other code shows the
                    // server's message and leaves the user on this screen.
                    if ("200".equals(code)) {
                        MyApplication app = (MyApplication) getApplication();
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        // User data and flags are saved before MainActivity starts, so the main
                        // screen can read them at once.
                        savePhonePersonInfo(app, mLoginBackInfoBean,nowNumber);
                        stopProgressDialog();
                        Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        //关闭其他活动
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                        AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                    } else {
                        stopProgressDialog();
                        ViewUtil.Toasts(PhoneLoginActivity.this, mLoginBackInfoBeans.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network failures and server-side errors both reach the user as the same "check
                // your network" toast.
                stopProgressDialog();
                ViewUtil.Toasts(PhoneLoginActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    /**
     * Records how the user signed in. The SMS-login flag is set true and the WeChat and
     * password-login flags false, so only the SMS mode is marked. The phone number is also stored.
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean,String phone) {
        // Puts the returned user data into the application-wide holder so other screens can read
        // it without reloading preferences.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("is_login_app", true);//用户以前是否登录过app
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);//用户信息是否存到本地
        PreferencesUtils.getInstance().putPreferences("login_phone_msg", true);//手机短信登录
        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);
        PreferencesUtils.getInstance().putPreferences("login_wx", false);//微信登录
        PreferencesUtils.getInstance().putPreferences("login_phone_password", false);//手机密码登录
        PreferencesUtils.getInstance().putPreferences("user_info_phone", phone);//保存登录的手机号码
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);//是通过手机号码登录
    }

    private void getidentifyingcode(String number) {
        // Builds the same signed JSON "params" body as the login request, but with only the phone
        // number.
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("phone", number);//手机号码
        String sign = SignUtil.sign(signMap);//数字签名
        signMap.put("sign", sign);//签入数据
        String messageCode_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_getcode);
        RequestParams params = new RequestParams(messageCode_url);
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
                // The dialog is closed before parsing, so it closes even when parsing fails or the
                // server reports an error.
                stopProgressDialog();
                if (result == null) {
                    ViewUtil.Toasts(PhoneLoginActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    Log.e("result", result);
                    try {
                        PhoneLoginGetCodeBean getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
                        String code = getCodeBean.getCode();
                        if ("200".equals(code)) {
                            // finalNumber is recorded only on a "200" reply, which ties the later
                            // login check to the number that actually got a code.
                            finalNumber = number;
                            canGetCode = false;
                            // Disabled together with the grey colour for the whole countdown. Only
                            // restoreGetCodeButton enables it again.
                            mIdentifyingcodeText.setEnabled(false);//验证码获取后，不可随意点击
                            mIdentifyingcodeText.setTextColor(Color.parseColor("#808080"));
                            //开启线程，变化textview
                            changeBtnGetCode();
                            ViewUtil.Toasts(PhoneLoginActivity.this, "发送验证码成功");
                        } else {
                            ViewUtil.Toasts(PhoneLoginActivity.this, getCodeBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                // Resets the label and clickability. Enabling depends on the number now in the
                // field being valid.
                restoreGetCodeButton();
                ViewUtil.Toasts(PhoneLoginActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                restoreGetCodeButton();
                ViewUtil.Toasts(PhoneLoginActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs the countdown on a new thread so the one-second sleeps do not block the UI thread. Each
     * view change is posted back with runOnUiThread.
     */
    private void changeBtnGetCode() {
        thread = new Thread() {
            @Override
            public void run() {
                // When countdownIdle is false the countdown is skipped and the button is restored at once.
                if (countdownIdle) {
                    // Counts 60 one-second ticks. countdownSeconds is decremented before the UI update is posted,
                    // so the first label normally reads "59秒后重试" and the last reads "0秒后重试".
                    while (countdownSeconds > 0) {
                        countdownSeconds--;
                        // Stops ticking once the activity is destroyed, so no more label updates
                        // are posted to a closed screen.
                        if (PhoneLoginActivity.this.isDestroyed()) {
                            break;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the UI thread, so each tick posts
                                // its update here. The label shows whatever countdownSeconds holds when the
                                // runnable runs.
                                mIdentifyingcodeText.setText(countdownSeconds + "秒后重试");
                                mIdentifyingcodeText.setClickable(false);
                            }
                        });
                        try {
                            // With 60 ticks of one second each, the button stays in countdown for
                            // about a minute before being restored.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    countdownIdle = false;
                }
                // Resets the counter after a full or early-ended countdown, so the next successful
                // request again counts from 60.
                countdownSeconds = 60;
                countdownIdle = true;
                // Skips restoring the button when the loop ended because the activity was
                // destroyed.
                if (!PhoneLoginActivity.this.isDestroyed()) {
                    restoreGetCodeButton();
                }

            }
        };
        thread.start();

    }

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. It is used
     * both by the countdown thread and by the request callbacks.
     */
    private void restoreGetCodeButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIdentifyingcodeText.setText("获取验证码");
                canGetCode = true;
                mIdentifyingcodeText.setClickable(true);
                // Re-enables the button and restores its title colour only when the current field
                // holds a valid mobile number. For example, if the field was cleared during the
                // countdown, the label goes back to "获取验证码" but the button keeps its disabled
                // state and grey text.
                if (!TextUtils.isEmpty(mUsernameEdit.getText().toString().trim()) && VerifyPhoneEmail.isMobileNO(mUsernameEdit.getText().toString().trim())) {
                    mIdentifyingcodeText.setEnabled(true);//手机号有效时恢复可点击
                    mIdentifyingcodeText.setTextColor(getResources().getColor(R.color.unify_title_color));
                }
            }
        });
    }

    /**
     * 关闭进度对话框
     */
    private void stopProgressDialog() {
        // Setting the field to null after closing makes a second call do nothing, so several
        // callbacks can each call this without closing a dialog twice.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, passing this activity back to the manager as it is
        // destroyed.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
