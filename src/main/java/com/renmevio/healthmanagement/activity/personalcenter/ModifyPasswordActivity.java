/*
 * Lets the signed-in user set a first password or change an existing one, picking the mode from
 * the "ispassword" intent extra. With "0" the old-password row is hidden and the user id plus the
 * MD5 of the new password go to the set-password endpoint. With "1" the row is shown and the phone
 * plus the MD5 of the old and new passwords go to the modify endpoint. onCreate reads the extra,
 * then findView, bindData and setListener run in that order; the click handler validates input,
 * opens the shared loadingDialog and posts. On response code "200" the returned user data replaces
 * the app's user info, and this screen and the password-manage screen are closed.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends Activity {
    private ImageView mHeadBack; //返回按钮
    private TextView mHeadTitle; //标题
    private EditText mOldPassword; //原始密码
    private EditText mNewPassword; //新密码
    private EditText mNewPasswordAgain; //重新输入新密码
    private TextView mResetImmediately; //立即重置密码
    private MyApplication app;
    /**
     * Both userphone and id stay null when the app's user info has no value for them; the click
     * handler then skips the request without showing a message.
     */
    private String userphone=null;
    private String id=null;
    private LinearLayout mOldPasswordLayout;
    private View mOldPasswordLayoutView;
    /**
     * Mode flag from the intent: "0" means no old password exists, "1" means one must be entered;
     * any other value makes the reset button do nothing.
     */
    private String ispassword;
    /**
     * Set just before each request and nulled by stopProgressDialog, so closing it from several
     * callbacks only dismisses it once.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(ModifyPasswordActivity.this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_modifypassword);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // Must be read before findView, because findView uses it to decide whether the
        // old-password row is shown.
        ispassword=getIntent().getStringExtra("ispassword");
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mOldPasswordLayout = findViewById(R.id.old_phone_num_layout);
        mOldPasswordLayoutView = findViewById(R.id.old_phone_num_layout_view);
        mOldPassword = findViewById(R.id.old_phone_num);
        mNewPassword = findViewById(R.id.new_phone_num);
        mNewPasswordAgain = findViewById(R.id.new_phone_num_again);
        mResetImmediately = findViewById(R.id.reset_immediately);
        // When the extra is missing, empty or neither "0" nor "1", both old-password views keep
        // the visibility declared in the layout.
        if (ispassword!=null&&!"".equals(ispassword)){
            if ("0".equals(ispassword)){
                mOldPasswordLayout.setVisibility(View.GONE);
                mOldPasswordLayoutView.setVisibility(View.GONE);
            }else if ("1".equals(ispassword)){
                mOldPasswordLayout.setVisibility(View.VISIBLE);
                mOldPasswordLayoutView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindData() {
        mHeadTitle.setText("修改密码");
        // getUserInfo() is dereferenced directly, so this needs the application to already hold a
        // user object, as it does after login.
        if (app.getUserInfo().getPhone()!=null&&!"".equals(app.getUserInfo().getPhone())){
            userphone=app.getUserInfo().getPhone();
        }
        if (app.getUserInfo().getId()!=null&&!"".equals(app.getUserInfo().getId())){
            id=app.getUserInfo().getId();
        }
    }

    private void setListener() {
        //返回按钮
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //立即重置
        mResetImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mode split as in findView: branch "0" validates only the two new-password
                // fields, branch "1" also requires the old one.
                if (ispassword!=null&&!"".equals(ispassword)){
                    if ("0".equals(ispassword)){
                        String newPassword = mNewPassword.getText().toString().trim();
                        // Input is trimmed first, so "  abc  " becomes "abc"; its length of 3 then
                        // fails the range check below.
                        if ("".equals(newPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_empty_newpassword));
                            return;
                        }else if (newPassword.length() < 6 || newPassword.length() > 16) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_newpassword));
                            return;
                        }
                        String newPasswordAgain = mNewPasswordAgain.getText().toString().trim();
                        if ("".equals(newPasswordAgain)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_empty_again_newpassword));
                            return;
                        }else if (newPasswordAgain.length() < 6 || newPasswordAgain.length() > 16) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_again_newpassword));
                            return;
                        }else if (!newPasswordAgain.equals(newPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_newpassword_again_newpassword));
                            return;
                        }
                        if (MainUtil.isNetworkAvailable(ModifyPasswordActivity.this)) {
                            // The loading dialog is opened only when a request will really be
                            // sent, so no dialog is left open when id is absent.
                            if (id!=null&&!"".equals(id)){
                                loadingDialog = ViewUtil.createLoadingDialog(ModifyPasswordActivity.this, getResources().getString(R.string.wait));
                                modifySetPasswordToNet(newPassword);
                            }
                        }else {
                            ViewUtil.Toasts(ModifyPasswordActivity.this,getResources().getString(R.string.network_available));
                        }
                    }else if ("1".equals(ispassword)){
                        String oldPassword = mOldPassword.getText().toString().trim();
                        if ("".equals(oldPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_empty_password));
                            return;
                        }
                        String newPassword = mNewPassword.getText().toString().trim();
                        if ("".equals(newPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_empty_newpassword));
                            return;
                        }else if (newPassword.length() < 6 || newPassword.length() > 16) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_newpassword));
                            return;
                        }
                        String newPasswordAgain = mNewPasswordAgain.getText().toString().trim();
                        if ("".equals(newPasswordAgain)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_empty_again_newpassword));
                            return;
                        }else if (newPasswordAgain.length() < 6 || newPasswordAgain.length() > 16) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_again_newpassword));
                            return;
                        }else if (oldPassword.equals(newPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_password_newpassword));
                            return;
                        }else if (!newPasswordAgain.equals(newPassword)) {
                            ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.toast_wrong_newpassword_again_newpassword));
                            return;
                        }
                        if (MainUtil.isNetworkAvailable(ModifyPasswordActivity.this)) {
                            // This mode identifies the user by phone, not id, so only userphone is
                            // required here.
                            if (userphone!=null&&!"".equals(userphone)){
                                loadingDialog = ViewUtil.createLoadingDialog(ModifyPasswordActivity.this, getResources().getString(R.string.wait));
                                modifyPasswordToNet(oldPassword, newPassword);
                            }
                        }else {
                            ViewUtil.Toasts(ModifyPasswordActivity.this,getResources().getString(R.string.network_available));
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置新密码,(没有旧密码)
     */
    private void modifySetPasswordToNet(String newPassword) {
        // The signature is computed over id and the hashed password before "sign" is added, so the
        // sign value does not cover itself.
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("id", id);
        signMap.put("password", MD5.md5(newPassword));
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        // The endpoint URL is a shared base string resource followed by a per-endpoint path
        // resource.
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_setPassword);
        RequestParams params = new RequestParams(url);
        // The whole map, including the sign, is sent as one JSON string in the form field
        // "params".
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // 设置超时时间
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                // A null body is treated as a failure, showing the generic toast instead of being
                // parsed.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    LoginBackInfoBean loginBack = new Gson().fromJson(result, LoginBackInfoBean.class);
                    //200 设置密码成功
                    String code = loginBack.getCode();
                    // The server code is compared as a string, so "200" must arrive exactly in
                    // that form.
                    if ("200".equals(code)) {
                        ViewUtil.Toasts(ModifyPasswordActivity.this, loginBack.getMessage());
                        MyApplication app = (MyApplication) getApplication();
                        // Replaces the in-memory user with the response's data and persists the
                        // login flags with the phone cached in bindData.
                        savePhonePersonInfo(app, loginBack, userphone);
                        stopProgressDialog();
                        finish();
                        // Besides finish(), the activity manager also closes any tracked instance
                        // of this screen and of the password-manage screen, returning the user
                        // past both.
                        AppActivityManager.getAppActivityManager().finishActivity(ModifyPasswordActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(PasswordManageAvtivity.class);
                    }
                    // 407设置密码失败
                    if ("407".equals(code)) {
                        ViewUtil.Toasts(ModifyPasswordActivity.this, loginBack.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(ModifyPasswordActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(ModifyPasswordActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is closed
                // on every path, including the unhandled response codes.
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                // Returning false means a cached response is not accepted as the result.
                return false;
            }
        });
    }

    /**
     * 修改密码 (有旧密码)
     */
    private void modifyPasswordToNet(String oldPassword,String newPassword) {
        Map<String, Object> signMap = new HashMap<String, Object>();
        // The signed fields differ from the set-password request: phone, oldPassword and
        // newPassword, with both passwords MD5-hashed before signing.
        signMap.put("phone",userphone);
        signMap.put("oldPassword",MD5.md5(oldPassword));
        signMap.put("newPassword",MD5.md5(newPassword));
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_modify_password);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // 设置超时时间
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(ModifyPasswordActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    LoginBackInfoBean loginBack = new Gson().fromJson(result, LoginBackInfoBean.class);
                    //200 修改成功
                    String code = loginBack.getCode();
                    // Same success handling as modifySetPasswordToNet: update user data, save
                    // flags, close the dialog and both password screens.
                    if ("200".equals(code)) {
                        ViewUtil.Toasts(ModifyPasswordActivity.this, loginBack.getMessage());
                        MyApplication app = (MyApplication) getApplication();
                        savePhonePersonInfo(app, loginBack, userphone);
                        stopProgressDialog();
                        finish();
                        AppActivityManager.getAppActivityManager().finishActivity(ModifyPasswordActivity.class);
                        AppActivityManager.getAppActivityManager().finishActivity(PasswordManageAvtivity.class);
                    }
                    // 407设置密码失败
                    if ("407".equals(code)) {
                        ViewUtil.Toasts(ModifyPasswordActivity.this, loginBack.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(ModifyPasswordActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(ModifyPasswordActivity.this, "请检查您的网络");
            }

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
     * Writes the fields that mark a saved login: the app's user info becomes the response data,
     * the "save_user_info" and "user_info_phone_boolean" flags are set to true, and
     * "user_info_phone" gets the given phone.
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String phone) {
        app.setUserInfo(mLoginBackInfoBean.getData());
        PreferencesUtils.getInstance().putPreferences("save_user_info", true);
        PreferencesUtils.getInstance().putPreferences("user_info_phone", phone);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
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
        // Removes this activity from the manager's tracked list when the system destroys it, such
        // as after finish().
        AppActivityManager.getAppActivityManager().finishActivity(ModifyPasswordActivity.this);
    }
}
