/*
 * Lists the archive folders of one year for the current user in a grid and opens the image detail
 * screen for a tapped folder. onCreate binds the views, then initevent requests the folders for
 * the year extra and registers the item click. The reply builds a QueryFileListAdapter over its
 * data and shows no_record_tv when that list is empty. The click handler reads the id from
 * fileQueryListBean.data, the same list the adapter shows, so grid positions line up with it.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.QueryFileQueryListBean;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QueryFileQueryOneClassifyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back;
    private TextView head_title;
    private GridView queryfilelist_gridview;
    private MyApplication app;
    /**
     * Latest parsed reply, assigned on every non-null reply and read by the item click handler.
     */
    private QueryFileQueryListBean fileQueryListBean;
    private QueryFileListAdapter fileListAdapter;
    private TextView no_record_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.queryfilequeryactivitys);
        AppActivityManager.getAppActivityManager().addActivity(this);// 添加到Activity栈中管理
        initView();
        initevent();
    }

    private void initevent() {
        head_title.setText("检查档案");
        Intent intent = getIntent();
        // The request is sent before the click listener is set. This order cannot misroute a tap,
        // because the grid has no adapter and no items until the reply arrives.
        loadDates(intent.getStringExtra("year"));
        queryfilelist_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QueryFileQueryOneClassifyActivity.this, QueryFileQueryDetailActivity.class);
                // QueryFileQueryDetailActivity reads this id extra to load the folder's images.
                intent.putExtra("id", fileQueryListBean.data.get(position).id);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        app = (MyApplication) getApplication();
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        queryfilelist_gridview = findViewById(R.id.queryfilelist_gridview);
        no_record_tv = findViewById(R.id.no_record_tv);
        // no_record_tv is registered here, but onClick only handles head_back, so taps on it fall
        // to the default branch and do nothing.
        no_record_tv.setOnClickListener(this);
    }

    private void loadDates(String year) {
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("mold", "time");
        signMap.put("year", year);
        // The sign is computed over mold, year and userId before the sign entry is added. The
        // whole map is then sent as JSON in the params field.
        signMap.put("userId", MyApplication.getUserInfo().getId());
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appUserArchivesfolder);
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
                if (result == null) {
                    ViewUtil.Toasts(QueryFileQueryOneClassifyActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    fileQueryListBean = JsonUtil.parseJsonToBean(result, QueryFileQueryListBean.class);
                    // An error reply has no list for the grid to show.
                    if (fileQueryListBean == null || fileQueryListBean.data == null) {
                        ViewUtil.Toasts(QueryFileQueryOneClassifyActivity.this, getResources().getString(R.string.public_toast1));
                        return;
                    }
                    // The third argument matches the mold value sent in the request.
                    fileListAdapter = new QueryFileListAdapter(QueryFileQueryOneClassifyActivity.this, fileQueryListBean.data,"time");
                    queryfilelist_gridview.setAdapter(fileListAdapter);
                    // An empty list still gets an adapter, so the grid is cleared and the
                    // empty-state text is shown in its place.
                    if(fileQueryListBean.data.isEmpty()){
                        no_record_tv.setVisibility(View.VISIBLE);
                    }else{
                        no_record_tv.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // This screen has no dialog to close, so failure and cancellation only show the
                // network message.
                ViewUtil.Toasts(QueryFileQueryOneClassifyActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ViewUtil.Toasts(QueryFileQueryOneClassifyActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only head_back is handled.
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
