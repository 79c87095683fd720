/*
 * Reuses the policy screen's layout to show an agreement text loaded from the
 * url_appAboutPharmacist endpoint under its own header title. onCreate binds the views, sets the
 * title, makes the back button finish the activity, creates the loading dialog and fires one
 * signed POST. The callback closes the dialog, then renders the returned HTML or shows the no-data
 * layout. The activity is registered with AppActivityManager in onCreate and passed back to it in
 * onDestroy.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhuCeXieYiActivity extends Activity {

    private ImageView mHeadBack;
    private TextView mHeadTitle,mPrivacyPolicy;
    private ScrollView mPrivacyPolicyScrollview;
    private LinearLayout mNoTextLayout;//暂无数据layout

    /**
     * Set in onCreate ahead of the request; stopLoadingDialog nulls it after closing, so a second
     * call does nothing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_privacypolicy);

        AppActivityManager.getAppActivityManager().addActivity(this);
        // The view lookups have to come first: the title, the back listener and the response
        // callback all write to these fields.
        findView();
        bindData();
        setListener();
        loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
        getAgreementToNet();

    }

    private void findView() {
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mPrivacyPolicyScrollview = findViewById(R.id.privacy_policy_scrollview);
        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        mNoTextLayout = findViewById(R.id.no_text_layout);
        // Hidden until a failure or a non-200 response turns it on.
        mNoTextLayout.setVisibility(View.GONE);
    }

    private void bindData() {
        mHeadTitle.setText("注册协议");
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhuCeXieYiActivity.this.finish();
            }
        });
    }

    //网络请求
    private void getAgreementToNet() {
        Map<String, Object> map = new HashMap<>();
        // The sign value is computed before it is put into the map, so it is taken over the empty
        // map. Extra request fields belong above this call if they are to affect it.
        String sign = SignUtil.sign(map);
        map.put("sign", sign);

        String url=getResources().getString(R.string.url_head)+getResources().getString(R.string.url_appAboutPharmacist);

        RequestParams params = new RequestParams(url);
        // The whole map, sign included, is sent as JSON text in the body field params.
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);

        Log.e("params",""+params);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                stopLoadingDialog();
                Log.e("result",""+s);
                // For a null body only a toast appears, and neither layout changes visibility.
                if (s == null) {
                    ViewUtil.Toasts(ZhuCeXieYiActivity.this, ZhuCeXieYiActivity.this.getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Comparing the toString form accepts 200 sent as either a number or a
                        // string. If code or data is absent, org.json throws and the catch shows
                        // the no-data layout.
                        String code = jsonObject.get("code").toString();
                        if ("200".equals(code)) {
                            String data = jsonObject.get("data").toString();
                            // The data value is treated as HTML and rendered as styled text.
                            mPrivacyPolicy.setText(Html.fromHtml(data));
                            mPrivacyPolicyScrollview.setVisibility(View.VISIBLE);
                            mNoTextLayout.setVisibility(View.GONE);
                        } else {
                            mPrivacyPolicyScrollview.setVisibility(View.GONE);
                            mNoTextLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        mPrivacyPolicyScrollview.setVisibility(View.GONE);
                        mNoTextLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Error and cancellation share one path: close the dialog, show the no-data layout
                // and toast a network hint.
                stopLoadingDialog();
                mPrivacyPolicyScrollview.setVisibility(View.GONE);
                mNoTextLayout.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(ZhuCeXieYiActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopLoadingDialog();
                mPrivacyPolicyScrollview.setVisibility(View.GONE);
                mNoTextLayout.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(ZhuCeXieYiActivity.this, "请检查您的网络");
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

    private void stopLoadingDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
