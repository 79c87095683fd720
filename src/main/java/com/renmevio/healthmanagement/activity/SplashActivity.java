/*
 * Shows a full-screen welcome image and asks for storage and camera permissions. Once they are
 * granted, it waits a configurable delay and then sends the user to a screen chosen from saved
 * preference flags. With no saved login it opens the login screen; otherwise it repeats the last
 * login method (WeChat profile, phone and password, or phone verification) against the server.
 * Each of the three network methods signs its fields and posts them as one JSON form field through
 * xUtils; on a "200" reply it hands the parsed data to savePhonePersonInfo and opens the main
 * screen. savePhonePersonInfo writes back the same preference keys that the routing step reads on
 * the next launch, so the key names must match on both sides. An empty reply, a failure, no
 * network or a missing stored field all fall back to the login screen.
 */
package com.renmevio.healthmanagement.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.guide.GuideActivity2;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.bean.UserInfoBean;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionGranted;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 欢迎画面
 */

public class SplashActivity extends HMActivity{
    /**
     * Application instance cached in onCreate so the async login callbacks can pass it to
     * savePhonePersonInfo; it stays null when onCreate returns early for a brought-to-front
     * launch.
     */
    private MyApplication app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Registered before the early-exit check, so the finishActivity(this) call in onDestroy
        // has a matching entry even when the splash closes at once.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // When the launch only brought an existing task to the front, the app is already running,
        // so the splash closes without showing the image or asking for permissions again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        app = ((MyApplication) getApplication());

