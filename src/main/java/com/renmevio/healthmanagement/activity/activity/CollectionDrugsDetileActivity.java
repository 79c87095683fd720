/*
 * Shows a drug's instruction text and lets the user collect or uncollect it. onCreate reads the
 * drug extras, picks a request type from drugManualType, paints an initial collection icon from
 * hasCollect, opens a loading dialog and posts the detail request. The detail reply fills the text
 * and resets the icon and isCollection. The header checkbox then posts a collect or cancel request
 * chosen by isCollection, and each reply flips both on code "200". Every request body is a signed
 * JSON map, and every callback closes the shared loadingDialog through stopProgressDialog.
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
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.DrugInstructionBean;
import com.renmevio.healthmanagement.bean.SimpleDrugsBean;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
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

public class CollectionDrugsDetileActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private TextView mDrugsName;
    private TextView mDrugsDetail;
    private String name;
    private String id;
    /**
     * Drug key, sent as drugId in the detail, collect and cancel request bodies.
     */
    private String drugId;
    private CheckBox mheadCollection;
    private MyApplication app;
    private String hasCollect;
    private String drugManualType;
    /**
     * Sent with the detail request and used to choose the reply parser: "1" selects
     * SimpleDrugsBean and "2" selects DrugInstructionBean. The default "0" matches neither branch,
     * so its reply only closes the dialog.
     */
    private String type="0";
    /**
     * Collection flag, "0" or "1". The checkbox listener reads it at click time to choose collect
     * or cancel, and each "200" reply rewrites it together with the icon.
     */
    private String isCollection="0";
    /**
     * Shared by all three requests. A dialog is created before each post, and stopProgressDialog
     * closes and nulls it, so whichever callback runs first dismisses it.
     */
    private Dialog loadingDialog;
    //推荐生产厂家
    private LinearLayout mManufacturersRecommend;
    //查找附近药店
    private LinearLayout mNearbyDrugstore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_coll_simple_drug_detail_drugs);

        //把当前Activity添加到销毁器中
        AppActivityManager.getAppActivityManager().addActivity(this);
        // 申请读取电话状态权限
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
        // Asks for READ_PHONE_STATE under request code 110; the result comes back through
        // onRequestPermissionsResult.
        FePermissions.with(this)
                .permissions(permissions)
                .rationaleMessage(getResources().getString(R.string.permission_msg_base_info))
                .requestCode(110)
                .request();

        // findView must run before the extras are applied, because it binds the views written
        // below. It also sets app, which the detail request at the end of onCreate reads the user
        // id from.
        findView();
        bindData();
        setListener();
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        drugId = intent.getStringExtra("drugId");
        hasCollect = intent.getStringExtra("hasCollect");
        drugManualType = intent.getStringExtra("drugManualType");
        // For example, drugManualType "1" sends type "1", while "3" or "0" sends type "2"; a null
        // or empty value keeps "0".
        if (drugManualType!=null&&!"".equals(drugManualType)){
            if ("1".equals(drugManualType)){
                type = "1";
            }else {
                type = "2";
            }
        }
        // A null or empty name leaves the layout's default text in place.
        if (name!=null&&!"".equals(name)){
            mDrugsName.setText(name);
        }
        // "0" keeps the empty icon and isCollection "0"; any other non-empty hasCollect starts as
        // collected, until a "200" detail reply sets both from the server's value.
        if (hasCollect!=null&&!"".equals(hasCollect)){
            if ("0".equals(hasCollect)){
                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
            }else if ("1".equals(hasCollect)){
                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
            }
            if (!"0".equals(hasCollect)){
                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                isCollection = "1";
            }
        }
        // The dialog is opened before the post so that the detail callbacks have one to close.
        loadingDialog = ViewUtil.createLoadingDialog(CollectionDrugsDetileActivity.this, getResources().getString(R.string.wait));
        // The detail request body is built from type, userId and drugId, signed in that map.
        getDateToNet(app.getUserInfo().getId(),id,drugId);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 用户拒绝授予权限时显示设置对话框
        FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                (requestCode1, permissions1, grantResults1, deniedMessage) ->
                        showPermissionSettingDialog(requestCode1, permissions1, grantResults1, deniedMessage));

    }

    // 显示权限设置对话框
    void showPermissionSettingDialog(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {
        // 自定义对话框展示
        new PermissionSettingDialog.Builder(CollectionDrugsDetileActivity.this)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.permission_msg_request_failed_phone))
                .setNeutralText(getResources().getString(R.string.permission_text_go_setting))
                .setPositiveText(getResources().getString(R.string.permission_text_i_know))
                .setPositiveListener(v->closeActivity(v))
                .build()
                .show();
    }

    /**
     * Positive-button handler of the permission dialog; it finishes this screen instead of asking
     * for the permission again.
     */
    void closeActivity(View v) {
        finish();
    }

    /**
     * Besides binding views, this caches the MyApplication instance in app, which every request
     * reads the user id from.
     */
    private void findView() {
        app = (MyApplication)getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mheadCollection = findViewById(R.id.head_collection);
        mDrugsName = findViewById(R.id.drugs_name);
        mDrugsDetail = findViewById(R.id.drugs_detail);
        mManufacturersRecommend = findViewById(R.id.manufacturers_recommend);
        mNearbyDrugstore = findViewById(R.id.nearby_drugstore);

    }

    private void bindData() {
        mHeadTitle.setText("简易说明书");
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is chosen from isCollection at click time: "0" posts a collect, "1" posts a
        // cancel, and any other value sends nothing.
        mheadCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainUtil.isNetworkAvailable(CollectionDrugsDetileActivity.this)) {
                    String user_id = app.getUserInfo().getId();
                    if ("0".equals(isCollection)){
                        // Collecting needs both the user id and drugId to be non-empty; the cancel
                        // branch below checks only drugId.
                        if (user_id != null && !"".equals(user_id) && drugId != null && !"".equals(drugId) ) {
                            // A fresh dialog is stored in loadingDialog so that the reply's
                            // stopProgressDialog closes it.
                            loadingDialog = ViewUtil.createLoadingDialog(CollectionDrugsDetileActivity.this, getResources().getString(R.string.wait));
                            //收藏
                            getNetColl(user_id,drugId);
                        } else {
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "请检查您的网络");
                        }
                    }else if ("1".equals(isCollection)){
                        if ( drugId != null && !"".equals(drugId) ) {
                            loadingDialog = ViewUtil.createLoadingDialog(CollectionDrugsDetileActivity.this, getResources().getString(R.string.wait));
                            //取消收藏
                            getNetNoColl(user_id,drugId);
                        } else {
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "请检查您的网络");
                        }
                    }

                } else {
                    ViewUtil.Toasts(CollectionDrugsDetileActivity.this,getResources().getString(R.string.network_available));
                }
            }
        });
        mNearbyDrugstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到附近药店的界面
                startActivity(new Intent(CollectionDrugsDetileActivity.this,MapNearbyDrugstoreActivity.class));
            }
        });
        mManufacturersRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder: this shows a toast only and opens no page.
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this,"亲,我们研发中!");
            }
        });

    }

    /**
     * 取消收藏说明书
     */
    private void getNetNoColl(String user_id, String id) {
        // The keys are signed before "sign" is put, so the signature covers only drugId and
        // userId. The whole map is then sent as one JSON string in the "params" body field.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("drugId",id);
        map.put("userId", user_id);
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        final String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_cancel);
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(CollectionDrugsDetileActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // toString accepts either a numeric or a string code, so 200 and "200"
                        // both match. A missing code throws, is caught below, and leaves
                        // isCollection and the icon untouched.
                        String code = obj.get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                            isCollection = "0";
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this,"取消成功");
                        }else {
                            // Any non-200 code keeps the collected state, so the next tap tries
                            // the cancel again.
                            isCollection = "1";
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this,"取消失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellations only close the dialog and show a toast; the flag and
                // icon keep their pre-click state.
                stopProgressDialog();
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "取消失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "取消失败");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                // Returning false means no cached body is used in place of the network reply.
                return false;
            }
        });
    }

    /**
     * 收藏说明书
     */
    private void getNetColl(String user_id, String id) {
        // Same signing and body layout as the cancel request, posted to the collect URL instead.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId",user_id);
        map.put("drugId", id);
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        final String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_collect);
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(CollectionDrugsDetileActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                            isCollection = "1";
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this,"成功收藏");
                        }else {
                            // A non-200 code keeps isCollection at "0", so the next tap posts a
                            // collect again.
                            isCollection = "0";
                            ViewUtil.Toasts(CollectionDrugsDetileActivity.this,"成功失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "收藏失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "收藏失败");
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
    /**
     * 网络请求，设置数据
     */

    private void getDateToNet(String userId, String id, String drugId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type",type);
        map.put("userId", userId);
        map.put("drugId", drugId);
        String sign = SignUtil.sign(map);
        // type is signed together with the ids, with the sign entry added last as in the other two
        // requests.
        map.put("sign", sign);
        final String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_detail1);
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(CollectionDrugsDetileActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    // The reply shape depends on type. Type "1" takes the text from data.dosage
                    // and type "2" from data.content, and both render it as HTML.
                    if ("1".equals(type)){
                        SimpleDrugsBean mSimpleDrugsBean = new Gson().fromJson(result, SimpleDrugsBean.class);
                        String code = mSimpleDrugsBean.getCode();
                        if ("200".equals(code)){
                            //详情
                            String dosage = mSimpleDrugsBean.getData().getDosage();
                            // An empty text leaves the detail view unchanged.
                            if (dosage!=null&&!"".equals(dosage)){
                                mDrugsDetail.setText(Html.fromHtml(dosage));
                            }
                            //是否被收藏
                            String hasCollect = mSimpleDrugsBean.getData().getHasCollect();
                            // Only "0" and "1" are applied; any other value keeps whatever the
                            // intent extra painted.
                            if (hasCollect!=null&&!"".equals(hasCollect)){
                                if ("0".equals(hasCollect)){
                                    isCollection = "0";
                                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                                }else if ("1".equals(hasCollect)){
                                    isCollection = "1";
                                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                                }
                            }
                        }
                    }else if ("2".equals(type)){
                        DrugInstructionBean mDrugInstructionBean = new Gson().fromJson(result, DrugInstructionBean.class);
                        String code = mDrugInstructionBean.getCode();
                        if ("200".equals(code)){
                            //详情
                            String dosage = mDrugInstructionBean.getData().getContent();
                            if (dosage!=null&&!"".equals(dosage)){
                                mDrugsDetail.setText(Html.fromHtml(dosage));
                            }
                            //是否被收藏
                            String hasCollect = mDrugInstructionBean.getData().getHasCollect();
                            if (hasCollect!=null&&!"".equals(hasCollect)){
                                if ("0".equals(hasCollect)){
                                    isCollection = "0";
                                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                                }else if ("1".equals(hasCollect)){
                                    isCollection = "1";
                                    mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                // On failure the detail text stays empty and the icon stays as painted from the
                // intent extra.
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(CollectionDrugsDetileActivity.this, "请检查您的网络");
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

    /**
     * 取消进度条
     */
    private void stopProgressDialog() {
        // The null check and the reset make a second call, such as from a later callback, do
        // nothing.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the addActivity call in onCreate.
        super.onDestroy();
        //当前Activity被销毁释放掉
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
