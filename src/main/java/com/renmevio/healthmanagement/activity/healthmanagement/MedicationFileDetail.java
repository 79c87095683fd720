/*
 * Shows the images stored under a folder whose name arrives as the "title" intent extra, fetching
 * them from the server into a grid through MedicationDetailListAdapter. The activity owns two
 * lists that the adapter shares: the raw server beans, and copies carrying a checked flag. Every
 * load clears selection, because each image gets a new unchecked copy. The edit button switches
 * modes by clearing both lists, installing a new adapter with the edit flag, and reloading. In
 * edit mode a select-all box and the item checkboxes keep each other in step through mIsFromItem.
 * The delete button sends the ids of checked images, and after the server reports success the grid
 * reloads in edit mode.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.MedicationFileDetailBean;
import com.renmevio.healthmanagement.bean.MedicationFileDetailIsCheckBean;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MedicationFileDetail extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back;
    private TextView head_title;
    private TextView head_edit;
    private Dialog loadingDialog;
    private GridView medicationfiledetail_gridview;
    private TextView delete_medicationfile_gridview;
    private LinearLayout checkbox_delete_layout;
    private TextView no_record_tv;
    /**
     * True while checkboxes and the delete controls are shown; the edit button reads it to pick
     * which mode to enter next.
     */
    private Boolean isEdit = false;
    private CheckBox selectAllBox;
    private String title;
    private MedicationFileDetailBean fileDetailBean;
    /**
     * Raw beans from the last successful load; the checked copies in isCheckList are built from
     * these one by one.
     */
    private List<MedicationFileDetailBean.DataBean> list = new ArrayList<>();
    //带选中状态的图片列表
    private List<MedicationFileDetailIsCheckBean.DataBean> isCheckList = new ArrayList<>();
    /**
     * Replaced by a new instance on each mode change and after a delete, always over the same
     * isCheckList.
     */
    private MedicationDetailListAdapter listAdapter;
    /**
     * Set just before an item callback changes selectAllBox, so the select-all listener skips copying
     * that state into every bean. That listener clears the flag on its next call.
     */
    public boolean mIsFromItem = false;
    private MyApplication app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initevent, which writes the title into the header view that
        // initView looks up. initView also sets app, which the adapter constructor needs.
        MainUtil.setStatusBarColor(this ,this.getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.medicationfiledetail);
        AppActivityManager.getAppActivityManager().addActivity(this);
        initView();
        initevent();
        // These lists are shared with the adapter, so emptying them blanks the grid until the load
        // fills them.
        list.clear();
        isCheckList.clear();
        // The screen opens in view mode, so this adapter hides checkboxes and opens the preview on
        // tap.
        listAdapter = new MedicationDetailListAdapter(MedicationFileDetail.this, isCheckList,false,app,new AllCheckListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // When select-all already shows the state reported, setChecked would not change
                // it or fire the listener. mIsFromItem would then stay set and swallow the next
                // real tap.
                if(!checked&&!selectAllBox.isChecked()){//全不选时点击取消
                    return;
                }
                if (!checked&&selectAllBox.isChecked()){//全选时点击取消
                    // Example: all three items checked and the user unchecks one. The flag is set,
                    // setChecked(false) fires the select-all listener, which clears the flag and
                    // returns, so the other two beans stay checked.
                    mIsFromItem= true;
                    selectAllBox.setChecked(false);

                }else if(checked&&!selectAllBox.isChecked()){//有不选时点击全选
                    mIsFromItem= true;
                    selectAllBox.setChecked(true);
                }
            }
        });
        medicationfiledetail_gridview.setAdapter(listAdapter);
        // stopProgressDialog closes this dialog once the load reports back.
        loadingDialog = ViewUtil.createLoadingDialog(this , getResources().getString(R.string.wait));
        // Depends on initevent having set title, which is sent as the folder name.
        loadImages(title);
    }

    private void initevent() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and that null then becomes the
        // header text and the folder name.
        title = intent.getStringExtra("title");
        head_title.setText(title);
    }

    private void initView() {
        app = (MyApplication) getApplication();
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        head_edit = findViewById(R.id.head_edit);
        head_edit.setVisibility(View.VISIBLE);
        no_record_tv = findViewById(R.id.no_record_tv);
        medicationfiledetail_gridview = findViewById(R.id.medicationfiledetail_gridview);
        checkbox_delete_layout = findViewById(R.id.checkbox_delete_layout);
        selectAllBox = findViewById(R.id.checkbox_delete);//全选时
        delete_medicationfile_gridview = findViewById(R.id.delete_medicationfile_gridview);
        // Each press flips the mode. Both branches clear the shared lists, install an adapter with
        // the matching edit flag and reload, so checks from the old mode are dropped.
        head_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果此时为可编辑状态，则取消编辑
                if(isEdit){
                    checkbox_delete_layout.setVisibility(View.GONE);
                    delete_medicationfile_gridview.setVisibility(View.GONE);
                    head_edit.setText("编辑");
                    isEdit = false;
                    list.clear();
                    isCheckList.clear();
                    // Same select-all callback as in onCreate, tied to the new adapter.
                    listAdapter = new MedicationDetailListAdapter(MedicationFileDetail.this, isCheckList,false,app,new AllCheckListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            if(!checked&&!selectAllBox.isChecked()){//全不选时点击取消
                                return;
                            }
                            if (!checked&&selectAllBox.isChecked()){//全选时点击取消
                                mIsFromItem= true;
                                selectAllBox.setChecked(false);

                            }else if(checked&&!selectAllBox.isChecked()){//有不选时点击全选
                                mIsFromItem= true;
                                selectAllBox.setChecked(true);
                            }
                        }
                    });
                    medicationfiledetail_gridview.setAdapter(listAdapter);
                    loadImages(title);
                }else{  //进入编辑状态
                    checkbox_delete_layout.setVisibility(View.VISIBLE);
                    delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                    head_edit.setText("完成");
                    isEdit = true;
                    list.clear();
                    isCheckList.clear();
                    // The editable adapter shows checkboxes, and its taps report to this callback.
                    listAdapter = new MedicationDetailListAdapter(MedicationFileDetail.this, isCheckList,true,app,new AllCheckListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            if(!checked&&!selectAllBox.isChecked()){
                                return;
                            }
                            if (!checked&&selectAllBox.isChecked()){
                                mIsFromItem= true;
                                selectAllBox.setChecked(false);
                            }else if(checked&&!selectAllBox.isChecked()){
                                mIsFromItem= true;
                                selectAllBox.setChecked(true);
                            }
                        }
                    });
                    medicationfiledetail_gridview.setAdapter(listAdapter);
                    loadImages(title);
                }
            }
        });
        // A direct tap on select-all copies its state into every bean, then redraws so each cell's
        // box matches. Changes made for an item are skipped through mIsFromItem.
        selectAllBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIsFromItem) {//如果是条目的checkbox变化，此时不能触发main的checkbox变化
                    mIsFromItem=false;
                    Log.e("mainCheckBox", "此时我不可以触发");
                    return;
                }
                for(MedicationFileDetailIsCheckBean.DataBean model:isCheckList){
                    model.setIscheck(isChecked);
                }
                //刷新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        delete_medicationfile_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCheckList.size()>=1){
                    // Collects checked ids with a trailing comma after each; ids 5 and 9 give
                    // "5,9,".
                    String joinedIds = null;
                    boolean frist = true;
                    for(int i=0;i<isCheckList.size();i++){//遍历
                        if(isCheckList.get(i).ischeck && i < isCheckList.size()){//把状态为true放入数组传给后台
                            if(frist){
                                joinedIds = isCheckList.get(i).getId() + ",";
                                frist = false;
                            }else{
                                joinedIds+= isCheckList.get(i).getId() + ",";
                            }
                        }
                    }
                    // Stays null when nothing is checked, so no request is sent.
                    if(joinedIds!= null && !"".equals(joinedIds)){
                        // Drops the final comma: "5,9," becomes "5,9".
                        String ids = joinedIds.substring(0, joinedIds.length()-1);
                        // Closed by stopProgressDialog when the delete request reports back.
                        loadingDialog = ViewUtil.createLoadingDialog(MedicationFileDetail.this , getResources().getString(R.string.wait));
                        getDeleteFile(ids);//把数组转换为字符串传给后台
                    }
                }
            }
        });
    }

    /*--批量删除--*/
    private void getDeleteFile(String ids) {
        // Splits the joined ids back into an array, so "5,9" is sent as ["5","9"].
        String[] arrayStr = ids.split(",");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("items",arrayStr);
        // The signature covers the map before "sign" is added, so it never includes itself.
        String sign = SignUtil.sign(map);
        map.put("sign",sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserImages_deleteimg);
        RequestParams params = new RequestParams(url);
        // The whole signed map goes as one JSON string in the "params" body field.
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                // An empty reply shows the generic failure toast and leaves the grid unchanged.
                if (result == null) {
                    ViewUtil.Toasts(MedicationFileDetail.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // toString lets a numeric 200 and the string "200" both match.
                        String code = jObject.get("code").toString();
                        if ("200".equals(code)) {
                            // A successful delete keeps edit mode on, even if the button had been
                            // pressed meanwhile.
                            checkbox_delete_layout.setVisibility(View.VISIBLE);
                            delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                            head_edit.setText("完成");
                            isEdit = true;
                            // Clearing before the reload drops the deleted images from the grid
                            // right away.
                            isCheckList.clear();
                            list.clear();
                            //删除成功后重新加载数据源,使其变成编辑状态
                            listAdapter = new MedicationDetailListAdapter(MedicationFileDetail.this, isCheckList,true,app,new AllCheckListener() {
                                @Override
                                public void onCheckedChanged(boolean checked) {
                                    if(!checked&&!selectAllBox.isChecked()){
                                        return;
                                    }
                                    if (!checked&&selectAllBox.isChecked()){
                                        mIsFromItem= true;
                                        selectAllBox.setChecked(false);
                                    }else if(checked&&!selectAllBox.isChecked()){
                                        mIsFromItem= true;
                                        selectAllBox.setChecked(true);
                                    }
                                }
                            });
                            medicationfiledetail_gridview.setAdapter(listAdapter);
                            loadImages(title);
                        } else {
                            ViewUtil.Toasts(MedicationFileDetail.this, getResources().getString(R.string.public_toast1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(MedicationFileDetail.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                stopProgressDialog();
                ViewUtil.Toasts(MedicationFileDetail.this, "请检查您的网络");
            }
            // Left empty: the dialog is already closed in onSuccess, onError and onCancelled.
            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false ignores any cached reply, so only the network response is used.
                return false;
            }
        });
    }

    /*--加载图片数据--*/
    private void loadImages(String folderName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type","1");
        map.put("folderName",folderName);
        // The signed request pairs the folder name with the logged-in user's id.
        map.put("userId",MyApplication.getUserInfo().getId());
        String sign = SignUtil.sign(map);
        map.put("sign",sign);
        String url = getResources().getString(R.string.url_head)+getResources().getString(R.string.url_appUserImagesimgs);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                stopProgressDialog();
                if (result == null) {
                    ViewUtil.Toasts(MedicationFileDetail.this, getResources().getString(R.string.public_toast1));
                } else {
                    // The reply is parsed into a bean whose code decides between showing images
                    // and the no-record text.
                    fileDetailBean = JsonUtil.parseJsonToBean(result, MedicationFileDetailBean.class);
                    if(fileDetailBean.code.equals("200")){//请求成功
                        if(fileDetailBean.data!= null && !fileDetailBean.data.isEmpty()){//查询到数据
                            no_record_tv.setVisibility(View.GONE);
                            // The images replace what the lists held, so a load still in flight
                            // when the mode changed adds none twice.
                            list.clear();
                            // Clearing both lists first keeps them the same length, so position i
                            // in the grid matches bean i in list.
                            isCheckList.clear();
                            list.addAll(fileDetailBean.data);
                            for(int i=0;i<list.size();i++){//获取数据源并将checkbox的选择状态改为false
                                // Every image starts unchecked, so any reload, including the one
                                // after a delete, clears all selections.
                                isCheckList.add(new MedicationFileDetailIsCheckBean.DataBean(list.get(i).imgPath,list.get(i).id,list.get(i).type,false));
                            }
                            // Setting the adapter again ensures the grid shows the current
                            // listAdapter, since the mode may have changed while the request was
                            // in flight.
                            medicationfiledetail_gridview.setAdapter(listAdapter);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listAdapter.notifyDataSetChanged();
                                }
                            });
                        }else{//请求结束后没有查询到这条数据
                            // The lists stay as they are. Every caller clears them before loading,
                            // so the grid behind this text is empty.
                            no_record_tv.setVisibility(View.VISIBLE);
                            return;
                        }
                    }else{//请求失败无法获取数据
                        // A code other than "200" shows the same text without a toast.
                        no_record_tv.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(MedicationFileDetail.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                stopProgressDialog();
                ViewUtil.Toasts(MedicationFileDetail.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                // onSuccess has already closed the dialog; stopProgressDialog sets it to null, so
                // this second call does nothing.
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back://返回
                finish();
                break;
        }
    }

    /**
     * Called by the adapter after each item tap, with true only when every item is checked.
     */
    interface AllCheckListener{
        void onCheckedChanged(boolean isAllCheck);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate, so the manager drops this activity when it is
        // destroyed.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
    /*---等待提示框交互---*/
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            // Nulling the field makes later calls no-ops, which matters because both onSuccess and
            // onFinished call this.
            loadingDialog = null;
        }
    }
}
