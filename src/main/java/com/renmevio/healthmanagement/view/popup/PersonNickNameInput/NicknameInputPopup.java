/*
 * Popup with a text field for changing the user's name and submitting it to the server. The
 * constructor seeds the field from the given name or, when that is null or empty, from the cached
 * user's name, then sets onClick on both buttons. On complete, input longer than 10 chars is
 * rejected with a toast; otherwise a non-empty name opens a loading dialog and a signed POST is
 * sent via editPersonInfo, and the popup closes without waiting. The request callback closes the
 * loading dialog, and on code 200 writes the name to the nickname view of
 * PersonalInformationActivity and swaps in the returned user data.
 */
package com.renmevio.healthmanagement.view.popup.PersonNickNameInput;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.personalcenter.PersonalInformationActivity;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.popup.PersonNickNameInput.basepopup.BasePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NicknameInputPopup extends BasePopupWindow implements View.OnClickListener{

    private Activity mActivity;
    private Button mCancelButton,mCompeleteButton;
    private EditText mInputEdittext;
    private MyApplication app;

    /**
     * Non-null only while a request is pending; it is cleared by stopProgressDialog after closing.
     */
    private Dialog loadingDialog;
    public NicknameInputPopup(Activity context,String name) {
        super(context);
        mActivity = context;
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCompeleteButton = (Button) findViewById(R.id.btn_Compelete);
        mInputEdittext = (EditText) findViewById(R.id.ed_input);
        app = (MyApplication)context.getApplication();
        // 传进来的值不为空
        if (name!= null&&!"".equals(name)){
            mInputEdittext.setText(name);
        }else {
            if (MyApplication.getUserInfo().getName() != null){
                mInputEdittext.setText(MyApplication.getUserInfo().getName());
            }
        }
        setAutoShowInputMethod(true);
        bindEvent();

    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    private void bindEvent() {
        mCancelButton.setOnClickListener(this);
        mCompeleteButton.setOnClickListener(this);

    }

    @Override
    public Animator initShowAnimator() {
        return getDefaultSlideFromBottomAnimationSet();
    }

    @Override
    public EditText getInputView() {
        return mInputEdittext;
    }


    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        // A null root means the inflated layout keeps no parent layout params.
        return LayoutInflater.from(getContext()).inflate(R.layout.person_renickname_popup_input, null);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    public Animator initExitAnimator() {

        AnimatorSet set = null;
        // Below API 11 the method returns null, so no exit animation is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            set = new AnimatorSet();
            // Without a popup_anima view, an empty set is returned.
            if (initAnimaView() != null) {
                // Moves the view down 250 px in 400 ms and fades it from full to 0.4 alpha in 375
                // ms, run together.
                set.playTogether(
                        ObjectAnimator.ofFloat(initAnimaView(), "translationY", 0, 250).setDuration(400),
                        ObjectAnimator.ofFloat(initAnimaView(), "alpha", 1, 0.4f).setDuration(375)
                );
            }
        }
        return set;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_Compelete:
                String name = mInputEdittext.getText().toString();
                // For example, a 12-char name triggers the toast and returns before dismiss, so
                // the user can shorten it.
                if (name.length() > 10){
                    ViewUtil.Toasts(mActivity,"最多填写10个字符");
                    return;
                }
                // An empty name skips the request and the loading dialog; the popup is still
                // dismissed.
                if (!"".equals(name)){
                    loadingDialog = ViewUtil.createLoadingDialog(mActivity,
                            mActivity.getResources().getString(R.string.wait));
                    editPersonInfo(name);
                }
                // Runs right after queuing the request, so the popup is gone before the reply
                // arrives.
                dismiss();
                break;
        }
    }

    /**
     * Signs the id and name map with SignUtil, then adds the sign and sends everything as JSON in
     * the params body field to url_head plus url_edit_personinfo.
     */
    private void editPersonInfo(String attribute) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", MyApplication.getUserInfo().getId());
        signMap.put("name", attribute);
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = mActivity.getResources().getString(R.string.url_head)
                + mActivity.getResources().getString(R.string.url_edit_personinfo);

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);

        Log.e("params",""+params);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Closing here and in onFinished is harmless, because stopProgressDialog nulls the
                // field after the first close.
                stopProgressDialog();

                if (result == null) {
                    ViewUtil.Toasts(mActivity, mActivity.getResources().getString(R.string.public_toast1));
                } else {
                    LoginBackInfoBean mLoginBackInfoBeans = new Gson().fromJson(result, LoginBackInfoBean.class);
                    String code = mLoginBackInfoBeans.getCode();
                    // Any code other than "200" is ignored silently, with no toast.
                    if ("200".equals(code)) {
                        // Uses the current field text, not the attribute argument that was posted.
                        PersonalInformationActivity.mPersonNickname.setText(mInputEdittext.getText().toString());
                        MyApplication app = (MyApplication) mActivity.getApplication();
                        LoginBackInfoBean mLoginBackInfoBean = new Gson().fromJson(result, LoginBackInfoBean.class);
                        savePhonePersonInfo(app, mLoginBackInfoBean);
                        ViewUtil.Toasts(mActivity, "修改成功");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(mActivity, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(mActivity, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                // False means no cached response is accepted in place of the network result.
                return false;
            }
        });
    }

    /**
     * Overwrites the application-wide user info with the data object from the reply.
     */
    private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean) {
          MyApplication.setUserInfo(mLoginBackInfoBean.getData());
    }
    /**
     * Guards against double closing by checking for null and resetting the field after closing.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }
}
