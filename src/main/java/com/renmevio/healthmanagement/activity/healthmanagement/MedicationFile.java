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
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.MedicationFileBean;
import com.renmevio.healthmanagement.bean.MedicationFileIsCheckBean;
import com.renmevio.healthmanagement.bean.NetBackInfoImg;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 我的档案: the user's medication image folders, with an add tile last. A folder opens
 * MedicationFileDetail; the add tile picks a photo (request 11), which is uploaded and filed.
 * 编辑 switches the grid to checking folders, and 删除 deletes the checked folders' images.
 */
public class MedicationFile extends AppCompatActivity {
    private GridView gridView;
    private TextView no_record_tv;
    private Dialog loadingDialog;
    /**
     * The folders, then the add tile, which MedicationFileListAdapter draws as the last entry.
     */
    private List<MedicationFileIsCheckBean.DataBean> list = new ArrayList<>();
    private MedicationFileListAdapter listAdapter;
    private TextView head_edit;
    private CheckBox selectAllBox;
    private boolean isEdit = false;
    /**
     * Set before a folder's tick changes 全选, so 全选's listener leaves the folders as they are.
     */
    private boolean mIsFromItem = false;
    /**
     * 全选 follows the folders' ticks, as in MedicationFileDetail.
     */
    private final AllCheckListener allCheckListener = new AllCheckListener() {
        @Override
        public void onCheckedChanged(boolean isAllCheck) {
            if (isAllCheck != selectAllBox.isChecked()) {
                mIsFromItem = true;
                selectAllBox.setChecked(isAllCheck);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.medicationfiledetail);
        AppActivityManager.getAppActivityManager().addActivity(this);
        ((TextView) findViewById(R.id.head_title)).setText("我的档案");
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        no_record_tv = findViewById(R.id.no_record_tv);
        gridView = findViewById(R.id.medicationfiledetail_gridview);
        bindGrid();
        head_edit = findViewById(R.id.head_edit);
        head_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑 and 完成 rebuild the grid in or out of edit mode and reload it unchecked.
                isEdit = !isEdit;
                head_edit.setText(isEdit ? "完成" : "编辑");
                findViewById(R.id.checkbox_delete_layout).setVisibility(isEdit ? View.VISIBLE : View.GONE);
                findViewById(R.id.delete_medicationfile_gridview).setVisibility(isEdit ? View.VISIBLE : View.GONE);
                bindGrid();
                getFolders();
            }
        });
        selectAllBox = findViewById(R.id.checkbox_delete);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIsFromItem) {
                    mIsFromItem = false;
                    return;
                }
                // The add tile takes the state too; the adapter leaves it out when it reports all checked.
                for (MedicationFileIsCheckBean.DataBean folder : list) {
                    folder.setIscheck(isChecked);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.delete_medicationfile_gridview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list.size() - 1) {
                    Intent intent = new Intent(MedicationFile.this, MedicationFileDetail.class);
                    intent.putExtra("title", list.get(position).folderName);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reloads on every return, so folders emptied in MedicationFileDetail drop out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFolders();
    }

    /**
     * A new adapter in or out of edit mode, which it takes only when built.
     */
    private void bindGrid() {
        listAdapter = new MedicationFileListAdapter(this, list, isEdit, (MyApplication) getApplication(), allCheckListener);
        gridView.setAdapter(listAdapter);
    }

    private void getFolders() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", MyApplication.getUserInfo().getId());
        map.put("type", "1");
        post(R.string.url_appUserImagesfolder, map, new Reply() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(MedicationFile.this, getResources().getString(R.string.public_toast1));
                    return;
                }
                MedicationFileBean fileBean = new Gson().fromJson(result, MedicationFileBean.class);
                list.clear();
                if ("200".equals(fileBean.code) && fileBean.data != null && !fileBean.data.isEmpty()) {
                    no_record_tv.setVisibility(View.GONE);
                    for (MedicationFileBean.DataBean folder : fileBean.data) {
                        list.add(new MedicationFileIsCheckBean.DataBean(folder.folderName, folder.type, folder.ids, false));
                    }
                } else {
                    no_record_tv.setVisibility(View.VISIBLE);
                }
                list.add(new MedicationFileIsCheckBean.DataBean("添加", "", "", false));
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes the images of the checked folders (a folder's ids joins its image ids) in the form
     * MedicationFileDetail deletes images, then reloads. With nothing checked nothing is sent.
     */
    private void deleteChecked() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.size() - 1; i++) { // the add tile, last, has no images
            if (list.get(i).getIscheck()) {
                items.addAll(Arrays.asList(list.get(i).ids.split(",")));
            }
        }
        if (items.isEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("items", items.toArray(new String[0]));
        post(R.string.url_appUserImages_deleteimg, map, new Reply() {
            @Override
            public void onSuccess(String result) {
                if (succeeded(result)) {
                    getFolders();
                }
            }
        });
    }

    /**
     * Signs map and posts it to the endpoint url as the form field "params", with the loading
     * dialog up.
     */
    private void post(int url, Map<String, Object> map, Reply reply) {
        if (loadingDialog == null) {
            loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
        }
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        RequestParams params = new RequestParams(getResources().getString(R.string.url_head) + getResources().getString(url));
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, reply);
    }

    /**
     * The reply to post: a failed request asks the user to check the network; the loading dialog
     * closes at the end.
     */
    private abstract class Reply implements Callback.CacheCallback<String> {
        /**
         * true when the reply's code is "200"; otherwise the user is told the request failed.
         */
        boolean succeeded(String result) {
            Log.e("result", "" + result);
            try {
                if (result != null && "200".equals(new JSONObject(result).get("code").toString())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewUtil.Toasts(MedicationFile.this, getResources().getString(R.string.public_toast1));
            return false;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ViewUtil.Toasts(MedicationFile.this, "请检查您的网络");
        }

        @Override
        public void onCancelled(CancelledException cex) {
            ViewUtil.Toasts(MedicationFile.this, "请检查您的网络");
        }

        @Override
        public void onFinished() {
            stopProgressDialog();
        }

        @Override
        public boolean onCache(String result) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra("select_result")) {
                postImage(new File(path));
            }
        }
    }

    /**
     * Uploads one photo as the multipart field "file", as AddFileQueryActivity does; the server
     * path it answers is then filed.
     */
    private void postImage(File file) {
        RequestParams params = new RequestParams(getResources().getString(R.string.url_head) + getResources().getString(R.string.url_personimg_upload));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        List<KeyValue> parts = new ArrayList<>();
        parts.add(new KeyValue("file", file));
        params.setRequestBody(new MultipartBody(parts, "UTF-8"));
        if (loadingDialog == null) {
            loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NetBackInfoImg netBackInfoImg = result == null ? null : new Gson().fromJson(result, NetBackInfoImg.class);
                if (netBackInfoImg != null && "200".equals(netBackInfoImg.getCode())) {
                    addImage(netBackInfoImg.getData().getImgPath());
                } else {
                    stopProgressDialog();
                    ViewUtil.Toasts(MedicationFile.this, "上传失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(MedicationFile.this, "上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                stopProgressDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Files an uploaded image (type "1", medication) for the user, then reloads the folders.
     */
    private void addImage(String imgPath) {
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> item = new HashMap<String, String>();
        item.put("imgPath", imgPath);
        item.put("type", "1");
        items.add(item);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", MyApplication.getUserInfo().getId());
        map.put("items", items);
        post(R.string.url_appUserImagesadd, map, new Reply() {
            @Override
            public void onSuccess(String result) {
                if (succeeded(result)) {
                    ViewUtil.Toasts(MedicationFile.this, "上传成功");
                    getFolders();
                }
            }
        });
    }

    /**
     * true when every folder is checked; the add tile, hidden in edit mode, is left out.
     */
    interface AllCheckListener {
        void onCheckedChanged(boolean isAllCheck);
    }

    private void stopProgressDialog() {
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
