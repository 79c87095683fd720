/*
 * Shows a drug's short instruction text, lets the user add or remove the drug from their
 * collection, and can share the text. onCreate reads the drug identifiers from the launching
 * Intent, wires the views and listeners, then posts a signed request whose response fills the
 * detail text and sets the collection icon. The collection click sends either a collect or a
 * cancel request, depending on the "0"/"1" state in isCollection, and each response updates that
 * state and the icon. Every request shows a loading dialog first, and stopProgressDialog closes it
 * from whichever callback runs.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.SimpleDrugsBean;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
import com.renmevio.healthmanagement.photopicker.PhotoPagerAdapter;
import com.renmevio.healthmanagement.photopicker.widget.ViewPagerFixed;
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

public class SimpleDrugsActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private CheckBox mheadCollection;
    private TextView mDrugsName, mDrugsDetail;
    private LinearLayout mNearbyDrugstore, mManufacturersRecommend, btn;
    private ImageView share;

    private Dialog loadingDialog;

    /**
     * Sent as the "type" field of the detail request; nothing in this class changes it, so it is
     * always "1".
     */
    private String type = "1";
    private String name;
    private String id;
    private String drugId;
    private String dosage;
    /**
     * Collection flag taken from the launching Intent; it is only read when type_activity equals
     * TYPE_ACTIVITY_COLLECTION.
     */
    private String hasCollect;

    private String type_activity;
    private String TYPE_ACTIVITY_HISTORICAL = "historical";
    private String TYPE_ACTIVITY_COLLECTION = "drugcolleciton";
    /**
     * Collection state that drives the collection click: "0" sends a collect request and "1" sends
     * a cancel request. It is set from the Intent, from the detail response and from each toggle
     * response. Any other value makes the click do nothing.
     */
    private String isCollection = "0";
    /**
     * Created anew on each share click that has dosage text, so only the latest popup is
     * referenced here.
     */
    private ShareMsgWindowView shareMsgWindowView;
    private MyApplication app;
    private PhotoPagerAdapter mPagerAdapter;
    private ViewPagerFixed mViewPager;
    /**
     * Messaging SDK handle, created and registered in onCreate with the same id string.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_simple_drugs);

        // Registers this activity with the shared activity manager; onDestroy calls finishActivity
        // on the same manager to remove it.
        AppActivityManager.getAppActivityManager().addActivity(this);

        // Asks for phone-state permission with request code 110. The result comes back through
        // onRequestPermissionsResult.
        FePermissions.with(this).permissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                .rationaleMessage(getResources().getString(R.string.permission_msg_base_info))
                .requestCode(110)
                .request();
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        // findView must run before bindData and setListener, because both use the view fields it
        // assigns; it also sets app, which the detail request below reads.
        findView();
        bindData();
        setListener();

        // Extras are read after the listeners are attached, but before any request uses id or
        // drugId.
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        drugId = intent.getStringExtra("drugId");
        type_activity = intent.getStringExtra("type_activity");
        hasCollect = intent.getStringExtra("hasCollect");

        if (name != null && !"".equals(name)) {
            mDrugsName.setText(name);
        }

        // The historical branch is empty, so only collection mode changes the icon from the
        // Intent; every other mode waits for the server's hasCollect.
        if (TYPE_ACTIVITY_HISTORICAL.equals(type_activity)) {
        } else if (TYPE_ACTIVITY_COLLECTION.equals(type_activity)) {
            if (hasCollect != null && !"".equals(hasCollect)) {
                if ("0".equals(hasCollect)) {
                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                } else if ("1".equals(hasCollect)) {
                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                }
                // Any non-empty value other than "0" counts as collected; for example, "2" gets
                // the filled icon and sets isCollection to "1".
                if (!"0".equals(hasCollect)) {
                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                    isCollection = "1";
                }
            }
        }
        // The dialog is created before the request, so the response callback has a dialog to
        // close.
        loadingDialog = ViewUtil.createLoadingDialog(
                SimpleDrugsActivity.this, getResources().getString(R.string.wait));
        // The detail request is signed with the user id and drugId; the response fills the dosage
        // text and may override the collection state set above.
        getDateToNet(app.getUserInfo().getId(), id, drugId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to FePermissions, which reports either success, which does nothing
        // here, or failure.
        FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new FePermissions.OnPermissionsRequestListener() {
            @Override
            public void onPermissionsRequestSuccess(int requestCode) {

            }

            @Override
            public void onPermissionsRequestFailed(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
                permissionRequestFailed(requestCode, permissions, grantResults, deniedMessage);
            }
        });
    }

    /**
     * Shows a non-cancelable settings dialog when the phone-state permission is refused. Its
     * positive button finishes the activity, so the screen cannot be used without the permission.
     */
    void permissionRequestFailed(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        new PermissionSettingDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.permission_msg_request_failed_phone))
                .setNeutralText(getResources().getString(R.string.permission_text_go_setting))
                .setPositiveText(getResources().getString(R.string.permission_text_i_know))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOnClick(v);
                    }
                })
                .build()
                .show();
    }

    /**
     * Used by the permission dialog's positive button; it ignores the view and closes the screen.
     */
    void closeOnClick(View v) {
        finish();
    }

    /**
     * 初始化组件
     */
    private void findView() {
        // The application object is cast here, so the user id is available to later requests.
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);

        mheadCollection = findViewById(R.id.head_collection);

        mDrugsName = findViewById(R.id.drugs_name);
        mDrugsDetail = findViewById(R.id.drugs_detail);

        mManufacturersRecommend = findViewById(R.id.manufacturers_recommend);
        mNearbyDrugstore = findViewById(R.id.nearby_drugstore);

        share = findViewById(R.id.share);
        btn = findViewById(R.id.btn);
    }

    private void bindData() {
        mHeadTitle.setText("简易说明书");
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //收藏
        mheadCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent without a network; the user gets the network-unavailable toast
                // instead.
                if (MainUtil.isNetworkAvailable(SimpleDrugsActivity.this)){
                    String userId = app.getUserInfo().getId();
                    // Collecting needs both a non-empty user id and a drugId; otherwise the user
                    // sees the generic network toast.
                    if ("0".equals(isCollection)) {
                        if (userId != null && !"".equals(userId)) {
                            if (drugId != null && !"".equals(drugId)) {
                                loadingDialog = ViewUtil.createLoadingDialog(SimpleDrugsActivity.this, getResources().getString(R.string.wait));
                                getNetColl(userId, drugId);
                            } else {
                                ViewUtil.Toasts(SimpleDrugsActivity.this, "请检查您的网络");
                            }
                        } else {
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "请检查您的网络");
                        }
                    } else if ("1".equals(isCollection)) {
                        // The cancel path checks only drugId, not the user id, before sending.
                        if (drugId != null && !"".equals(drugId)) {
                            loadingDialog = ViewUtil.createLoadingDialog(SimpleDrugsActivity.this, getResources().getString(R.string.wait));
                            // A fresh loading dialog is assigned before each toggle request; the
                            // callback closes it through stopProgressDialog.
                            getNetNoColl(userId, drugId);
                        } else {
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "请检查您的网络");
                        }
                    }
                }else{
                    ViewUtil.Toasts(SimpleDrugsActivity.this, getResources().getString(R.string.network_available));
                }

            }
        });

        mNearbyDrugstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the nearby-drugstore map screen; no drug data is passed to it.
                startActivity(new Intent(SimpleDrugsActivity.this, MapNearbyDrugstoreActivity.class));
            }
        });
        mManufacturersRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This entry only shows an in-development toast.
                ViewUtil.Toasts(SimpleDrugsActivity.this,"亲,我们研发中!");
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing is possible only after the detail response has set dosage, so a click
                // before it arrives, or after an empty answer, does nothing.
                if (dosage != null && !"".equals(dosage)) {
                    // The HTML line breaks become newlines, and the result is written back into
                    // dosage, so later clicks find no "<br>" left and share the same text.
                    dosage = dosage.replace("<br>", "\n");
                    shareMsgWindowView = new ShareMsgWindowView(SimpleDrugsActivity.this, dosage);
                    ShareMsgWindowView.setBackgroundAlpha(SimpleDrugsActivity.this, 0.5f);//设置屏幕透明度
                    // Dims the window to half opacity, then shows the popup anchored to btn.
                    shareMsgWindowView.showUp2(btn,0);
                }
            }
        });
    }
    /**
     * Sends a request that removes drugId from the user's collection. On code "200" the icon and
     * isCollection switch to uncollected; any other code keeps isCollection at "1".
     */
    private void getNetNoColl(String userId, String id) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("drugId", id);
        signMap.put("userId", userId);

        // The signature is computed over drugId and userId only; "sign" is added afterwards, so it
        // is not part of its own input.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = (getResources().getString(R.string.url_head))
                + (getResources().getString(R.string.url_cancel));
        RequestParams params = new RequestParams(url);
        // The whole map, signature included, is sent as one JSON string in the "params" body
        // field.
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // 设置超时结束链接
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                // A null body only shows a generic toast; isCollection keeps its value.
                if (result == null) {
                    ViewUtil.Toasts(SimpleDrugsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        // If the body is not JSON or has no "code", the exception is caught and
                        // printed, and the state stays unchanged.
                        String code = new JSONObject(result).get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                            isCollection = "0";
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "取消成功");
                        } else {
                            isCollection = "1";
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "取消失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Transport errors and cancellation both close the dialog and report failure, without
            // touching isCollection.
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "取消失败");
            }

            public void onCancelled(CancelledException throwable) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "取消失败");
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
     * Mirror of getNetNoColl for adding to the collection. Code "200" sets the filled icon and
     * isCollection to "1"; any other code leaves it at "0", so the next click tries to collect
     * again.
     */
    private void getNetColl(String userId, String id) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("userId", userId);
        signMap.put("drugId", id);

        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = (getResources().getString(R.string.url_head))
                + (getResources().getString(R.string.url_collect));
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // 设置超时结束链接
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(SimpleDrugsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        String code = new JSONObject(result).get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                            isCollection = "1";
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "成功收藏");
                        } else {
                            // Resets the state so the next click retries the collect request
                            // instead of sending a cancel.
                            isCollection = "0";
                            ViewUtil.Toasts(SimpleDrugsActivity.this, "收藏失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "收藏失败");
            }

            public void onCancelled(CancelledException throwable) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "收藏失败");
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
     * Loads the drug details. The signature covers type, userId and drugId; the id parameter is
     * not put into the request.
     */
    private void getDateToNet(String userId, String id, String drugId) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("type", type);
        signMap.put("userId", userId);
        signMap.put("drugId", drugId);

        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = (getResources().getString(R.string.url_head))
                + (getResources().getString(R.string.url_detail1));
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // 设置超时结束链接
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);

        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(SimpleDrugsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    // The body is parsed into SimpleDrugsBean with Gson; only code "200" updates
                    // the screen.
                    SimpleDrugsBean mSimpleDrugsBean = new Gson().fromJson(result, SimpleDrugsBean.class);
                    String code = mSimpleDrugsBean.getCode();
                    if ("200".equals(code)) {
                        // dosage is stored for sharing even when it is null or empty; only
                        // non-empty text is rendered, as HTML.
                        dosage = mSimpleDrugsBean.getData().getDosage();
                        if (dosage != null && !"".equals(dosage)) {
                            mDrugsDetail.setText(Html.fromHtml(dosage));
                        }
                        // The server's flag replaces the state set from the Intent, but only for
                        // exactly "0" or "1"; any other value leaves isCollection and the icon as
                        // they were.
                        String hasCollect = mSimpleDrugsBean.getData().getHasCollect();
                        if (hasCollect != null && !"".equals(hasCollect)) {
                            if ("0".equals(hasCollect)) {
                                isCollection = "0";
                                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                            } else if ("1".equals(hasCollect)) {
                                isCollection = "1";
                                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                            }
                        }
                    }
                }
            }

            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "请检查您的网络");
            }

            public void onCancelled(CancelledException throwable) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugsActivity.this, "请检查您的网络");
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
     * Closes the current loading dialog and clears the field, so a second callback on the same
     * request does nothing.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager it joined in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
