/*
 * Shows the signed-in user's examination records as a grid of year folders, opens a year when one
 * is tapped, and in edit mode deletes the checked years. onCreate looks up the views, wires the
 * listeners, attaches an adapter over isCheckList and calls loadYears, which posts a signed
 * request and rebuilds list and isCheckList from the reply. list holds the server rows, and
 * isCheckList holds a parallel copy of each row with a check flag. The adapter reads isCheckList,
 * so both lists must be refilled together and the adapter notified afterwards. Switching modes and
 * a successful delete both replace the adapter with a new one carrying the edit flag, then reload.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.renmevio.healthmanagement.bean.QueryFileQueryListBean;
import com.renmevio.healthmanagement.bean.QueryFileQueryListisCheckBean;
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

public class QueryFileQueryActivity extends AppCompatActivity {

    private MyApplication app;
    private ImageView head_back;
    private TextView head_title;
    private TextView head_edit;
    /**
     * These fields are public static, so other classes can reach them without an instance. They
     * point at the views and adapter of the most recently created screen.
     */
    public static GridView queryfilelist_gridview;
    private LinearLayout checkbox_delete_layout;
    /**
     * loadYears reads this flag to decide whether the select-all and delete controls are shown
     * when rows exist.
     */
    private Boolean isEdit = false;
    public static TextView no_record_tv;
    private TextView delete_medicationfile_gridview;


    private QueryFileQueryListBean fileQueryListBean;

    /**
     * This list holds the rows exactly as parsed from the last successful reply. The grid does not
     * read it directly.
     */
    private List<QueryFileQueryListBean.DataBean> list = new ArrayList<>();
    /**
     * The adapter is built over this list, which carries one entry per server row plus its check
     * state. Only the list is refilled, never replaced, so the adapter keeps seeing the same
     * object.
     */
    private List<QueryFileQueryListisCheckBean.DataBean> isCheckList = new ArrayList<>();
    public static QueryFileListEditAdapter fileListAdapter;
    private CheckBox selectAllBox;
    /**
     * This flag is set just before code calls setChecked on the main checkbox from a row change.
     * The main checkbox's listener consumes and resets it.
     */
    public boolean mIsFromItem = false;
    /**
     * The dialog stays null after stopProgressDialog closes it. A new one is created before each
     * request that should show progress.
     */
    private Dialog loadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is applied before the layout is inflated, using the same color
        // resource as the title bar.
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.queryfilequeryactivity);
        // The screen registers itself with AppActivityManager here, and onDestroy undoes this
        // through the same manager.
        AppActivityManager.getAppActivityManager().addActivity(QueryFileQueryActivity.this);

        //1、布局控件
        initView();


        //2、事件
        initevent();
        // Both lists start empty, so the first adapter shows nothing until loadYears succeeds.
        list.clear();
        isCheckList.clear();
        // Each row change reports here, true when every row is checked. The main checkbox follows
        // the rows: it is unchecked when a row is unchecked while it is checked, and checked when
        // every row is checked while it is not. mIsFromItem is set before each setChecked, which
        // then changes the box, so the main checkbox's own listener skips the loop that would
        // overwrite every row.
        fileListAdapter = new QueryFileListEditAdapter(this,isCheckList,"year",false,app,
                new AllCheckListener() {//在CheckBox的状态改变中
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // A state the main checkbox already shows needs no change, so that case
                        // falls through.
                        if (isChecked || selectAllBox.isChecked()) {
                            if (!isChecked && selectAllBox.isChecked()) {
                                mIsFromItem = true;
                                selectAllBox.setChecked(false);
                            } else if (isChecked && !selectAllBox.isChecked()) {
                                mIsFromItem = true;
                                selectAllBox.setChecked(true);
                            }
                        }
                    }
                }
                );
        // The grid is bound to the adapter now, so notifyDataSetChanged after the reply redraws it
        // without another setAdapter.
        queryfilelist_gridview.setAdapter(fileListAdapter);

        //3、数据
        loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
        // Each loadYears callback except onFinished calls stopProgressDialog, which closes the
        // dialog created just above.
        loadYears();

    }

    private void initView() {
        // The app must be set before any adapter is built, because every adapter constructor
        // receives it.
        app = (MyApplication) getApplication();
        head_back = findViewById(R.id.head_back);
        head_title = findViewById(R.id.head_title);
        head_edit = findViewById(R.id.head_edit);
        // The edit button starts visible, and loadYears hides it again when the reply has no rows.
        head_edit.setVisibility(View.VISIBLE);
        queryfilelist_gridview = findViewById(R.id.queryfilelist_gridview);
        no_record_tv = findViewById(R.id.no_record_tv);
        checkbox_delete_layout = findViewById(R.id.checkbox_delete_layout);
        selectAllBox = findViewById(R.id.checkbox_delete);
        delete_medicationfile_gridview = findViewById(R.id.delete_medicationfile_gridview);
    }

    private void initevent() {
        head_title.setText("检查档案");
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        queryfilelist_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QueryFileQueryActivity.this,QueryFileQueryOneClassifyActivity.class);
                // isCheckList is built one-to-one from list in loadYears, so the grid position
                // indexes it directly.
                intent.putExtra("year", isCheckList.get(position).year);
                startActivity(intent);
            }
        });
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果是通过遍历设置对象改变状态引起的checkbox事件，不对其进行操作
                if (mIsFromItem) {
                    // The flag is cleared as soon as it is seen, so the next tap the user makes on
                    // the main checkbox runs the loop below.
                    mIsFromItem = false;
                    Log.e("mainCheckBox", "此时我不可以触发");
                    return;
                }
                // Every row takes the main checkbox's new state, whichever way it went, and then
                // the grid is redrawn.
                if (isChecked) {
                    for (QueryFileQueryListisCheckBean.DataBean model : isCheckList) {
                        model.setIscheck(isChecked);
                    }
                } else {
                    for (QueryFileQueryListisCheckBean.DataBean model : isCheckList) {
                        model.setIscheck(isChecked);
                    }
                }

                // The adapter notification is posted to the UI thread before the grid redraws the
                // check marks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        head_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit button switches modes. Each switch empties both lists, builds a new
                // adapter with the edit flag (true only in edit mode) and reloads, which fills
                // the lists afresh.
                if(isEdit){
                    // Leaving edit mode hides the select-all and delete controls, and the new
                    // adapter is built with the edit flag false.
                    checkbox_delete_layout.setVisibility(View.GONE);
                    delete_medicationfile_gridview.setVisibility(View.GONE);
                    head_edit.setText("编辑");
                    isEdit=false;

                    list.clear();
                    isCheckList.clear();
                    fileListAdapter = new QueryFileListEditAdapter(QueryFileQueryActivity.this,isCheckList,"year",false,app,
                            new AllCheckListener() {//在CheckBox的状态改变中
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    if (isChecked || selectAllBox.isChecked()) {
                                        if (!isChecked && selectAllBox.isChecked()) {
                                            mIsFromItem = true;
                                            selectAllBox.setChecked(false);
                                        } else if (isChecked && !selectAllBox.isChecked()) {
                                            mIsFromItem = true;
                                            selectAllBox.setChecked(true);
                                        }
                                    }
                                }
                            }
                    );
                  //列表

                    queryfilelist_gridview.setAdapter(fileListAdapter);
                    loadYears();

                }else{

                    // Entering edit mode shows the select-all and delete controls and builds the
                    // adapter with the edit flag true. The reload then resets every check to
                    // false.
                    checkbox_delete_layout.setVisibility(View.VISIBLE);
                    delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                    head_edit.setText("完成");
                    isEdit= true;

                    list.clear();
                    isCheckList.clear();

                    fileListAdapter = new QueryFileListEditAdapter(QueryFileQueryActivity.this,isCheckList,"year",true,app,
                            new AllCheckListener() {//在CheckBox的状态改变中
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    if (isChecked || selectAllBox.isChecked()) {
                                        if (!isChecked && selectAllBox.isChecked()) {
                                            mIsFromItem = true;
                                            selectAllBox.setChecked(false);
                                        } else if (isChecked && !selectAllBox.isChecked()) {
                                            mIsFromItem = true;
                                            selectAllBox.setChecked(true);
                                        }
                                    }
                                }
                            }
                    );
                    queryfilelist_gridview.setAdapter(fileListAdapter);
                    loadYears();

                }
            }
        });
        delete_medicationfile_gridview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                String deleteIds = null;
                // Each checked row's ids value is appended with a trailing comma. For example,
                // rows 0 and 2 checked with ids "5" and "9" give "5,9,".
                if (isCheckList.size() > 0) {
                    boolean frist = true;
                    for (int i = 0; i < isCheckList.size(); i++) {
                            if (isCheckList.get(i).ischeck == true) {
                                if (i < isCheckList.size()) {
                                    if (frist) {
                                        deleteIds = isCheckList.get(i).getIds() + ",";
                                        frist = false;
                                    } else {
                                        deleteIds = deleteIds + isCheckList.get(i).getIds() + ",";
                                    }
                                }
                            }
                        }
                    // deleteIds stays null when no row is checked, so no request is sent and no
                    // dialog is created.
                    if (deleteIds != null) {
                        if (!"".equals(deleteIds)) {
                            // The last character is dropped to remove the trailing comma, so
                            // "5,9," becomes "5,9".
                            deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
                            // A fresh dialog is needed because the previous one was nulled when it
                            // was closed.
                            loadingDialog = ViewUtil.createLoadingDialog(QueryFileQueryActivity.this, getResources().getString(R.string.wait));
                            getDeleteFile(deleteIds);
                        }
                    }


                }
            }


        });
    }
    private void getDeleteFile(String deleteIds) {
        // The joined string is split back into an array, so "5,9" becomes the items "5" and "9".
        // Any comma inside a single ids value also splits that value into separate items.
        String[] items = deleteIds.split(",");


        Map<String, Object> map = new HashMap<>();
        map.put("items",items);

        // The signature is computed while the map holds only "items", and it is added to the map
        // afterwards.
        final String sign = SignUtil.sign(map);
        map.put("sign",sign);

        final String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserArchives_delete);

        RequestParams params = new RequestParams(url);
        // The whole map, signature included, is sent as one JSON string under the body parameter
        // "params".
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(QueryFileQueryActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        // The code is compared through toString, so both a numeric 200 and the
                        // string "200" count as success.
                        Object code = jsonobject.get("code");

                        // After a successful delete the screen stays in edit mode. Both lists are
                        // cleared, so the new adapter starts blank until the reload fills them.
                        if ("200".equals(code.toString())) {
                            // These controls stay visible after a delete, and loadYears hides them
                            // again if no rows remain.
                            checkbox_delete_layout.setVisibility(View.VISIBLE);
                            delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                            head_edit.setText("完成");
                            isEdit= true;
                            isCheckList.clear();
                            list.clear();

                            fileListAdapter = new QueryFileListEditAdapter(QueryFileQueryActivity.this,isCheckList,"year",true,app,
                                    new AllCheckListener() {//在CheckBox的状态改变中
                                        @Override
                                        public void onCheckedChanged(boolean isChecked) {
                                            if (isChecked || selectAllBox.isChecked()) {
                                                if (!isChecked && selectAllBox.isChecked()) {
                                                    mIsFromItem = true;
                                                    selectAllBox.setChecked(false);
                                                } else if (isChecked && !selectAllBox.isChecked()) {
                                                    mIsFromItem = true;
                                                    selectAllBox.setChecked(true);
                                                }
                                            }
                                        }
                                    }
                            );
                            queryfilelist_gridview.setAdapter(fileListAdapter);
                            loadYears();

                        } else {
                            // Any other code shows the generic failure toast and leaves the
                            // current rows and checks as they are.
                            ViewUtil.Toasts(QueryFileQueryActivity.this, getResources().getString(R.string.public_toast1));
                        }
                    } catch (Exception e) {
                        // A reply that is not a JSON object, or has no "code" key, lands here. The
                        // dialog has already been closed above.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                // On a network failure the checked rows stay checked, so the user can tap delete
                // again.
                ViewUtil.Toasts(QueryFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false from onCache means no cached reply is used, so the result always
                // comes from the network.
                return false;
            }
        });

    }
    /**
     * 按年份获取检查档案数据
     */
    private void loadYears() {


        Map<String, Object> map = new HashMap<>();



        // The request asks for folders grouped by year for the current user's id. The signature
        // covers these two entries only.
        map.put("mold","year");
        map.put("userId",MyApplication.getUserInfo().getId());
        final String sign = SignUtil.sign(map);
        map.put("sign",sign);

        final String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserArchivesfolder);

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(QueryFileQueryActivity.this, getResources().getString(R.string.public_toast1));
                } else {


                    // The reply is parsed into QueryFileQueryListBean, and its code and data
                    // fields drive everything below.
                    fileQueryListBean = JsonUtil.parseJsonToBean(result, QueryFileQueryListBean.class);
                    // Only a "200" reply rebuilds the lists and redraws the grid. Any other code
                    // leaves the previous rows on screen.
                    if("200".equals(fileQueryListBean.code)){
                        if (fileQueryListBean.code != null) {
                            if (!"".equals(fileQueryListBean.code)) {
                                // Each server row gets a matching row in isCheckList that starts
                                // unchecked. Selection therefore resets on every reload, and a
                                // reply replaces the rows of a load still in flight when the mode
                                // changed.
                                list.clear();
                                isCheckList.clear();
                                list.addAll(fileQueryListBean.data);
                                for(int i = 0;i<list.size();i++){
                                    isCheckList.add(new QueryFileQueryListisCheckBean.DataBean(list.get(i).year,list.get(i).id,list.get(i).ids,list.get(i).time,list.get(i).userId,false));
                                }
                            }
                        }
                        // The notification is posted to the UI thread after both lists have been
                        // rebuilt, so the grid never sees them half filled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileListAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // The visibility rules below run for any parsed reply, whatever its code. With
                    // no rows, the edit button and the delete controls are all hidden.
                    if (fileQueryListBean.data.isEmpty()) {
                        no_record_tv.setVisibility(View.VISIBLE);
                        head_edit.setVisibility(View.GONE);
                        checkbox_delete_layout.setVisibility(View.GONE);
                        delete_medicationfile_gridview.setVisibility(View.GONE);
                    } else {
                        no_record_tv.setVisibility(View.GONE);
                        head_edit.setVisibility(View.VISIBLE);
                        // With rows present, the select-all and delete controls follow the current
                        // mode, and the edit button always shows.
                        if(isEdit){
                            checkbox_delete_layout.setVisibility(View.VISIBLE);
                            delete_medicationfile_gridview.setVisibility(View.VISIBLE);
                        }else{
                            checkbox_delete_layout.setVisibility(View.GONE);
                            delete_medicationfile_gridview.setVisibility(View.GONE);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                stopProgressDialog();
                ViewUtil.Toasts(QueryFileQueryActivity.this, "请检查您的网络");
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
    private void stopProgressDialog() {
        // Nulling the field after closing the dialog makes repeat calls, such as a second
        // callback, do nothing.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }




    /**
     * The adapter calls this to report a row check change, passing true only when every row is
     * checked.
     */
    interface AllCheckListener {
        void onCheckedChanged(boolean all);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the screen from AppActivityManager, pairing with the addActivity call made
        // in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(QueryFileQueryActivity.this);
    }
}
