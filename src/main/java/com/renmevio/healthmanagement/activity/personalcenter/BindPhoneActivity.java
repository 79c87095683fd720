/*
 * Binds a phone number to the logged-in user by a send-code then confirm flow. Typing in the
 * number field runs refreshButtonState, which enables get-code only for a number VerifyPhoneEmail
 * accepts while canGetCode is true. A get-code tap posts the number to the code endpoint; on a 200
 * reply the number is kept in finalNumber and changeBtnGetCode starts a countdown thread that
 * holds get-code off until it ends. The submit tap checks the field still equals finalNumber,
 * posts user id, phone and code to the bind endpoint, and on a 200 reply stores the returned user
 * data and preferences and opens MainActivity.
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

public class BindPhoneActivity extends Activity {

    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private TextView mNewPhoneNum;
    private ImageView mDelete;
    private EditText mValidateNumCode;
    private TextView IdentifyingcodeBtn;
    private TextView mResetImmediately;
    private MyApplication app;
    private Dialog loadingDialog;
    /**
     * False from the get-code tap until the countdown ends or the request fails. While false,
     * refreshButtonState keeps the get-code button disabled.
     */
    private Boolean canGetCode = true;
    /**
     * True when no countdown is running; changeBtnGetCode skips its loop when it reads false, and
     * sets it back to true when done.
     */
    private boolean countdownIdle = true;
    /**
     * Seconds left in the countdown, shown in the button label; put back to 60 after each
     * countdown.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the latest countdown thread; each changeBtnGetCode call replaces it with a new one.
     */
    private Thread thread = null;
    private String userphone = null;
    /**
     * Number for which the server last confirmed a code was sent; null until then, and submit is
     * refused while it is null or differs from the field.
     */
    private String finalNumber = null;
    /**
     * Only this type is handled by refreshButtonState.
     */
    private String phoneType = "PHONE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_bindphone);
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mNewPhoneNum = findViewById(R.id.new_phone_num);
        mDelete = findViewById(R.id.delete);
        mValidateNumCode = findViewById(R.id.validate_num_code);
        IdentifyingcodeBtn = findViewById(R.id.identifyingcode_btn);
        mResetImmediately = findViewById(R.id.reset_immediately);
        // Get-code starts disabled and grey until a valid number is typed, while submit starts
        // enabled and relies on the checks in its click handler.
        IdentifyingcodeBtn.setEnabled(false);
        IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
        mResetImmediately.setEnabled(true);
    }

    private void bindData() {
        mHeadTitle.setText("绑定手机号");
        // Clearing the number field fires afterTextChanged, so both buttons are refreshed through
        // refreshButtonState.
        mDelete.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               mNewPhoneNum.setText("");
            }
        });

    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });

        mNewPhoneNum.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                // Trimmed text is judged, so a number with spaces around it counts as the bare
                // number.
                String content = s.toString().trim();
                Boolean hasphoneNum = !TextUtils.isEmpty(content);
                refreshButtonState(phoneType, hasphoneNum, content);
            }
        });

        IdentifyingcodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no network only a toast is shown and canGetCode is left as it was.
                if (MainUtil.isNetworkAvailable(BindPhoneActivity.this)) {
                    // canGetCode is cleared and the button greyed before the number is validated,
                    // so further taps are not delivered while the first request is pending.
                    canGetCode = false;
                    IdentifyingcodeBtn.setEnabled(false);
                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                    String number = mNewPhoneNum.getText().toString().trim();
                    // Only a non-empty number accepted by VerifyPhoneEmail.isMobileNO is sent;
                    // otherwise no request is made.
                    if (!"".equals(number) && VerifyPhoneEmail.isMobileNO(number)) {
                        getidentifyingcode(number);
                        return;
                    }
                } else {
                    ViewUtil.Toasts(BindPhoneActivity.this, "请检查您的网络");
                }
            }
        });

        mResetImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty field, no code confirmed yet, then a changed number;
                // each failure shows a toast and returns before any request.
                String nowNumber = mNewPhoneNum.getText().toString().trim();
                if("".equals(nowNumber)){
                    ViewUtil.Toasts(BindPhoneActivity.this,"手机号码为空");
                    return;
                }
                if(finalNumber == null){
                    ViewUtil.Toasts(BindPhoneActivity.this,"验证失败");
                    return;
                }
                // The entry must be finalNumber itself. Editing to a different number after the
                // code was sent fails here.
                if (!finalNumber.equals(nowNumber)) {
                    ViewUtil.Toasts(BindPhoneActivity.this,"验证失败");
                    return;
                }
                // The code is sent as typed after trimming; the server's reply decides whether it
                // is valid.
                String nowCode = mValidateNumCode.getText().toString().trim();
                if (MainUtil.isNetworkAvailable(BindPhoneActivity.this)) {
                    // The dialog opened here is closed by stopProgressDialog in onSuccess, onError
                    // and onCancelled of getDataToNet.
                    loadingDialog = ViewUtil.createLoadingDialog(BindPhoneActivity.this,
                            getResources().getString(R.string.wait));
                    // The user id comes from MyApplication.getUserInfo(), so a user must already
                    // be held there when submit is tapped.
                    getDataToNet(MyApplication.getUserInfo().getId(),nowNumber,nowCode);
                }else{
                    ViewUtil.Toasts(BindPhoneActivity.this, "请检查您的网络");
                }
            }
        });
    }

    /*
    * 绑定手机请求网络
    * */
    private void getDataToNet(String id, final String nowNumber, String nowCode) {
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("id",id);
        signMap.put("phone",nowNumber);
        signMap.put("code",nowCode);
        // The sign is computed over id, phone and code before it is added, so the map sent holds
        // those three plus their sign, serialized as one JSON string under the body field params.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign",sign);
        // The endpoint is url_head joined with url_bind_phone from string resources.
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_bind_phone);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params,new Callback.CacheCallback<String>(){
            /**
             * 缓存回调
             */
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                // A null body only shows the generic failure toast; the dialog is closed on both
                // branches.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(BindPhoneActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    stopProgressDialog();
                    LoginBackInfoBean mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                    String code = mLoginBackInfoBeans.getCode();
                    // Only the code string 200 counts as success; any other code shows the
                    // server's message and leaves the screen open for another try.
                    if("200".equals(code)){
                        MyApplication app = (MyApplication) BindPhoneActivity.this.getApplication();
                        Gson gson = new Gson();
                        // The reply is parsed a second time into a fresh bean whose data becomes
                        // the stored user info.
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        savePhonePersonInfo(app,mLoginBackInfoBean,nowNumber);
                        // MainActivity is started first, then this screen is closed by passing its
                        // class to AppActivityManager.finishActivity.
                        Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                        startActivity(intent);
                        AppActivityManager.getAppActivityManager().finishActivity(BindPhoneActivity.class);
                    }else{
                        ViewUtil.Toasts(BindPhoneActivity.this,mLoginBackInfoBeans.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellations both close the dialog and show the same network toast.
                stopProgressDialog();
                ViewUtil.Toasts(BindPhoneActivity.this,"请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(BindPhoneActivity.this,"请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /*
    * 绑定成功，保存用户信息
    * */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String phone) {
        // Replaces the in-memory user with the server's data, then marks the app as logged in with
        // saved user info and stores the bound number with its flag.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("is_login_app",true);
        PreferencesUtils.getInstance().putPreferences("save_user_info",true);
        PreferencesUtils.getInstance().putPreferences("user_info_phone", phone);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",true);
    }

    /*
    * 判断手机号输入是否正确；
    * */
    private void refreshButtonState(String type, Boolean isNoEmpty, String content) {
        // Any type other than phoneType leaves both buttons untouched.
        if (phoneType.equals(type)) {

            // Three outcomes: a valid number with canGetCode true enables get-code; a valid number
            // while a request or countdown is pending greys get-code and enables submit; an
            // invalid or empty entry greys get-code and disables submit.
            if (isNoEmpty && !"".equals(content)) {
                if(VerifyPhoneEmail.isMobileNO(content) && canGetCode){
                    IdentifyingcodeBtn.setEnabled(true);
                    IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
                }else if(VerifyPhoneEmail.isMobileNO(content)){
                    // editPhone is re-read from the same field that content came from, so after
                    // trimming it matches content and submit is enabled here whenever content is
                    // non-empty.
                    String editPhone = mNewPhoneNum.getText().toString().trim();
                    if (!"".equals(editPhone)) {
                        mResetImmediately.setEnabled(true);
                    }else{
                        mResetImmediately.setEnabled(false);
                    }
                    IdentifyingcodeBtn.setEnabled(false);
                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                }else{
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
     * Counts countdownSeconds down from 60 to 0, one step per second (about 60 s), updating the button on the UI
     * thread. Then it resets countdownSeconds and countdownIdle and restores the button.
     */
    private void changeBtnGetCode() {
        thread = new Thread() {

            @Override
            public void run() {
                // When countdownIdle is already false the loop is skipped and the thread goes
                // straight to resetting the counter and restoring the button.
                if(countdownIdle) {

                    // Each pass decrements before posting, so starting from 60 the labels run 59,
                    // 58 and so on down to 0, with a one-second sleep after each of the 60 passes.
                    while (countdownSeconds > 0) {
                        countdownSeconds--;
                        // Stops early once the activity is destroyed, so no further label updates
                        // are posted to it.
                        if(BindPhoneActivity.this.isDestroyed()){
                            break;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // countdownSeconds is read when the runnable runs, so the text shows the value at
                                // that moment.
                                IdentifyingcodeBtn.setText(countdownSeconds + "秒后重试");
                                IdentifyingcodeBtn.setClickable(false);
                            }
                        });

                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends the thread with a
                            // RuntimeException, skipping the reset below.
                            throw new RuntimeException(e);
                        }
                    }
                    countdownIdle = false;
                }
                countdownSeconds = 60;
                countdownIdle = true;
                // After destruction only the UI restore is skipped; the counter and flag are still
                // reset above.
                if(!BindPhoneActivity.this.isDestroyed()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IdentifyingcodeBtn.setText("获取验证码");
                            // Lets refreshButtonState enable get-code again.
                            canGetCode = true;
                            IdentifyingcodeBtn.setClickable(true);
                            // Get-code is re-enabled only if the field now holds a valid number;
                            // otherwise it stays grey until the next edit runs refreshButtonState.
                            if (!TextUtils.isEmpty(mNewPhoneNum.getText().toString().trim()) &&
                                    VerifyPhoneEmail.isMobileNO(mNewPhoneNum.getText().toString().trim())) {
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

    private void getidentifyingcode(final String number) {
        // The request is built on a new background thread; x.http().post itself returns at once
        // and reports through the callback.
        new Thread(new Runnable() {
            public void run() {
                Map<String, Object> signMap = new HashMap<String, Object>();
                signMap.put("phone",number);
                // Only the phone is signed, and the sign is added to the same map before it is
                // serialized under params.
                String sign = SignUtil.sign(signMap);
                signMap.put("sign",sign);  //获取验证码
                String messageCode_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_getcode);
                RequestParams params = new RequestParams(messageCode_url);
                params.addBodyParameter("params",new Gson().toJson(signMap));
                Log.e("params", "" + params);
                x.http().post(params,new Callback.CacheCallback<String>() {
                    /**
                     * 缓存回调
                     */
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }
                    @Override
                    public void onSuccess(String result) {
                        // No dialog is opened for this request, so stopProgressDialog only closes
                        // one if a submit dialog is still showing.
                        stopProgressDialog();
                        if (result == null) {
                            ViewUtil.Toasts(BindPhoneActivity.this, getResources().getString(R.string.public_toast1));
                        } else {
                            Log.e("result", result);
                            try {
                                PhoneLoginGetCodeBean getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
                                String code = getCodeBean.getCode();
                                // On success the sent number becomes finalNumber, submit is
                                // enabled and the countdown starts; canGetCode stays false until
                                // the countdown's end resets it.
                                if("200".equals(code)){
                                    finalNumber = number;
                                    mResetImmediately.setEnabled(true);
                                    changeBtnGetCode();
                                    ViewUtil.Toasts(BindPhoneActivity.this, "发送验证码成功");
                                }else{
                                    // On a non-200 code, a parse failure, an error or a cancel,
                                    // canGetCode is restored and refreshButtonState is re-run with
                                    // isNoEmpty true, so get-code comes back only if the field
                                    // still holds a valid number.
                                    canGetCode = true;
                                    refreshButtonState(phoneType, true, mNewPhoneNum.getText().toString().trim());
                                    ViewUtil.Toasts(BindPhoneActivity.this,getCodeBean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                canGetCode = true;
                                refreshButtonState(phoneType, true, mNewPhoneNum.getText().toString().trim());
                                ViewUtil.Toasts(BindPhoneActivity.this, getResources().getString(R.string.public_toast1));
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        stopProgressDialog();
                        canGetCode = true;
                        refreshButtonState(phoneType, true, mNewPhoneNum.getText().toString().trim());
                        ViewUtil.Toasts(BindPhoneActivity.this,"请检查您的网络");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        stopProgressDialog();
                        canGetCode = true;
                        refreshButtonState(phoneType, true, mNewPhoneNum.getText().toString().trim());
                        ViewUtil.Toasts(BindPhoneActivity.this,"请检查您的网络");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start();
    }

    /**
     * 停止请求动画
     */
    private void stopProgressDialog() {
        // Nulling the field after closing means a second call finds no dialog and does nothing.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from AppActivityManager, matching addActivity in onCreate; the
        // countdown thread checks isDestroyed to stop on its own.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
