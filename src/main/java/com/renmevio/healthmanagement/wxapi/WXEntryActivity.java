/*
 * Handles the result the WeChat SDK returns for a login or share request and, for a successful
 * login, runs three network calls that end in the app's own login. onCreate, onNewIntent and
 * onActivityResult pass the incoming intent to the SDK, which calls back into onResp. A login code
 * is exchanged for an access token, the token for the user's profile, and the profile is signed
 * and posted to the app server. On a "200" reply the user data and profile fields are stored,
 * MainActivity starts and the earlier entry screens are finished.
 */
package com.renmevio.healthmanagement.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.SplashActivity;
import com.renmevio.healthmanagement.activity.guide.GuideActivity2;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.bean.UserInfoBean;
import com.renmevio.healthmanagement.bean.WXAccessTokenEntity;
import com.renmevio.healthmanagement.bean.WXBaseRespEntity;
import com.renmevio.healthmanagement.bean.WXUserInfo;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * SDK handle created in onCreate. onActivityResult and onNewIntent use it without a null
     * check, so they rely on onCreate having run first.
     */
    private IWXAPI api;
    /**
     * Starts as the dialog LoginActivity left open, so this screen can close it. It is set to null
     * once closed, and openProgressDialog creates a new one before the server login.
     */
    private Dialog mloadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app's activity manager so the server-login callbacks can later finish
        // this screen, and the entry screens, by class.
        AppActivityManager.getAppActivityManager().addActivity(this);
        mloadingDialog = LoginActivity.wxloadingDialog;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        try {
            // handleIntent reads the intent and, when it carries an SDK request or response, calls
            // onReq or onResp on this activity. A false result means the SDK did not accept the
            // intent, so the screen closes. An exception is only printed and leaves the activity
            // open.
            boolean result = api.handleIntent(getIntent(),this);
            if (!result) {
                Log.e("error", "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered back to this activity go through the SDK the same way as the launching
        // intent.
        api.handleIntent(data,this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent before the SDK reads it. The
        // activity then finishes right after the dispatch.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();

    }

    /**
     * Requests coming from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Converts the SDK response into the app's entity by serialising it to JSON and parsing it
        // back. The login code read below through getCode comes from this copy.
        WXBaseRespEntity entity= JSON.parseObject(JSON.toJSONString(baseResp),WXBaseRespEntity.class);
        String result = "";
        // Codes -6, -4 and -2 each close the dialog, show a toast and finish. Any other non-zero
        // code reaches the outer default.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_BAN://-6 签名错误
                stopProgressDialog();
                result = "签名错误";
                ViewUtil.Toasts(WXEntryActivity.this,
                        "签名错误");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //-4 发送被拒绝
                stopProgressDialog();
                result = "发送被拒绝";
                ViewUtil.Toasts(WXEntryActivity.this,
                        "发送被拒绝");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://-2 取消发送
                stopProgressDialog();
                result = "发送取消";
                ViewUtil.Toasts(WXEntryActivity.this,
                        "发送取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK://0：成功
                // Every case of this nested switch returns, so success never falls through to the
                // outer default or to the toast after the switch.
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH://登录
                        stopProgressDialog();
                        result = "发送成功";
                        // Exchanges the one-time authorization code for an access token and
                        // openid. The activity is not finished on this path, so it stays alive for
                        // the asynchronous callbacks that follow.
                        OkHttpUtils.get()
                                .url(getString(R.string.url_weixin_api) + "sns/oauth2/access_token")
                                .addParams("appid","YOUR_WX_APP_ID")
                                .addParams("secret","YOUR_WX_APP_SECRET")
                                .addParams("code",entity.getCode())
                                .addParams("grant_type", "authorization_code")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ViewUtil.Toasts(WXEntryActivity.this,
                                                "请求错误..");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // A parse that yields null ends the flow with a toast.
                                        // Otherwise the token and openid drive the profile
                                        // request.
                                        WXAccessTokenEntity accessTokenEntity= JSON.parseObject(response, WXAccessTokenEntity.class);
                                        if (accessTokenEntity!=null){
                                            getUserInfo(accessTokenEntity);
                                        }else {
                                            ViewUtil.Toasts(WXEntryActivity.this,
                                                    "获取失败");
                                        }
                                    }
                                });
                        // This toast appears at once, before the token request has answered.
                        ViewUtil.Toasts(WXEntryActivity.this,
                                result);
                        return;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享
                        Log.e("分享成功 ", "分享成功 ");
                        result = "分享成功";
                        // A successful share finishes the screen and then shows its toast, with
                        // this activity as the context.
                        finish();
                        ViewUtil.Toasts(WXEntryActivity.this,
                                result);
                        return;
                    default:
                        ViewUtil.Toasts(WXEntryActivity.this,
                                result);
                        return;
                }
            // Covers the remaining non-zero codes, for example ERR_SENT_FAILED (-3) or
            // ERR_UNSUPPORT (-5). Each closes the dialog and finishes, and the toast after the
            // switch shows the generic message.
            default:
                stopProgressDialog();
                result = "发送返回";
                finish();
                break;
        }
        ViewUtil.Toasts(WXEntryActivity.this,
                result);
    }

    /**
     * Second request in the login chain: the access token plus openid return the user's profile.
     * Its openid, nickname, sex, city, province and avatar URL become the fields of the server
     * login.
     */
    private void getUserInfo(WXAccessTokenEntity accessTokenEntity) {
        OkHttpUtils.get()
                .url(getString(R.string.url_weixin_api) + "sns/userinfo")
                .addParams("access_token",accessTokenEntity.getAccess_token())
                .addParams("openid",accessTokenEntity.getOpenid())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ViewUtil.Toasts(WXEntryActivity.this,
                                "获取错误..");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("userInfo:","userInfo:"+response);
                        WXUserInfo wxResponse= JSON.parseObject(response, WXUserInfo.class);
                        Log.e("微信登录资料已获取，后续未完成","微信登录资料已获取，后续未完成");
                        String openid=wxResponse.getOpenid();
                        String nickname=wxResponse.getNickname();
                        // String.valueOf turns sex into text, so every value placed in the signed
                        // map is a String.
                        String sex=String.valueOf(wxResponse.getSex());
                        String city=wxResponse.getCity();
                        String province=wxResponse.getProvince();
                        String headimgurl=wxResponse.getHeadimgurl();
                            // Connectivity is checked only before the server login. When offline,
                            // a toast is shown and the activity stays open.
                            if (MainUtil.isNetworkAvailable(WXEntryActivity.this)) {
                                // stopProgressDialog already set the field to null when the login
                                // response arrived, so a fresh dialog is created here.
                                openProgressDialog();
                                wxloginToNet(openid, nickname, sex, city, province, headimgurl);
                            } else {
                                ViewUtil.Toasts(WXEntryActivity.this,
                                        getResources().getString(R.string.network_available));
                            }
                    }
                });

    }

    /**
     * Posts the profile to the app server as a single form field named "params" that holds signed
     * JSON. The reply decides between entering MainActivity and showing the server's message.
     */
    private void wxloginToNet(String openid, String nickname, String sex, String city, String province, String headimgurl) {

        final Map<String, Object> signMap = new HashMap<>();
        signMap.put("openid", openid);
        signMap.put("nickname", nickname);
        signMap.put("sex", sex);
        signMap.put("city", city);
        signMap.put("province", province);
        signMap.put("headimgurl", headimgurl);

        // The signature covers only the six profile fields, because it is computed before "sign"
        // itself is added to the map.
        final String sign = SignUtil.sign(signMap);//签名
        signMap.put("sign", sign);
        String login_url=getResources().getString(R.string.url_head)+getResources().getString(R.string.utl_weixin_login);
        RequestParams params = new RequestParams(login_url);
        // The whole map, including sign, is serialised to JSON and sent as one body parameter.
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params",""+params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // With a null body, only the dialog closes and a toast shows; this activity stays
                // open.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(WXEntryActivity.this,
                            getResources().getString(R.string.public_toast1));
                } else {
                    Gson gsons = new Gson();
                    String code=null;
                    // The same body is parsed twice: first as UserInfoBean to read the status
                    // code, then as LoginBackInfoBean for the user data or the message.
                    UserInfoBean userInfoBean = gsons.fromJson(result, UserInfoBean.class);
                    code=userInfoBean.getCode();
                    // Only the exact string "200" counts as success. Any other code, including a
                    // null one, shows the server's message and finishes this screen.
                    if ("200".equals(code)){
                        MyApplication app = (MyApplication) getApplication();
                        Gson gson = new Gson();
                        LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
                        savePhonePersonInfo(app, mLoginBackInfoBean,null, openid, nickname, sex, city,  province, headimgurl);
                        stopProgressDialog();
                        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                        WXEntryActivity.this.startActivity(intent);
                        // After MainActivity starts, the splash, guide, login and this screen are
                        // finished by class, so pressing back from the main screen does not return
                        // to them.
                        AppActivityManager.getAppActivityManager().finishActivity(SplashActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(GuideActivity2.class);
                        AppActivityManager.getAppActivityManager().finishActivity(LoginActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(WXEntryActivity.class);
                    } else {
                        stopProgressDialog();
                        AppActivityManager.getAppActivityManager().finishActivity(WXEntryActivity.class);
                        ViewUtil.Toasts(WXEntryActivity.this, gsons.fromJson(result, LoginBackInfoBean.class).getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                AppActivityManager.getAppActivityManager().finishActivity(WXEntryActivity.class);
                ViewUtil.Toasts(WXEntryActivity.this,
                        "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                AppActivityManager.getAppActivityManager().finishActivity(WXEntryActivity.class);
                ViewUtil.Toasts(WXEntryActivity.this,
                        "请检查您的网络");
            }

            // onFinished also runs after the other callbacks. A second stopProgressDialog call
            // does nothing because the field is already null.
            @Override
            public void onFinished() {
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    /**
     * Marks the session as a WeChat login, clears the phone-login flags and stores each profile
     * field under its own key. The user data also goes into MyApplication.
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean loginBackInfoBean, String phone, String openid, String nickname, String sex, String city, String province, String headimgurl) {
        MyApplication.setUserInfo(loginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("is_login_app", true);
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        PreferencesUtils.getInstance().putPreferences("login_wx", true);
        PreferencesUtils.getInstance().putPreferences("login_phone_password", false);
        PreferencesUtils.getInstance().putPreferences("login_phone_msg", false);
        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", false);
        PreferencesUtils.getInstance().putPreferences("wx_info_openid", openid);
        PreferencesUtils.getInstance().putPreferences("wx_info_nickname", nickname);
        PreferencesUtils.getInstance().putPreferences("wx_info_sex", sex);
        PreferencesUtils.getInstance().putPreferences("wx_info_city", city);
        PreferencesUtils.getInstance().putPreferences("wx_info_province", province);
        PreferencesUtils.getInstance().putPreferences("wx_info_headimgurl", headimgurl);

        // A null phone and an empty phone both store false with a null number. Only a non-empty
        // value, for example "13800000000", is saved with the flag set to true.
        if (loginBackInfoBean.getData().getPhone()!=null) {
            if ("".equals(loginBackInfoBean.getData().getPhone())) {
                PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", false);
                PreferencesUtils.getInstance().putPreferences("user_info_phone", null);
            } else {
                PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
                PreferencesUtils.getInstance().putPreferences("user_info_phone", loginBackInfoBean.getData().getPhone());
            }
        }else{
            PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", false);
            PreferencesUtils.getInstance().putPreferences("user_info_phone", null);
        }
    }

    /**
     * 打开对话框
     */
    private void openProgressDialog() {
        // Creates a dialog only when none is held, so repeated calls do not stack dialogs.
        if (mloadingDialog == null) {
            mloadingDialog = ViewUtil.createLoadingDialog(this,
                    getResources().getString(R.string.wait));
        }

    }

    /**
     * 停止对话框
     */
    private void stopProgressDialog() {
        if (mloadingDialog != null) {
            // Clearing the field after closing makes later calls a no-op.
            ViewUtil.closeDialog(mloadingDialog);
            mloadingDialog = null;
        }
    }
}
