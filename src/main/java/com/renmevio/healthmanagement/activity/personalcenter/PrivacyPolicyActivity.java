/*
 * Shows a policy text fetched from the server in a scrolling view, and falls back to a no-data
 * layout when it cannot. onCreate sets up the views and the title, wires the back button to
 * finish, creates the loading dialog and then starts one signed POST. The asynchronous callback
 * closes the dialog and either renders the returned HTML or swaps in the no-data layout. The
 * activity is added to AppActivityManager on creation and handed back to it in onDestroy.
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

public class PrivacyPolicyActivity extends Activity{
    private ImageView mHeadBack;
    private TextView mHeadTitle,mPrivacyPolicy;
    private ScrollView mPrivacyPolicyScrollview;
    private LinearLayout mNoTextLayout;//暂无数据layout

    /**
     * Created in onCreate before the request starts and set to null once it is closed, so only the
     * first terminal callback acts on it.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_privacypolicy);

        AppActivityManager.getAppActivityManager().addActivity(this);
        // findView must run before bindData, setListener and the request, because each of them and
        // the later callback use the view fields it fills.
        findView();
        bindData();
        setListener();
        loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
        getPrivacyPolicyToNet();

    }

    private void findView() {
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mPrivacyPolicyScrollview = findViewById(R.id.privacy_policy_scrollview);
        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        mNoTextLayout = findViewById(R.id.no_text_layout);
        // Starts hidden; only an error, a cancellation, a non-200 code or an unparsable body makes
        // it visible.
        mNoTextLayout.setVisibility(View.GONE);
    }

    private void bindData() {
        mHeadTitle.setText("安全及隐私政策");
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyActivity.this.finish();
            }
        });
    }

    //网络请求
    private void getPrivacyPolicyToNet() {
        Map<String, Object> map = new HashMap<>();
        // The signature is taken while the map is still empty, before the sign entry is put. Any
        // other parameter must be added above this line to be part of its input.
        String sign = SignUtil.sign(map);
        map.put("sign", sign);

        String url=getResources().getString(R.string.url_head)+getResources().getString(R.string.url_appabout);

        RequestParams params = new RequestParams(url);
        // Every parameter travels as one JSON string in a single body field named params; here
        // that is a one-key object holding only sign.
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);

        Log.e("params",""+params);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                stopLoadingDialog();
                Log.e("result",""+s);
                // A null body gets only a toast, and the visibility of both layouts is left as it
                // was.
                if (s == null) {
                    ViewUtil.Toasts(PrivacyPolicyActivity.this, PrivacyPolicyActivity.this.getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Reading the code through toString lets both a numeric 200 and the string
                        // "200" match. A missing code or data key makes org.json throw, which
                        // lands in the catch below.
                        String code = jsonObject.get("code").toString();
                        if ("200".equals(code)) {
                            String data = jsonObject.get("data").toString();
                            // Html.fromHtml turns the markup in data into styled text for the
                            // TextView.
                            mPrivacyPolicy.setText(Html.fromHtml(data));
                            mPrivacyPolicyScrollview.setVisibility(View.VISIBLE);
                            mNoTextLayout.setVisibility(View.GONE);
                        } else{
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
                // Transport failure and cancellation are handled the same way: the dialog is
                // closed, the no-data layout is shown and a network toast is raised.
                stopLoadingDialog();
                mPrivacyPolicyScrollview.setVisibility(View.GONE);
                mNoTextLayout.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(PrivacyPolicyActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopLoadingDialog();
                mPrivacyPolicyScrollview.setVisibility(View.GONE);
                mNoTextLayout.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(PrivacyPolicyActivity.this, "请检查您的网络");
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
