/*
 * Runs a phone-number sign-up screen. The user types a phone number and asks for an SMS code, then
 * enters the code and a password twice. A code request posts a signed JSON body to the server. A
 * "200" reply saves the number in finalNumber, greys the code button and starts a 60-second
 * countdown thread that sets it back. Text watchers on the code and password fields switch the
 * submit button on and off, and submit runs a chain of checks before posting the registration. On
 * a "200" reply the user data and login flags are stored, MainActivity opens and the earlier entry
 * screens are finished.
 */
package com.renmevio.healthmanagement.activity.login;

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

public class RegisterActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    //验证填写的电话
    private EditText validateNum;
    //获取验证码
    private TextView IdentifyingcodeBtn;
    //验证填写的验证码
    private EditText mValidateNumCode;
    //验证填写的密码
    private EditText mValidateNumPassword;
    //验证确认填写的密码
    private EditText mConfirmNumPassword;

    //立即重置
    private TextView mResetImmediately;

    //点击事件控制
    private Boolean canGetCode=true;
    /**
     * Read by the countdown thread: it is set false when the countdown loop ends and set back to
     * true, together with countdownSeconds, before that thread exits.
     */
    private boolean countdownIdle=true;
    /**
     * Seconds left before a new code can be requested. The countdown thread decrements it, the UI
     * thread reads it for the button label, and it is reset to 60 when the countdown ends.
     */
    private int countdownSeconds=60;
    /**
     * Holds the most recently started countdown thread.
     */
    private Thread thread=null;
    /**
     * Tags passed to refreshButtonState to tell it which text watcher fired; they are compared
     * with equals, not by reference.
     */
    private String passwordType="PASSWORD";
    private String codeType="CODE";
    /**
     * Loading dialog shown while a request is pending; stopLoadingDialog closes it and sets it
     * back to null.
     */
    private Dialog loadingDialog;
    /**
     * Number for which the server last accepted a code request, null until then. Submit is refused
     * unless the typed number equals it, so changing the number after a code is sent means a new
     * code must be requested.
     */
    private String finalNumber=null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_register);
        // Registers this screen with AppActivityManager so it can be finished by class after a
        // successful registration.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // Views must be looked up first, because bindData and setListener dereference the fields
        // that findView fills.
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        validateNum = findViewById(R.id.validate_num);
        IdentifyingcodeBtn = findViewById(R.id.identifyingcode_btn);
        mValidateNumCode = findViewById(R.id.validate_num_code);
        mValidateNumPassword = findViewById(R.id.validate_num_password);
        mConfirmNumPassword = findViewById(R.id.confirm_num_password);
        mResetImmediately = findViewById(R.id.reset_immediately);
    }

    private void bindData() {
        mHeadTitle.setText("注册");
        // The code button starts enabled in the title colour. After a countdown it is enabled
        // again only if the typed number passes isMobileNO.
        IdentifyingcodeBtn.setEnabled ( true );//开启点击
        IdentifyingcodeBtn.setTextColor ( getResources ().getColor ( R.color.unify_title_color ) );//恢复字体颜色
    }

    private void setListener() {
        //返回
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取验证码
        IdentifyingcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is made without a network; the user only gets a toast.
                if(MainUtil.isNetworkAvailable(RegisterActivity.this)){
                    String number = validateNum.getText().toString().trim();
                    // An empty number, or one that isMobileNO rejects, stops here with a prompt
                    // and no dialog.
                    if ("".equals(number) || !VerifyPhoneEmail.isMobileNO(number)) {
                        ViewUtil.Toasts ( RegisterActivity.this, "请填写您的手机号" );
                    } else {
                        // The dialog is created before the request starts. Each callback of
                        // getidentifyingcode closes it through stopLoadingDialog.
                        loadingDialog=ViewUtil.createLoadingDialog(RegisterActivity.this,getResources().getString(R.string.wait));
                        getidentifyingcode ( number );//获取验证码
                    }
                }else{
                    ViewUtil.Toasts ( RegisterActivity.this, "请检查您的网络" );
                }

            }
        });
        //填写的密码
        mValidateNumPassword.addTextChangedListener ( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a password of only spaces counts as empty.
                String content=s.toString().trim();
                Boolean hasPassword = !TextUtils.isEmpty(content);
                // refreshButtonState re-reads every field, so typing here can enable or disable
                // submit whatever the other fields hold.
                refreshButtonState(passwordType,hasPassword,content);

            }
        } );
        //填写的验证号码
        mValidateNumCode.addTextChangedListener ( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content=s.toString().trim();
                Boolean hascode = !TextUtils.isEmpty(content);
                // Same path as the password watcher, but tagged with codeType so the code branch
                // of refreshButtonState runs.
                refreshButtonState(codeType,hascode,content);
            }
        } );
        //立即重置
        mResetImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure with a toast: number
                // present, number equal to finalNumber, code non-empty and exactly 6 characters,
                // password 6 to 16 characters, confirmation equal. For example, a 5-character
                // password such as "abc12" gets the too-short toast, and a 17-character one gets
                // the too-long toast.
                String nowNumber = validateNum.getText().toString().trim();
                if("".equals(nowNumber)){//验证电话号码
                    ViewUtil.Toasts ( RegisterActivity.this, "手机号码为空" );
                }else {
                    // A null finalNumber means no code request has succeeded on this screen yet.
                    if(finalNumber==null){
                        ViewUtil.Toasts ( RegisterActivity.this, "验证失败" );
                    }else{
                        if(!finalNumber.equals(nowNumber)){
                            ViewUtil.Toasts ( RegisterActivity.this, "验证失败" );
                        }else{
                            String nowCode = mValidateNumCode.getText().toString().trim();
                            if("".equals(nowCode)){//验证验证码
                                ViewUtil.Toasts ( RegisterActivity.this,"验证码为空");
                            }else{
                                int nowCodelength=mValidateNumCode.getText().toString().trim().length();
                                // Only the trimmed length is tested here: "12345" fails, while any
                                // 6 characters pass.
                                if(nowCodelength!=6){
                                    ViewUtil.Toasts ( RegisterActivity.this,"请填写6位以数字验证码" );
                                }else{
                                    String nowPassword = mValidateNumPassword.getText().toString().trim();
                                    if("".equals(nowPassword)){
                                        ViewUtil.Toasts ( RegisterActivity.this,"密码为空" );
                                    }else{
                                        int nowPasswordlength=mValidateNumPassword.getText().toString().trim().length();
                                        if(nowPasswordlength<6){
                                            ViewUtil.Toasts ( RegisterActivity.this,"请填写6位以上数字或英文" );
                                        }else{
                                            if(nowPasswordlength>16){
                                                ViewUtil.Toasts ( RegisterActivity.this,"请填写16位以下数字或英文" );
                                            }else{
                                                //验证两次密码
                                                String confirmPassword = mConfirmNumPassword.getText().toString().trim();
                                                // Both values are trimmed, so spaces around either
                                                // password do not cause a mismatch.
                                                if(!confirmPassword.equals(nowPassword)){
                                                    ViewUtil.Toasts ( RegisterActivity.this,"密码不一致" );
                                                }else{
                                                    //提交注册
                                                    loadingDialog = ViewUtil.createLoadingDialog ( RegisterActivity.this, getResources ().getString ( R.string.wait ) );
                                                    getDataToNet(nowNumber,nowPassword,nowCode);
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Builds a map of phone, MD5 of the password and the code, signs it, and posts the whole map
     * as JSON in a single "params" body field.
     */
    private void getDataToNet(String nowNumber, String nowPassword,String nowCode) {
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("phone", nowNumber);
        // The password is sent, and later saved, only as its xUtils MD5 string.
        String mds_password = MD5.md5 ( nowPassword );
        signMap.put ( "password", mds_password );
        if("".equals(finalNumber)){
            return;
        }else{
            signMap.put ( "code", nowCode );
        }

        // The signature is computed over the map before "sign" is added, so it covers only phone,
        // password and code.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        // The endpoint is the url_head string resource joined with the url_forget_password string
        // resource.
        String url_registerservlet=getResources().getString(R.string.url_head)+
                getResources().getString(R.string.url_forget_password);
        RequestParams params = new RequestParams(url_registerservlet);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {

            private LoginBackInfoBean mLoginBackInfoBeans;

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to take a cached reply in place of the network
                // response.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is closed first, so it is dismissed whatever the reply holds.
                stopLoadingDialog();
                if(result==null){
                    ViewUtil.Toasts ( RegisterActivity.this,getResources().getString(R.string.public_toast1) );
                }else{
                    // Success is only the string code "200". Any other code shows the server's
                    // message as a toast and leaves the screen open.
                    mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                    String code=mLoginBackInfoBeans.getCode();
                    if("200".equals(code)){
                        MyApplication app = (MyApplication) getApplication();
                        // Hashes nowPassword again, giving the same MD5 value that was sent, so
                        // the saved password matches the server's copy.
                        String mds_password = MD5.md5 ( nowPassword );
                        savePhonePersonInfo(app, mLoginBackInfoBeans, nowNumber, mds_password);
                        stopLoadingDialog();
                        // Opens MainActivity, then finishes the splash, guide, login and register
                        // screens so Back does not return to the entry flow.
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                        AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(RegisterActivity.class);
                    }else{
                        ViewUtil.Toasts ( RegisterActivity.this, mLoginBackInfoBeans.getMessage() );
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopLoadingDialog();
                // Every transport error gets the same network toast; the throwable is not shown.
                ViewUtil.Toasts ( RegisterActivity.this, "请检查您的网络" );
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancelled registration only closes the dialog, with no toast.
                stopLoadingDialog();
            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * 保存用户信息
     *
     * @param app
     * @param mLoginBackInfoBean
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String phone, String password) {
        // Puts the server's user data in MyApplication and sets the flags that mark
        // phone-and-password as the active login, with WeChat and SMS-code login off.
        MyApplication.setUserInfo(mLoginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("is_login_app", true);
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        PreferencesUtils.getInstance().putPreferences("login_phone_password",true);
        PreferencesUtils.getInstance().putPreferences("login_wx",false);
        PreferencesUtils.getInstance().putPreferences("login_phone_msg",false);
        //记录微信userInfo
        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);
        //记录手机号和密码userInfo
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
        // Stores the phone and the MD5 password under the user_info keys for later phone logins.
        PreferencesUtils.getInstance().putPreferences("user_info_phone", phone);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_password", password);
    }

    /**
     * Starts a new thread that builds the code request and passes it to x.http().post. Only the
     * phone number is signed and sent.
     */
    private void getidentifyingcode(final String number) {
        new Thread ( new Runnable() {
            private PhoneLoginGetCodeBean getCodeBean;

            @Override
            public void run() {
                Map<String, Object> signMap = new HashMap<String, Object>();
                signMap.put("phone",number);
                String sign = SignUtil.sign(signMap);
                signMap.put("sign", sign);

                String messageCode_url=getResources().getString(R.string.url_head)+
                        getResources().getString(R.string.url_getcode);
                RequestParams params = new RequestParams(messageCode_url);
                params.addBodyParameter("params", new Gson().toJson(signMap));
                params.setConnectTimeout(Contents.POSTTIMEOUT);
                // Logs the request parameters at error level with the tag "params".
                Log.e("params",""+params);
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        stopLoadingDialog();
                        if(result==null){
                            ViewUtil.Toasts ( RegisterActivity.this,getResources().getString(R.string.public_toast1) );
                        }else{
                            Log.e("result",result);
                            // A reply that Gson cannot parse is caught and printed. The dialog is
                            // already closed and no toast is shown.
                            try{
                                getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
                                String code=getCodeBean.getCode();
                                // On "200", the number is remembered for the submit check, the
                                // button is greyed and disabled, and the countdown starts.
                                if("200".equals(code)){
                                    finalNumber = number;
                                    canGetCode=false;
                                    IdentifyingcodeBtn.setEnabled(false);
                                    IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
                                    changeBtnGetCode();
                                    ViewUtil.Toasts ( RegisterActivity.this, "发送验证码成功" );
                                }else{
                                    ViewUtil.Toasts ( RegisterActivity.this, getCodeBean.getMessage() );
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        stopLoadingDialog();
                        ViewUtil.Toasts ( RegisterActivity.this, "请检查您的网络" );
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        stopLoadingDialog();
                        // Unlike the registration request, a cancelled code request also shows the
                        // network toast.
                        ViewUtil.Toasts ( RegisterActivity.this, "请检查您的网络" );
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start ();
    }
    //验证码倒计时
    private void changeBtnGetCode() {
        // Each pass decrements countdownSeconds, posts a label update to the UI thread and sleeps
        // one second. Starting from 60, the first pass shows "59秒后重试", so the button stays locked
        // for about 60 seconds.
        thread = new Thread(){
            @Override
            public void run() {
                if(countdownIdle){
                    while(countdownSeconds>0){
                        countdownSeconds--;
                        // Leaving the screen ends the loop early. The isDestroyed check below then
                        // skips the UI reset.
                        if(RegisterActivity.this.isDestroyed()){
                            break;
                        }
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IdentifyingcodeBtn.setText(countdownSeconds+"秒后重试");
                                // Clearing clickable as well as enabled keeps taps ignored while
                                // the countdown runs.
                                IdentifyingcodeBtn.setClickable(false);
                            }
                        });

                        try{
                            Thread.sleep(1000);
                        }catch(InterruptedException e){
                            throw new RuntimeException(e);
                        }
                    }
                    countdownIdle=false;

                }

                // Restores the start value so the next successful request counts down from 60
                // again.
                countdownSeconds=60;
                countdownIdle=true;
                if(!RegisterActivity.this.isDestroyed()) {
                    RegisterActivity.this.runOnUiThread ( new Runnable() {
                        @Override
                        public void run() {
                            IdentifyingcodeBtn.setText ( "获取验证码" );
                            // Clickability and canGetCode come back in every case, but the button
                            // is enabled and recoloured only when the typed number is non-empty
                            // and passes isMobileNO. Otherwise it stays grey and disabled.
                            canGetCode=true;
                            IdentifyingcodeBtn.setClickable ( true );
                            if(TextUtils.isEmpty(validateNum.getText().toString().trim())){
                            }else  if(VerifyPhoneEmail.isMobileNO(validateNum.getText().toString().trim())){
                                IdentifyingcodeBtn.setEnabled ( true );//开启点击
                                IdentifyingcodeBtn.setTextColor ( getResources().getColor(R.color.unify_title_color) );//恢复字体颜色
                            }
                        }
                    } );}else{
                    return;
                }

            }
        };
        thread.start();
    }
    //登录按键变色
    private void refreshButtonState(String type, Boolean isNoEmpty,String content) {
        // Password branch: submit is enabled only when the password is non-empty, the phone passes
        // isMobileNO and the code is non-empty. Length limits and the finalNumber match are left
        // to the submit handler.
        if(passwordType.equals(type)){
            //密码
            String editPassword= mValidateNumPassword.getText().toString().trim();
            String editPhone=validateNum.getText().toString().trim();
            String editCode= mValidateNumCode.getText().toString().trim();
            if(("".equals(editPassword))|| !VerifyPhoneEmail.isMobileNO(editPhone)||"".equals(editCode)){
              mResetImmediately.setEnabled ( false );
                //不能登陆
            }else{
                //验证可用手机号
                mResetImmediately.setEnabled(true);
            }
        }else if(codeType.equals(type)){
            String editPhone= validateNum.getText().toString().trim();
            String editPassword= mValidateNumPassword.getText().toString().trim();
            // Code branch: the same conditions, also using isNoEmpty and content from the code
            // watcher, which describe the same trimmed code field.
            if(("".equals(editPassword))||!isNoEmpty||("").equals(content)|| ("").equals(editPhone) ||
                    !VerifyPhoneEmail.isMobileNO(editPhone)){
                mResetImmediately.setEnabled ( false );
            }else{
                mResetImmediately.setEnabled(true);
            }
            //判断验证码和密码不能为空才能可以登陆
        }
    }

    private void stopLoadingDialog() {
        // The null check, plus resetting the field to null, means a second call closes nothing;
        // onSuccess of the registration request calls it twice.
        if(loadingDialog!=null){
            /**
             * 关闭loading弹框
             */
            ViewUtil.closeDialog ( loadingDialog );
            loadingDialog = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On teardown this screen is also passed to AppActivityManager.finishActivity.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
