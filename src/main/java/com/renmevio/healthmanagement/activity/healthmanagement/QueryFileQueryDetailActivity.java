/*
 * Shows the images of one archive in a grid, fetched by the id extra, and lets the user switch
 * into an edit mode where images can be checked and deleted. Every mode switch and every
 * successful delete builds a new QueryFileDetailListAdapter over the same isCheckList instance and
 * then calls loadImages. The reply to loadImages refills list and isCheckList in place and
 * re-attaches whichever adapter is current at that moment. Check state lives in the isCheckList
 * entries, which the adapter shares. The select-all box and the adapter's AllCheckListener keep
 * each other in step through the mIsFromItem flag. loadingDialog is shown before the first load
 * and before a delete, and the first request callback to run closes it.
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
import com.renmevio.healthmanagement.bean.QueryFileQueryDetailBean;
import com.renmevio.healthmanagement.bean.QueryFileQueryDetailIsCheckBean;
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

public class QueryFileQueryDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back;
    private TextView head_title;
    private GridView filedetail_gridview;
    private TextView head_edit;
    /**
     * True while the grid shows check boxes for deletion. It is flipped only by head_edit, and a
     * successful delete sets it true again, so the user stays in edit mode.
     */
    private Boolean isEdit = false;
    private QueryFileDetailListAdapter listAdapter;
    private Dialog loadingDialog;
    private String id;
    private QueryFileQueryDetailBean queryDetailBean;
    /**
     * Raw image records from the last successful detail reply. The list is cleared and refilled
     * rather than replaced, and it is used only to build isCheckList.
     */
    private List<QueryFileQueryDetailBean.DataBean.ImagesBean> list = new ArrayList<>();
    /**
     * One entry per image, holding its check flag. Each adapter is given this very instance, so
     * the code clears and fills it in place and never reassigns the field.
     */
    private List<QueryFileQueryDetailIsCheckBean.DataBean> isCheckList = new ArrayList<>();
    private LinearLayout checkbox_delete_layout;
    private CheckBox selectAllBox;
    private MyApplication app;
    private TextView delete_medicationfile_gridview;
    /**
     * Set just before selectAllBox.setChecked is called on behalf of the items. The select-all
     * listener consumes and clears it, so that call does not overwrite the check state of every
     * item.
     */
    public boolean mIsFromItem = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.queryfilequerydetailactivity);
        AppActivityManager.getAppActivityManager().addActivity(this);// 添加到Activity栈中管理
        initView();
        initevent();
        // Both lists start empty; loadImages fills them.
        list.clear();
        isCheckList.clear();
        // The false argument starts the grid outside edit mode, matching isEdit. The listener
        // takes the checked flag the adapter reports and mirrors it on selectAllBox.
        listAdapter = new QueryFileDetailListAdapter(this,isCheckList,false,app,new AllCheckListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // When the box already shows the new state, no change event would fire. The flag
                // is left alone so it is not still pending when the user next taps select-all.
                if (!checked && !selectAllBox.isChecked()) {

                } else if (!checked && selectAllBox.isChecked()) {
                    //改变总选按钮为非选中状态
                    mIsFromItem = true;
                    // For example, if one item is unchecked while the box is checked, the flag is
                    // set first. setChecked(false) then fires the select-all listener, which sees
                    // the flag, clears it and returns, so the other items keep their checks.
                    selectAllBox.setChecked(false);
                } else if (checked && !selectAllBox.isChecked()) {
                    //改变总选按钮为选中状态
                    mIsFromItem = true;
                    selectAllBox.setChecked(true);
                }
            }
        });
        filedetail_gridview.setAdapter(listAdapter);
        // Shown for the initial load; the first callback of loadImages closes it through
        // stopProgressDialog.
        loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));// 加载数据
        loadImages(id);
    }

    private void initView() {
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        filedetail_gridview = findViewById(R.id.filedetail_gridview);
        head_edit = findViewById(R.id.head_edit);
        head_edit.setVisibility(View.VISIBLE);
        checkbox_delete_layout = findViewById(R.id.checkbox_delete_layout);
        selectAllBox = findViewById(R.id.checkbox_delete);
        delete_medicationfile_gridview = findViewById(R.id.delete_medicationfile_gridview);
        // Toggles edit mode. Both branches rebuild the adapter with the new mode flag and reload
        // from the server, since the mode is only passed to the adapter's constructor. Checks made
        // before the switch are dropped, because the reply refills isCheckList with unchecked
        // entries.
        head_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {
                    checkbox_delete_layout.setVisibility(View.GONE);
                    delete_medicationfile_gridview.setVisibility(View.GONE);
                    head_edit.setText("编辑");
                    isEdit = false;
                    // The grid is emptied at once. No loading dialog is created for this reload,
                    // so the grid stays empty until the reply arrives.
                    list.clear();
                    isCheckList.clear();
                    listAdapter = new QueryFileDetailListAdapter(QueryFileQueryDetailActivity.this,isCheckList,false,app,new AllCheckListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            if (!checked && !selectAllBox.isChecked()) {

                            } else if (!checked && selectAllBox.isChecked()) {
                                //改变总选按钮为非选中状态
                                mIsFromItem = true;
                                selectAllBox.setChecked(false);
                            } else if (checked && !selectAllBox.isChecked()) {
                                //改变总选按钮为选中状态
                                mIsFromItem = true;
                                selectAllBox.setChecked(true);
                            }
                        }
                    });
                    filedetail_gridview.setAdapter(listAdapter);
                    loadImages(id);// 加载数据
                } else {
                    // Entering edit mode reveals the select-all row and the delete button, which
                    // are hidden outside it.
                    checkbox_delete_layout.setVisibility(View.VISIBLE);
                    delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                    head_edit.setText("完成");
                    isEdit = true;
                    list.clear();
                    isCheckList.clear();
                    listAdapter = new QueryFileDetailListAdapter(QueryFileQueryDetailActivity.this,isCheckList,true,app,new AllCheckListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            if (!checked && !selectAllBox.isChecked()) {
                            } else if (!checked && selectAllBox.isChecked()) {
                                //改变总选按钮为非选中状态
                                mIsFromItem = true;
                                selectAllBox.setChecked(false);
                            } else if (checked && !selectAllBox.isChecked()) {
                                //改变总选按钮为选中状态
                                mIsFromItem = true;
                                selectAllBox.setChecked(true);
                            }
                        }
                    });
                    filedetail_gridview.setAdapter(listAdapter);
                    loadImages(id);// 加载数据
                }
            }
        });
        // Pushes a user tap on select-all down to every entry.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A change made from AllCheckListener only mirrors the items, so it must not be
                // written back onto them.
                if (mIsFromItem) {
                    mIsFromItem = false;
                    Log.e("mainCheckBox", "此时我不可以触发");
                    return;
                }
                // With an empty isCheckList the loop does nothing and only the box itself changes.
                for (QueryFileQueryDetailIsCheckBean.DataBean image : isCheckList) {
                    image.setIscheck(isChecked);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Joins the ids of the checked entries into one comma-separated string and passes it to
        // getDeleteFile. If no entry is checked, joinedIds stays null and no request is made.
        delete_medicationfile_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCheckList.size() >= 1){
                    String joinedIds = null;
                    boolean frist = true;
                    for (int i = 0; i < isCheckList.size(); i++) {
                        if (isCheckList.get(i).ischeck) {
                            if (i < isCheckList.size()) {
                                if (frist) {
                                    // Each id gets a trailing comma: checked ids 3 and 7 give "3,"
                                    // and then "3,7,".
                                    joinedIds = isCheckList.get(i).getId() + ",";
                                    frist = false;
                                } else {
                                    joinedIds = joinedIds + isCheckList.get(i).getId() + ",";
                                }
                            }
                        }
                    }
                    if(joinedIds != null && !"".equals(joinedIds)){
                        // Drops the final comma, so "3,7," becomes "3,7".
                        String idStr = joinedIds.substring(0,joinedIds.length()-1);
                        // A fresh dialog for the delete. The delete reply closes it, so the reload
                        // that follows a success shows none.
                        loadingDialog = ViewUtil.createLoadingDialog(QueryFileQueryDetailActivity.this, getResources().getString(R.string.wait));// 加载数据
                        getDeleteFile(idStr);
                    }
                }
            }
        });
    }

    /**
     * Splits the comma-separated ids into an array sent under items. The sign is computed over the
     * map before the sign entry itself is added. For "3,7" the array is {"3","7"}. A 200 reply
     * reloads the grid in edit mode.
     */
    private void getDeleteFile(String ids){
        String[] arrayStr = ids.split(",");
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("items", arrayStr);
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserImages_archives_deleteimg);
        RequestParams params = new RequestParams(url);
        // The whole signed map goes as one JSON string in the params body field.
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is closed before parsing, so it also closes when the reply cannot be
                // read.
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(QueryFileQueryDetailActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        // A reply without a code key throws here. The catch only prints the stack
                        // trace and shows no toast.
                        String code = jsonobject.get("code").toString();
                        if("200".equals(code)){
                            // A successful delete keeps edit mode and rebuilds the adapter in that
                            // mode before reloading, so the grid then shows what the server
                            // returns.
                            checkbox_delete_layout.setVisibility(View.VISIBLE);
                            delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                            head_edit.setText("完成");
                            isEdit = true;
                            isCheckList.clear();
                            list.clear();
                            listAdapter = new QueryFileDetailListAdapter(QueryFileQueryDetailActivity.this,isCheckList,true,app,new AllCheckListener() {
                                @Override
                                public void onCheckedChanged(boolean checked) {
                                    if (!checked && !selectAllBox.isChecked()) {
                                    } else if (!checked && selectAllBox.isChecked()) {
                                        //改变总选按钮为非选中状态
                                        mIsFromItem = true;
                                        selectAllBox.setChecked(false);
                                    } else if (checked && !selectAllBox.isChecked()) {
                                        //改变总选按钮为选中状态
                                        mIsFromItem = true;
                                        selectAllBox.setChecked(true);
                                    }
                                }
                            });
                            filedetail_gridview.setAdapter(listAdapter);
                            loadImages(id);// 加载数据
                        }else{
                            ViewUtil.Toasts(QueryFileQueryDetailActivity.this, getResources().getString(R.string.public_toast1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Failure and cancellation both close the dialog and show the same network
                // message.
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initevent() {
        head_title.setText("档案详情");
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    /**
     * Callback from the adapter carrying a checked flag, used to keep selectAllBox in step with
     * the items.
     */
    interface AllCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Fetches the images of archive id and puts them in list in place of what it held. It then adds
     * one unchecked entry per image to the emptied isCheckList, the list instance given to the
     * adapter.
     */
    private void loadImages(String id) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", id);
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserArchivesdetail);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                stopProgressDialog();
                if (result == null) {
                    ViewUtil.Toasts(QueryFileQueryDetailActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    queryDetailBean = JsonUtil.parseJsonToBean(result, QueryFileQueryDetailBean.class);
                    // Any other code leaves both lists and the grid as they were and shows
                    // nothing.
                    if (queryDetailBean.code.equals("200")) {
                        // Each reply replaces the images, so a load still in flight when the mode
                        // changed adds none twice.
                        list.clear();
                        isCheckList.clear();
                        // Without data both lists stay empty, so the grid is cleared.
                        if(queryDetailBean.data != null && !"".equals(queryDetailBean.data)){
                            list.addAll(queryDetailBean.data.images);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Each entry copies imgPath, id and type from its image and starts
                            // unchecked, so every reload drops earlier checks.
                            isCheckList.add(new QueryFileQueryDetailIsCheckBean.DataBean(list.get(i).imgPath, list.get(i).id, list.get(i).type, false));
                        }
                        // Re-attached because the adapter field may have been replaced since the
                        // request was sent, and the grid must show the current adapter.
                        filedetail_gridview.setAdapter(listAdapter);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Nulling the field makes later calls do nothing until a new dialog is created.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled.
        switch (v.getId()) {
            case R.id.head_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the manager it joined in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);// 将ativity移除activity栈
    }
}
