/*
 * Shows a paged list of health care items for the type and title passed in the starting Intent,
 * and opens a detail screen when a row is tapped. Each page is fetched by loadPage, which signs
 * the type and page number, posts them as JSON and, on a 200 code, appends the returned items to
 * itemsBeanList and advances currentPage. The pull-to-refresh layout drives paging: a pull-down
 * resets the list and counter and reloads page 1, and a pull-up asks for currentPage, both after a
 * one-second delay. The fields currentPage, totalPage, itemsBeanList and careListAdapter carry
 * paging state between these callbacks, which end the layout's pending gesture on every outcome
 * except a null body.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.HealthCareBean;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.pulltorefresh.BaseRefreshListener;
import com.renmevio.healthmanagement.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康保健列表
 */

public class HealthCareActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView head_back;
    private TextView head_title, no_record_tv;
    private ListView healthcare_listview;
    private HealthCareBean healthCareBean;
    private HealthCareListAdapter careListAdapter;
    private String type;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Stays null until a 200 response sets it; Integer.valueOf on a null value throws
     * NumberFormatException, which lands in the catch block of onSuccess.
     */
    private String totalPage;
    /**
     * Next page number to request, kept as text; starts at "1" and is set back to "1" by each
     * pull-down refresh.
     */
    private String currentPage = "1";

    /**
     * Accumulates every page loaded since the last refresh; the adapter built for page 1 holds
     * this list, so later appends appear once notifyDataSetChanged runs.
     */
    List<HealthCareBean.DataBean.ItemsBean> itemsBeanList = new ArrayList<HealthCareBean.DataBean.ItemsBean>();
    /**
     * These two tags tell the response callback which gesture to end: finishRefresh for refresh,
     * or an adapter notify plus finishLoadMore for loadmore.
     */
    private String REFRESH_TYPR_REFRESH = "refresh";//刷新
    private String REFRESH_TYPR_LOADMORE = "loadmore";//加载更多

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.healthcareactivity);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // initView must run first, because initevent sets head_title and the list listener, and
        // the loadPage callbacks use pullToRefreshLayout; all of them stay null until initView
        // finds them.
        initView();
        initevent();
    }

    private void initevent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        head_title.setText(intent.getStringExtra("title"));
        // The first load uses the refresh tag, so its success path calls finishRefresh even though
        // no pull gesture started it.
        loadPage("1", type, REFRESH_TYPR_REFRESH);//进入界面加载第一页内容
        healthcare_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HealthCareActivity.this, HealthCareDetailActivity.class);
                // The row is read from the adapter, which keeps showing the old rows while a
                // refresh waits for page "1".
                intent.putExtra("id", ((HealthCareBean.DataBean.ItemsBean) parent.getItemAtPosition(position)).id);
                // The detail screen gets the same title this list was opened with, trimmed.
                intent.putExtra("title", head_title.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    //获取数据
    private void loadPage(final String page, String type, final String refreshType) {
        Map<String, Object> map = new HashMap();
        map.put("type", type);
        map.put("currentPage", page);//当前页码
        // The signature covers only type and currentPage, because sign is put into the map after
        // it is computed.
        String sign = SignUtil.sign(map);
        map.put("sign", sign);


        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_healthcare);

        final RequestParams params = new RequestParams(url);
        // The whole map, sign included, travels as one JSON string in the params form field.
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached response for this request.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                if (null == result) {
                    ViewUtil.Toasts(HealthCareActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject_code = new JSONObject(result);
                        String code = jsonObject_code.get("code").toString();
                        // code is compared as text, so both a numeric 200 and the string "200"
                        // pass.
                        if ("200".equals(code)) {
                            healthCareBean = JsonUtil.parseJsonToBean(result, HealthCareBean.class);
                            if (!"".equals(healthCareBean.data.totalPage)) {
                                totalPage = String.valueOf(healthCareBean.data.totalPage);
                            }
                            if (null != healthCareBean.data.items && healthCareBean.data.items.size() > 0) {
                                // With totalPage "3", pages 1 to 3 each append and advance. A
                                // load-more for page 4 fails 4 <= 3, shows the end-of-data toast,
                                // leaves currentPage at "4", and still ends the load-more below. A
                                // page with no items skips this block and shows nothing.
                                if (Integer.valueOf(page) <= Integer.valueOf(totalPage)) {
                                    // This advances from the field, not from page, so it
                                    // always points to the next page to fetch. For example, after
                                    // page 1 loads, currentPage becomes "2" and the next loadMore
                                    // asks for page 2.
                                    currentPage = String.valueOf(Integer.valueOf(currentPage) + 1);
                                    itemsBeanList.addAll(healthCareBean.data.items);

                                    // Only page 1 builds an adapter, so after a refresh the list
                                    // view is rebound to the fresh itemsBeanList made in
                                    // refresh().
                                    if ("1".equals(page)) {
                                        //第一次加载第一页数据
                                        careListAdapter = new HealthCareListAdapter(HealthCareActivity.this, itemsBeanList);
                                        healthcare_listview.setAdapter(careListAdapter);
                                    }
                                } else {
                                    ViewUtil.Toasts(HealthCareActivity.this, "数据加载完毕");
                                }
                            }

                            if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                                pullToRefreshLayout.finishRefresh();
                            } else if (REFRESH_TYPR_LOADMORE.equals(refreshType)) {
                                // Only load-more needs this notify, because a refresh always goes
                                // through setAdapter when page "1" arrives; until a page has had
                                // items there is no adapter.
                                if (null != careListAdapter) {
                                    careListAdapter.notifyDataSetChanged();
                                }
                                pullToRefreshLayout.finishLoadMore();
                            }


                        } else {
                            // Any non-200 code hides the whole list area and stops both gestures,
                            // whichever refreshType started the request.
                            pullToRefreshLayout.setVisibility(View.GONE);
                            pullToRefreshLayout.finishRefresh();
                            pullToRefreshLayout.finishLoadMore();
                            ViewUtil.Toasts(HealthCareActivity.this, "请检查您的网络");
                        }
                    } catch (Exception e) {
                        // Parse failures, such as a missing code key or a non-numeric page count,
                        // take this path with the same hiding but no toast.
                        pullToRefreshLayout.setVisibility(View.GONE);
                        pullToRefreshLayout.finishRefresh();
                        pullToRefreshLayout.finishLoadMore();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure and cancellation share the same handling: hide the list area,
                // end both gestures, then show the network toast.
                pullToRefreshLayout.setVisibility(View.GONE);
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                ViewUtil.Toasts(HealthCareActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                pullToRefreshLayout.setVisibility(View.GONE);
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                ViewUtil.Toasts(HealthCareActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }

        });
    }

    private void initView() {
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        healthcare_listview = findViewById(R.id.healthcare_listview);
        pullToRefreshLayout = findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //延迟一秒后重新加载第一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing the list instead of clearing it leaves the current adapter's
                        // data untouched while page 1 is in flight.
                        itemsBeanList=new ArrayList<HealthCareBean.DataBean.ItemsBean>();
                        currentPage = "1";
                        loadPage(currentPage, type, REFRESH_TYPR_REFRESH);
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                //延迟一秒后加载下一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asks for whatever currentPage the last successful page left, so two
                        // load-mores made before a response both request the same page.
                        loadPage(currentPage, type, REFRESH_TYPR_LOADMORE);
                    }
                }, 1000);
            }
        });
        no_record_tv = findViewById(R.id.no_record_tv);
        no_record_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, handing this instance back to AppActivityManager
        // when the screen is destroyed.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }


}
