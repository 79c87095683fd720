/*
 * Lets a logged-in user swap their stored mobile number: first an SMS code is requested for the
 * new number, then the old number, the new number and the code are submitted. Every edit to either
 * input passes through refreshButtonState, which decides whether the code button and the reset
 * button are enabled. A code request that returns "200" records the number in finalNumber, sets
 * canGetCode false and starts the 60-second countdown thread. The reset button then sends
 * finalNumber through getDataToNet, which on success saves the returned user data and opens
 * MainActivity. countdownSeconds and countdownIdle are written by the countdown thread, and the UI
 * updates it posts read countdownSeconds.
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

public class ModifyPhoneActivity extends Activity {
    private MyApplication app;
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private TextView mOldPhoneNum;
    private TextView mNewPhoneNum;
    private ImageView mDelete;
    private EditText mValidateNumCode;
    private TextView IdentifyingcodeBtn;
    private TextView mResetImmediately;

    private String identifyCode;
    /**
     * True while no code countdown is running; false from a successful code request until the
     * countdown's final UI update.
     */
    private Boolean canGetCode = true;
    /**
     * The countdown loop runs only while this is true; the thread sets it back to true when it
     * ends.
     */
    private boolean countdownIdle = true;
    /**
     * Seconds left, shown on the code button; it is decremented before each display, so the first
     * label reads 59.
     */
    private int countdownSeconds = 60;
    private Thread thread = null;
    /**
     * Old number from preferences; set only when the stored value is non-empty, otherwise it stays
     * null.
     */
    private String userphone = null;
    /**
     * Number for which the server last accepted a code request; null until then. The reset handler
     * submits this value as the new phone, not the field text.
     */
    private String finalNumber = null;
    private String finalCode = null;
    /**
     * refreshButtonState acts only when its type argument equals this value, and each call in this
     * class passes this field itself.
     */
    private String phoneType = "PHONE";
    /**
     * Created by the reset click; stopProgressDialog closes it and sets it back to null.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //改变状态栏颜色
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_modifyphone);
        // Registers this screen with AppActivityManager; onDestroy and the successful change
        // remove it again through finishActivity.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // findView must run first, because bindData and setListener use the view fields it
        // assigns.
        findView();
        bindData();
        setListener();
    }

    /**
     * Both action buttons start disabled, with the code button grey, so nothing can be sent until
     * a text watcher calls refreshButtonState.
     */
    private void findView() {
        app = (MyApplication) getApplication();
        //头部
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        //主体
        mOldPhoneNum = findViewById(R.id.old_phone_num);
        mNewPhoneNum = findViewById(R.id.new_phone_num);
        mDelete = findViewById(R.id.delete);
        mValidateNumCode = findViewById(R.id.validate_num_code);
        IdentifyingcodeBtn = findViewById(R.id.identifyingcode_btn);
        mResetImmediately = findViewById(R.id.reset_immediately);

        //获取验证码
        IdentifyingcodeBtn.setEnabled(false);
        IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
        //立即重置
        mResetImmediately.setEnabled(false);
    }

    private void bindData() {
        //头部
        mHeadTitle.setText("修改手机号");
        //主体
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNewPhoneNum.setText("");
            }
        });

        // The old number is loaded only when the user_info_phone_boolean flag is set; otherwise
        // the label keeps its layout text.
        boolean isLogins = PreferencesUtils.getInstance().getPreferences("user_info_phone_boolean", false);
        if (isLogins) {
            String phoneNum = PreferencesUtils.getInstance().getPreferences("user_info_phone", "");
            if (!"".equals(phoneNum)) {
                userphone = phoneNum;
                mOldPhoneNum.setText(phoneNum);
            }
        }
    }

    private void setListener() {
        //头部
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //主体
        mNewPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPhoneNum = editable.toString().trim();
                // A number equal to the old one shows a toast and disables both buttons.
                if (newPhoneNum.equals(mOldPhoneNum.getText().toString().trim())){
                    ViewUtil.Toasts(ModifyPhoneActivity.this, "新手机号不能与原手机号相同");
                    refreshButtonState(phoneType, false, newPhoneNum);
                }else {
                    Boolean hasphoneNum = !TextUtils.isEmpty(newPhoneNum);
                    refreshButtonState(phoneType, hasphoneNum, newPhoneNum);
                }
            }
        });

        // Edits to the code field re-check the buttons against the new-number field's text, so
        // reset can turn on as soon as a code is typed.
        mValidateNumCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPhoneNum = mNewPhoneNum.getText().toString().trim();
                Boolean hasphoneNum = !TextUtils.isEmpty(newPhoneNum);
                refreshButtonState(phoneType, hasphoneNum, newPhoneNum);
            }
        });

        //获取验证码，点击事件，修改手机号
        IdentifyingcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown and no request starts.
                if (MainUtil.isNetworkAvailable(ModifyPhoneActivity.this)) {
                    String number = mNewPhoneNum.getText().toString().trim();
                    // Empty or invalid numbers are ignored without a message. refreshButtonState
                    // normally keeps the button disabled for them.
                    if (!"".equals(number) && VerifyPhoneEmail.isMobileNO(number)) {
                        getidentifyingcode(number);
                    }
                } else {
                    ViewUtil.Toasts(ModifyPhoneActivity.this, "请检查您的网络");
                }
            }
        });

        // Checks run in order: the field is non-empty, a code was sent (finalNumber set), the
        // field matches the number that got the code, and the code is non-empty. Only then is the
        // request posted.
        mResetImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowNumber = mNewPhoneNum.getText().toString().trim();
                if ("".equals(nowNumber)){
                    ViewUtil.Toasts(ModifyPhoneActivity.this, "手机号码为空");
                    return;
                }
                if (finalNumber == null){
                    ViewUtil.Toasts(ModifyPhoneActivity.this,"验证失败");
                    return;
                }if (!finalNumber.contains(nowNumber)){
                    ViewUtil.Toasts(ModifyPhoneActivity.this, "验证失败");
                    return;
                }
                String nowCode = mValidateNumCode.getText().toString().trim();
                if("".equals(nowCode)){
                    ViewUtil.Toasts(ModifyPhoneActivity.this, "验证失败");
                }else{
                    loadingDialog = ViewUtil.createLoadingDialog(ModifyPhoneActivity.this, getResources().getString(R.string.wait));
                    // The old number comes from the in-memory user info, not from the label; the
                    // new number is finalNumber.
                    getDataToNet(MyApplication.getUserInfo().getPhone(),finalNumber,nowCode);
                }
            }
        });
    }

    /**
     * Builds a map of oldPhone, newPhone and code, signs it with SignUtil, then adds the
     * signature, so the signature covers only those three entries. The whole map is sent as one
     * JSON form field named "params".
     */
    private void getDataToNet(String oldnumber, final String nowNumber,final String nowCode) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("oldPhone", oldnumber);
        signMap.put("newPhone", nowNumber);
        signMap.put("code", nowCode);
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_replace_phone);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        // 只记录地址，不记录验证码
        Log.e("params", "" + url);
        //POST请求
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // A null body shows the generic toast resource; the dialog is closed here and
                // again by onFinished.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(ModifyPhoneActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    LoginBackInfoBean mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                    String code = mLoginBackInfoBeans.getCode();
                    // Only the code string "200" counts as success. Any other code shows the
                    // server's message, and onFinished closes the dialog.
                    if ("200".equals(code)) {
                        MyApplication app = (MyApplication) getApplication();
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        // The number saved is nowNumber, which is finalNumber as passed in by the
                        // reset handler.
                        savePhonePersonInfo(app, mLoginBackInfoBean, nowNumber);
                        stopProgressDialog();
                        Intent intent = new Intent(ModifyPhoneActivity.this, MainActivity.class);
                        startActivity(intent);
                        //关闭修改手机号页面
                        AppActivityManager.getAppActivityManager().finishActivity(ModifyPhoneActivity.class);
                    } else {
                        ViewUtil.Toasts(ModifyPhoneActivity.this, mLoginBackInfoBeans.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ViewUtil.Toasts(ModifyPhoneActivity.this, "请检查您的网络");
                stopProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ViewUtil.Toasts(ModifyPhoneActivity.this, "请检查您的网络");
                stopProgressDialog();
            }

            // Runs after every outcome, so the dialog is always closed. stopProgressDialog sets
            // the field to null, so the earlier calls and this one close it only once.
            @Override
            public void onFinished() {
                stopProgressDialog();
            }
        });
    }

    /**
     * 保存信息
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String number) {
        // Replaces the in-memory user with the data returned by the server and sets the login
        // flags. It also stores the new number under user_info_phone with its flag, so bindData
        // shows it as the old number the next time this screen opens.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("is_login_app", true);
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        PreferencesUtils.getInstance().putPreferences("user_info_phone", number);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
    }

    /**
     * Only acts when type is "PHONE". A valid number with no countdown running (canGetCode
     * true) enables the code button, and reset once a code was sent and the code field is
     * non-empty. A valid number during a countdown greys the code button and enables reset only
     * when both fields are non-empty. Any other input, the old number included, disables both
     * buttons.
     */
    private void refreshButtonState(String type, Boolean isNoEmpty, String content) {
        if (phoneType.equals(type)) {
            // Example: old "A", valid new "B", canGetCode true and no code sent, so the first
            // branch enables the code button while reset stays off. After a code is sent,
            // canGetCode is false and the second branch enables reset once a code is typed.
            if (isNoEmpty && !"".equals(content) && !content.equals(mOldPhoneNum.getText().toString().trim())) {
                if (VerifyPhoneEmail.isMobileNO(content) && canGetCode) {
                    IdentifyingcodeBtn.setEnabled(true);
                    IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
                    // Reset follows finalNumber because the reset handler refuses a null
                    // finalNumber anyway.
                    mResetImmediately.setEnabled(finalNumber != null && !"".equals(mValidateNumCode.getText().toString().trim()));
                } else if (VerifyPhoneEmail.isMobileNO(content)) {
                    // Reads the field again instead of using content, so the code watcher and the
                    // phone watcher reach the same result.
                    String editPhone = mNewPhoneNum.getText().toString().trim();
                    String editCode = mValidateNumCode.getText().toString().trim();
                    if ("".equals(editPhone) || "".equals(editCode)) {
                        mResetImmediately.setEnabled(false);
                    } else {
                        mResetImmediately.setEnabled(true);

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
        }
    }

    /**
     * Counts countdownSeconds down from 60 on a background thread, one tick per second. View
     * changes go through runOnUiThread because views may only be touched on the UI thread. When
     * done, it restores 60 and countdownIdle, re-opens the code button and re-enables it if the field still
     * holds a valid mobile number other than the old one.
     */
    private void changeBtnGetCode() {

        // Each call creates and starts a new thread; the field keeps only the latest one.
        thread = new Thread() {
            @Override
            public void run() {
                if (countdownIdle) {
                    while (countdownSeconds > 0) {
                        countdownSeconds--;
                        // Once the activity is destroyed the loop stops, so no further updates are
                        // posted to its views.
                        if (ModifyPhoneActivity.this.isDestroyed()) {
                            break;
                        }
                        // Trace from 60: 60→59 shows "59", and the last tick 1→0 shows "0", for 60
                        // ticks of one second each.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                IdentifyingcodeBtn.setText(countdownSeconds + "秒后重试");
                                // Clickable is cleared along with the disabled state set by the
                                // caller, so taps are ignored during the countdown.
                                IdentifyingcodeBtn.setClickable(false);
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    countdownIdle = false;
                }
                countdownSeconds = 60;
                countdownIdle = true;
                // The final UI reset is skipped when the activity is gone, because its views are
                // no longer in use.
                if (!ModifyPhoneActivity.this.isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IdentifyingcodeBtn.setText("获取验证码");
                            // Cleared only here, on the UI thread, so refreshButtonState takes the
                            // countdown branch for the whole 60 seconds.
                            canGetCode = true;
                            IdentifyingcodeBtn.setClickable(true);
                            // Uses the same test as refreshButtonState's first branch: non-empty,
                            // a valid mobile number per VerifyPhoneEmail, and different from the
                            // old number.
                            if (!TextUtils.isEmpty(mNewPhoneNum.getText().toString().trim()) && VerifyPhoneEmail.isMobileNO(mNewPhoneNum.getText().toString().trim())
                                    && !mNewPhoneNum.getText().toString().trim().equals(mOldPhoneNum.getText().toString().trim())) {
                                IdentifyingcodeBtn.setEnabled(true);
                                IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Builds the signed request on a new thread; the signature covers only the phone entry, and it
     * is added after signing.
     */
    private void getidentifyingcode(final String number) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //签名部分
                Map<String, Object> signMap = new HashMap<>();
                signMap.put("phone", number);
                String sign = SignUtil.sign(signMap);
                signMap.put("sign", sign);
                String messageCode_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_getcode);
                RequestParams params = new RequestParams(messageCode_url);
                params.addBodyParameter("params", new Gson().toJson(signMap));
                Log.e("params", "" + params);
                //POST请求
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        stopProgressDialog();
                        if (result == null) {
                            ViewUtil.Toasts(ModifyPhoneActivity.this, getResources().getString(R.string.public_toast1));
                        } else {
                            Log.e("result", result);
                            try {
                                PhoneLoginGetCodeBean getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
                                String code = getCodeBean.getCode();
                                // Only "200" counts as sent. Any other code shows the server's
                                // message and leaves canGetCode true, so the button stays usable.
                                if ("200".equals(code)) {
                                    // The number that received the code; the reset handler later
                                    // compares the field against it and submits it.
                                    finalNumber = number;
                                    // Puts refreshButtonState into its countdown branch.
                                    canGetCode = false;
                                    IdentifyingcodeBtn.setEnabled(false);
                                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                                    changeBtnGetCode();
                                    ViewUtil.Toasts(ModifyPhoneActivity.this, "发送验证码成功");
                                } else {
                                    ViewUtil.Toasts(ModifyPhoneActivity.this, getCodeBean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        stopProgressDialog();
                        ViewUtil.Toasts(ModifyPhoneActivity.this, "请检查您的网络");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        stopProgressDialog();
                        ViewUtil.Toasts(ModifyPhoneActivity.this, "请检查您的网络");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start();
    }

    /**
     * Can be called repeatedly: after the first call the field is null and later calls do nothing.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // After this the countdown thread sees isDestroyed and stops posting to the views.
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
