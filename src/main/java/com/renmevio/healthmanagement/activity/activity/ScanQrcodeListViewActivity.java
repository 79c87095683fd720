/*
 * Reads a lookup string and a type from the launching intent, posts them with the current user's
 * id as a signed request, and lists the names of the drugs returned. onSuccess appends records to
 * drugDetailssArrayList and sends message 0 to handler, which attaches the adapter. An empty
 * result or a parse failure hides the list and shows the empty view instead. A loading dialog
 * opened in onCreate is closed by stopProgressDialog, which clears its field so repeat calls do
 * nothing. Tapping a row opens one of two detail screens chosen by type.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.DrugDetailsBean;
import com.renmevio.healthmanagement.bean.DrugDetailsBeans;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ScanQrcodeListViewActivity extends Activity{

    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private ListView mScanqrcodeListview;
    private TextView recyclerViewEmpty;

    /**
     * Shared by the adapter, the handler and the row click listener. It is only ever appended to
     * and never cleared, so one load per screen fills it.
     */
    private ArrayList<DrugDetailsBeans> drugDetailssArrayList = new ArrayList<>();

    private MedicationReminderBaseAdapter adapter;

    private String drugresult;
    /**
     * Chooses both the request's "mold" value and which screen a row tap opens.
     */
    private String type;
    private MyApplication app;

    // 进度条
    private Dialog loadingDialog;  //加载框的属性设置

    /**
     * Bound to the thread that builds the activity, so binding happens on the UI thread. On
     * message 0 it attaches the adapter and single choice only when records exist, and each
     * message sets the adapter again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (drugDetailssArrayList.size() > 0){
                        mScanqrcodeListview.setAdapter(adapter);
                        mScanqrcodeListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(ScanQrcodeListViewActivity.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_scanqcodelistview);
        AppActivityManager.getAppActivityManager().addActivity(this);

        Intent intent = getIntent();
        drugresult = intent.getStringExtra("drugresult");
        type = intent.getStringExtra("type");
        findView();
        setListener();

        // The request goes out only when neither extra equals "". The loading dialog is made just
        // before it so the callbacks have something to close.
        if (!"".equals(drugresult) && !"".equals(type)){
            loadingDialog = ViewUtil.createLoadingDialog(ScanQrcodeListViewActivity.this, getResources().getString(R.string.wait));
            getDateToNet(drugresult,type);
        }
    }

    /**
     * 请求数据
     * @param drugresult
     * @param type
     */
    private void getDateToNet(String drugresult, String type) {
        Map<String, Object> signMap = new HashMap<>();
        // The signature covers id, name and mold, and is computed before "sign" is added.
        signMap.put("id",MyApplication.getUserInfo().getId());
        signMap.put("name",drugresult);
        signMap.put("mold",type);

        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);

        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_scan);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params",""+params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result",""+result);
                if (result == null) {
                    // stopProgressDialog runs here and again in onFinished; the second call finds
                    // the field null and does nothing.
                    stopProgressDialog();
                    ViewUtil.Toasts(ScanQrcodeListViewActivity.this,getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        stopProgressDialog();
                        JSONObject data_obj = new JSONObject(result);
                        // The code is read as a string, so a numeric 200 and a string "200" both
                        // match. A missing key throws, and that lands in the catch below.
                        String code = data_obj.get("code").toString();  //获得json中key = "code"的值
                        // Any other code closes the dialog and leaves the list as it was, with no
                        // toast.
                        if ("200".equals(code)){
                            DrugDetailsBean drugDetailsBean = new Gson().fromJson(result, DrugDetailsBean.class);
                            ArrayList<DrugDetailsBeans> data = drugDetailsBean.getData();
                            if (data != null && data.size() > 0){
                                // Records are appended here, but the list is bound later when the
                                // handler handles message 0.
                                drugDetailssArrayList.addAll(data);
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }else{
                                // A 200 reply with no records swaps the list for the empty-state
                                // view.
                                mScanqrcodeListview.setVisibility(View.GONE);
                                recyclerViewEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing code key lands here. The dialog is already
                        // closed and the empty-state text shows.
                        mScanqrcodeListview.setVisibility(View.GONE);
                        recyclerViewEmpty.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(ScanQrcodeListViewActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(ScanQrcodeListViewActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                // Closes the dialog whatever the outcome, including after errors and cancellation.
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });

    }

    private void findView() {
        app = (MyApplication)getApplication();

        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mScanqrcodeListview = findViewById(R.id.scanqrcode_listview);
        recyclerViewEmpty = findViewById(R.id.recycler_view_empty);

        mHeadTitle.setText("药品列表");
        // The adapter is created now but attached only when the handler sees data.
        adapter = new MedicationReminderBaseAdapter();
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mScanqrcodeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes the same list the adapter reads, so the tapped row matches
                // its record. Only "simple" passes id, and any other type does nothing.
                if ("simple".equals(type)){
                    Intent intent = new Intent(ScanQrcodeListViewActivity.this,SimpleDrugsActivity.class);
                    intent.putExtra("id",drugDetailssArrayList.get(position).getId());
                    intent.putExtra("drugId",drugDetailssArrayList.get(position).getDrugId());
                    intent.putExtra("name",drugDetailssArrayList.get(position).getName());
                    intent.putExtra("type_activity","drugcolleciton");
                    startActivity(intent);
                }else if ("complex".equals(type)){
                    // complex passes drugId and name with its own type_activity, but no id.
                    Intent intent = new Intent(ScanQrcodeListViewActivity.this,DrugInstructionsActivity.class);
                    intent.putExtra("drugId",drugDetailssArrayList.get(position).getDrugId());
                    intent.putExtra("name",drugDetailssArrayList.get(position).getName());
                    intent.putExtra("type_activity","historical");
                    startActivity(intent);
                }
            }
        });
    }

   public class MedicationReminderBaseAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reports zero rows while the list is null; otherwise one row per fetched record.
            return drugDetailssArrayList == null ? 0 : drugDetailssArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugDetailssArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag, so the lookups run only when a row
            // is first inflated. Only the name text is set for each position.
            ScanQrcodeHolder holder;
            if(view == null){
                holder = new ScanQrcodeHolder();
                view = View.inflate(viewGroup.getContext(),R.layout.scanqrcode_item_layout,null);
                holder.mHistoricalrecordName = view.findViewById(R.id.historicalrecord_item_name);
                holder.mHistoricalrecordTime = view.findViewById(R.id.historicalrecord_item_time);
                view.setTag(holder);
            }else{
                holder = (ScanQrcodeHolder) view.getTag();
            }
            holder.mHistoricalrecordName.setText(drugDetailssArrayList.get(position).name);
            return view;
        }
    }

    /**
     * Static, so each holder keeps no reference to the activity.
     */
    private static class ScanQrcodeHolder{
       TextView mHistoricalrecordName;
       TextView mHistoricalrecordTime;
    }


    /**
     * 进度条
     */
    private void stopProgressDialog() {
        // Clearing the field after closing makes later calls do nothing, which matters because
        // several callbacks call this.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager it joined in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