          setContentView(R.layout.activity_splash);
        // The screen's pixel width and height are passed to MainUtil.scaleBitmap as the requested
        // size for the welcome image.
        int requestWidth = getResources().getDisplayMetrics().widthPixels;
        int requestHeight = getResources().getDisplayMetrics().heightPixels;
        ImageView ivSplash= findViewById(R.id.ivSplash);
        ivSplash.setImageBitmap(MainUtil.scaleBitmap(getResources(), R.mipmap.welcome_hm, requestWidth, requestHeight));
        // Request code 110 ties this request to onBasePermissionGranted, which carries
        // @PermissionGranted(110). The routing to the next screen is started only from that
        // method, so changing one number without the other leaves the splash stuck.
        FePermissions.with(this).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}).rationaleMessage(getResources().getString(R.string.permission_msg_base_info)).requestCode(110).request();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FePermissions gets the raw result together with a callback. When the callback runs, it
        // shows a dialog that cannot be cancelled, and the positive button of that dialog closes
        // the splash without starting any other screen.
        FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults, (deniedRequestCode, permission, grantResult, msg) -> {
            new PermissionSettingDialog.Builder(this)
                    //设置对话框是否能够被取消
                    .setCancelable(false)
                    //设置消息
                    .setMessage(getResources().getString(R.string.permission_msg_request_failed_base))
                    //设置中性按钮以及其点击的事件监听回调
                    .setNeutralText(getResources().getString(R.string.permission_text_go_setting))
                    //设置正确按钮以及其点击监听
                    .setPositiveText(getResources().getString(R.string.permission_text_i_know)).setPositiveListener(v -> finish()).build().show();
        });
    }
    @PermissionGranted(110)
    public void onBasePermissionGranted() {
        // Delay in milliseconds before routing. It is 1024 when the key was never stored, and a
        // stored 2000 would keep the welcome image up for two seconds after the grant.
        final int delayTime = PreferencesUtils.getInstance().getPreferences("extra_delay_time", 1024);
        // The login flag is read once, before the delay; the login-type flags below are read only
        // when the posted runnable runs.
        final boolean isLoggedIn =PreferencesUtils.getInstance().getPreferences("is_login_app",false);

        // The Handler is bound to the looper of the calling thread, and the routing runs there
        // once delayTime has passed.
        new Handler().postDelayed(() -> {
            if (isLoggedIn == false) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.finish();
            }  else{
                // The flags are checked in the order WeChat, phone and password, phone code.
                // savePhonePersonInfo sets exactly one of them true, but if none is set, no new
                // screen is started here and the splash just finishes.
                boolean wx_login=PreferencesUtils.getInstance().getPreferences("login_wx",false);
                boolean phone_password_login=PreferencesUtils.getInstance().getPreferences("login_phone_password",false);
                boolean phone_msg_login=PreferencesUtils.getInstance().getPreferences("login_phone_msg",false);
                if(wx_login){
                    //微信登录

                    String openid= PreferencesUtils.getInstance().getPreferences("wx_info_openid","");
                    String nickname= PreferencesUtils.getInstance().getPreferences("wx_info_nickname","");
                    String sex= PreferencesUtils.getInstance().getPreferences("wx_info_sex","");
                    String city= PreferencesUtils.getInstance().getPreferences("wx_info_city","");
                    String province= PreferencesUtils.getInstance().getPreferences("wx_info_province","");
                    String headimgurl= PreferencesUtils.getInstance().getPreferences("wx_info_headimgurl","");
                    Log.e("dsadsdasdas",openid+"  "+nickname+"  "+sex+"  "+city+"  "+province+"  "+headimgurl+"  ");
                    if (MainUtil.isNetworkAvailable(SplashActivity.this)) {
                        // City and province are sent but not required. An empty openid, nickname,
                        // sex or head image URL means the saved profile is incomplete, and the
                        // user is sent to log in again.
                        if(!"".equals(openid)&&!"".equals(nickname)&&!"".equals(sex)&&!"".equals(headimgurl)){
                            wxloginToNet("login_wx",openid,nickname,sex,city,province,headimgurl);
                        }else{
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        }
                    } else{
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }else if(phone_password_login){
                    //手机登录
                    String phone= PreferencesUtils.getInstance().getPreferences("user_info_phone","");
                    String password= PreferencesUtils.getInstance().getPreferences("user_info_phone_password","");
                    // Without a network connection no login is attempted, so an offline start
                    // always ends on the login screen.
                    if (MainUtil.isNetworkAvailable(SplashActivity.this)) {
                        if(!"".equals(phone)&&!"".equals(password)){
                            loginToNet("login_phone_password",phone,password);
                        }else{
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        }
                    } else{
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }else if(phone_msg_login){
                    //手机验证码登陆
                    String phone= PreferencesUtils.getInstance().getPreferences("user_info_phone","");
                    if (MainUtil.isNetworkAvailable(SplashActivity.this)) {
                        // This route needs only the stored phone number, and the request sends
                        // nothing else.
                        if(!"".equals(phone)){
                            loginMsgToNet("login_phone_msg",phone);
                        }else{
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        }
                    } else{
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }

            }
            // Runs on every path once a route is chosen. The network posts above return before
            // their replies arrive, so the splash is already finishing when a login callback
            // starts the next screen.
            SplashActivity.this.finish();
            // Replaces the default close animation with the app's welcome enter and exit
            // animations; it comes after finish so that it applies to this close.
            overridePendingTransition(R.anim.welcome_screen_enteranim, R.anim.welcome_screen_exitanim);
        }, delayTime);
    }
    /**
     * Signs in with the saved phone alone against the validate URL. On success, the type string
     * "login_phone_msg" lets savePhonePersonInfo keep this same route for the next launch.
     */
    private void loginMsgToNet(final String loginType, final String phone) {
        //签名
        Map<String,Object> signMap=new HashMap<>();
        signMap.put("phone",phone);
        // The signature is computed before "sign" is put into the map, so it covers only the data
        // fields; putting "sign" in first would change what SignUtil signs.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign",sign);

        String login_url=getResources().getString(R.string.url_head)+getResources().getString(R.string.url_validate);
        RequestParams params=new RequestParams(login_url);
        // The whole signed map goes to the server as one JSON string in the form field "params",
        // holding the phone and sign entries.
        params.addBodyParameter("params",new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params",""+params);

        x.http().post(params,new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                // A null body counts as a failure: a toast is shown and the user goes back to the
                // login screen.
                if (result == null) {
                    ViewUtil.Toasts(SplashActivity.this, getResources().getString(R.string.public_toast1));
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else {
                    // The reply is first parsed only for its code, compared as text with "200".
                    // Only on a match is it parsed a second time into LoginBackInfoBean for the
                    // user data.
                    UserInfoBean userInfoBean= new Gson().fromJson(result, UserInfoBean.class);
                    String code =userInfoBean.getCode();
                    if ("200".equals(code)) {
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        savePhonePersonInfo(loginType,app,mLoginBackInfoBean,phone,null,null,null,null,null,null,null);
                        //跳转页面
                        Intent intent= new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        // After the main screen starts, the splash, guide and login screens
                        // tracked by AppActivityManager are closed so none of them stays below the
                        // main screen.
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                        AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                    } else {
                        Intent intent= new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellations both send the user to the login screen with the same
                // check-your-network toast.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to take a cached reply as the result, so the
                // result comes from the network.
                return false;
            }
        });
    }
    /**
     * Repeats a WeChat login from the six stored profile fields. Unlike the two phone routes,
     * success closes only the splash and leaves any guide or login screen as it is.
     */
    private void wxloginToNet(final String loginType, String openid, String nickname, String sex, String city,
                              String province, String headimgurl){
        //签名
        Map<String,Object> signMap=new HashMap<>();
        signMap.put("openid",openid);
        signMap.put("nickname",nickname);
        signMap.put("sex",sex);
        signMap.put("city",city);
        signMap.put("province",province);
        signMap.put("headimgurl",headimgurl);
        // All six fields are signed before "sign" is added, including city and province even when
        // they are empty.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign",sign);

        String login_url=getResources().getString(R.string.url_head)+getResources().getString(R.string.utl_weixin_login);
        RequestParams params=new RequestParams(login_url);
        params.addBodyParameter("params",new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params",""+params);

        x.http().post(params,new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    ViewUtil.Toasts(SplashActivity.this, getResources().getString(R.string.public_toast1));
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else {
                    UserInfoBean userInfoBean= new Gson().fromJson(result, UserInfoBean.class);
                    String code =userInfoBean.getCode();
                    if ("200".equals(code)) {
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        // Phone and password are passed as null here. The WeChat fields are
                        // written back so the next launch can repeat the same request.
                        savePhonePersonInfo(loginType,app,mLoginBackInfoBean,null,null,openid,nickname,sex,city,province,headimgurl);
                        //跳转页面
                        Intent intent= new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                    } else {
                        Intent intent= new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
    /**
     * Repeats a phone and password login against the login URL. The flow matches loginMsgToNet,
     * except that the password is also signed and sent and the request is not logged.
     */
    private void loginToNet(final String loginType, final String phone, final String password) {
        //签名
        Map<String,Object> signMap=new HashMap<>();
        signMap.put("phone",phone);
        signMap.put("password",password);
        String sign = SignUtil.sign(signMap);
        signMap.put("sign",sign);

        String login_url=getResources().getString(R.string.url_head)+getResources().getString(R.string.url_login);
        RequestParams params=new RequestParams(login_url);
        params.addBodyParameter("params",new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);

        x.http().post(params,new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    ViewUtil.Toasts(SplashActivity.this, getResources().getString(R.string.public_toast1));
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else {
                    UserInfoBean userInfoBean= new Gson().fromJson(result, UserInfoBean.class);
                    String code =userInfoBean.getCode();
                    if ("200".equals(code)) {
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                     // The password is passed on so savePhonePersonInfo stores it again for the
                     // next automatic login.
                     savePhonePersonInfo(loginType,app,mLoginBackInfoBean,phone,password,null,null,null,null,null,null);
                        //跳转页面
                        Intent intent= new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                        AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                    } else {
                        Intent intent= new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                ViewUtil.Toasts(SplashActivity.this,"请检查您的网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
    /**
     * Saves the result of a successful login. The server's user data goes to MyApplication, and
     * the preference keys read by onBasePermissionGranted are rewritten so that exactly one
     * login-type flag is true. A loginType matching none of the three strings writes nothing.
     */
    private void savePhonePersonInfo(String loginType,MyApplication app, LoginBackInfoBean loginBackInfoBean,
                                     String phone, String password, String openid, String nickname, String sex, String city,
                                     String province, String headimgurl){
        // loginType comes from the literal strings passed by the three callers, so equals is never
        // called on null here.
        if(loginType.equals("login_wx")){
            MyApplication.setUserInfo(loginBackInfoBean.getData());
            PreferencesUtils.getInstance().putPreferences("is_login_app",true);

            PreferencesUtils.getInstance().putPreferences("save_user_info",true);
            PreferencesUtils.getInstance().putPreferences("login_wx",true);
            PreferencesUtils.getInstance().putPreferences("login_phone_password",false);
            PreferencesUtils.getInstance().putPreferences("login_phone_msg",false);


            PreferencesUtils.getInstance().putPreferences("wx_info_openid",openid);
            PreferencesUtils.getInstance().putPreferences("wx_info_nickname",nickname);
            PreferencesUtils.getInstance().putPreferences("wx_info_sex",sex);
            PreferencesUtils.getInstance().putPreferences("wx_info_city",city);
            PreferencesUtils.getInstance().putPreferences("wx_info_province",province);
            PreferencesUtils.getInstance().putPreferences("wx_info_headimgurl",headimgurl);

            // The account phone comes from the server reply, not from local input. A null or empty
            // phone clears the stored number and marks it absent; any other value is stored and
            // marked present.
            if(loginBackInfoBean.getData().getPhone()!=null){
                if("".equals(loginBackInfoBean.getData().getPhone())){
                    PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",false);
                    PreferencesUtils.getInstance().putPreferences("user_info_phone",null);
                }else {
                    PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",true);
                    PreferencesUtils.getInstance().putPreferences("user_info_phone",loginBackInfoBean.getData().getPhone());
                }
            }else {
                PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",false);
                PreferencesUtils.getInstance().putPreferences("user_info_phone",null);
            }



        }else if(loginType.equals("login_phone_password")){
            MyApplication.setUserInfo(loginBackInfoBean.getData());
            PreferencesUtils.getInstance().putPreferences("is_login_app",true);


            PreferencesUtils.getInstance().putPreferences("save_user_info",true);
            PreferencesUtils.getInstance().putPreferences("login_phone_password",true);
            PreferencesUtils.getInstance().putPreferences("login_wx",false);
            PreferencesUtils.getInstance().putPreferences("login_phone_msg",false);


            // For a phone and password login, the phone is the one the user signed in with, so it
            // is always marked present.
            PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",true);
            PreferencesUtils.getInstance().putPreferences("user_info_phone",phone);
            PreferencesUtils.getInstance().putPreferences("user_info_phone_password",password);
        }else if(loginType.equals("login_phone_msg")){
            MyApplication.setUserInfo(loginBackInfoBean.getData());
            PreferencesUtils.getInstance().putPreferences("is_login_app",true);


            PreferencesUtils.getInstance().putPreferences("save_user_info",true);
            PreferencesUtils.getInstance().putPreferences("login_phone_password",false);
            PreferencesUtils.getInstance().putPreferences("login_wx",false);
            PreferencesUtils.getInstance().putPreferences("login_phone_msg",true);


            PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean",true);
            PreferencesUtils.getInstance().putPreferences("user_info_phone",phone);
            // The stored password becomes an empty string, which the phone and password route
            // treats as missing.
            PreferencesUtils.getInstance().putPreferences("user_info_phone_password","");
        }
    }
    /**
     * Handler for request code 113. It shows a titled dialog with an acknowledge button and a
     * go-to-settings button, and no click listeners are attached to them here.
     */
    @PermissionGranted(113)
    public void onCameraPermissionGranted() {
        new PermissionSettingDialog.Builder(this)
                //设置对话框的标题
                .setTitle(getResources().getString(R.string.permission_title_confirm))
                //设置消息
                .setMessage(getResources().getString(R.string.permission_msg_request_failed_camera))
                //设置正确按钮以及其点击监听
                .setPositiveText(getResources().getString(R.string.permission_text_i_know))
                //设置中性按钮以及其点击的事件监听回调
                .setNeutralText(getResources().getString(R.string.permission_text_go_setting)).build().show();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from AppActivityManager, matching the addActivity call in
        // onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
