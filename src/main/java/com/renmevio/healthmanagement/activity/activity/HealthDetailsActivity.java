/*
 * Shows a paged list of health-care items fetched from a server for the type, textType and title
 * passed in the starting Intent, with pull-down refresh and pull-up loading of further pages.
 * onCreate binds the views in initView before initevent reads the Intent and requests page 1,
 * because loadPage and its callbacks use those views. loadPage signs and posts one page request;
 * its callback appends the returned items to itemsBeanList, advances currentPage to the next page
 * to ask for, and ends whichever loading indicator started the load. A tapped row opens
 * HealthCareDetailActivity with that row's id and the current title.
 */
package com.renmevio.healthmanagement.activity.activity;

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
import com.renmevio.healthmanagement.activity.healthmanagement.HealthCareDetailActivity;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthCareListAdapter;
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

public class HealthDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back;
    private TextView head_title;
    private ListView healthcare_listview;
    private PullToRefreshLayout pullToRefreshLayout;
    private HealthCareBean healthCareBean;
    private HealthCareListAdapter careListAdapter;
    /**
     * Set from the server's totalPage on each "200" response and compared with the requested page
     * number; it stays null until a response brings a non-empty totalPage.
     */
    private String totalResult;//总页数
    /**
     * Next page to request, kept as a string as it is sent; it starts at "1", goes up by one after
     * each response whose items are accepted, and a pull-down refresh resets it to "1".
     */
    private String currentPage = "1";
    /**
     * Rows of every page loaded since the last refresh; the adapter built for page 1 holds this
     * same list, so later pages appended here appear after notifyDataSetChanged.
     */
    List<HealthCareBean.DataBean.ItemsBean> itemsBeanList = new ArrayList<>();



    /**
     * Passed to loadPage to choose how a load ends: a refresh calls finishRefresh, a load-more
     * redraws the list and calls finishLoadMore.
     */
    private String REFRESH_TYPR_REFRESH = "refresh";
    private String REFRESH_TYPR_LOADMORE = "loadmore";
    private TextView no_record_tv;
    /**
     * type and textType are read from the Intent once in initevent and sent with every page
     * request, so all pages belong to the same query.
     */
    private String type;
    private String textType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.healthcareactivity);
        AppActivityManager.getAppActivityManager().addActivity(this);// 添加到统一的管理中去
        // initView must run first: initevent uses head_title and healthcare_listview, and
        // loadPage's callbacks use pullToRefreshLayout.
        initView();
        initevent();
    }

    private void initevent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        textType = intent.getStringExtra("textType");
        head_title.setText(intent.getStringExtra("title"));
        // Page 1 goes through the same path as a pull-down refresh, so it ends with finishRefresh.
        loadPage(currentPage, type, REFRESH_TYPR_REFRESH);

        healthcare_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(HealthDetailsActivity.this, HealthCareDetailActivity.class);
                // Position indexes the adapter's own list, the rows shown, which until page 1 of a
                // refresh arrives is the list before the refresh.
                intent.putExtra("id", ((HealthCareBean.DataBean.ItemsBean) adapterView.getItemAtPosition(position)).id);
                intent.putExtra("title", head_title.getText().toString().trim());//取得标题内容
                startActivity(intent);
            }
        });

    }

    /**
     * Requests one page; refreshType only decides which loading indicator is finished afterwards.
     */
    private void loadPage(final String currentPages, String type, final String refreshType) {
        //---start---  sign为签名
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("type", type);
        signMap.put("textType", textType);
        signMap.put("currentPage", currentPages);
        // The signature is computed while the map holds only type, textType and currentPage;
        // "sign" is added afterwards, so it does not cover itself.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        //---end--

        String url = (getResources().getString(R.string.url_head) +
                getResources().getString(R.string.url_healthcare));
        RequestParams params = new RequestParams(url);
        // The whole signed map goes as one JSON string in the "params" body field, not as separate
        // form fields.
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                // A null body ends both indicators, since this branch does not check which one is
                // active.
                if (result == null) {
                    pullToRefreshLayout.finishRefresh();
                    pullToRefreshLayout.finishLoadMore();
                    ViewUtil.Toasts(HealthDetailsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.get("code").toString();

                        if ("200".equals(code)) {
                            healthCareBean = JsonUtil.parseJsonToBean(result, HealthCareBean.class);
                            // When totalPage is empty, totalResult keeps the value from an earlier
                            // response.
                            if (!"".equals(healthCareBean.data.totalPage)) {
                                totalResult = String.valueOf(healthCareBean.data.totalPage);
                            }
                            if (healthCareBean.data.items != null && healthCareBean.data.items.size() > 0) {
                                // Example: with totalPage 3, page 3 is accepted and currentPage
                                // becomes "4"; a later load-more asks for page 4, and if that
                                // still returns items, 4 <= 3 fails, so the end-of-data toast
                                // shows and currentPage stays "4". The increment works from the
                                // field currentPage, not from currentPages.
                                if (Integer.valueOf(currentPages) <= Integer.valueOf(totalResult)) {
                                    currentPage = String.valueOf(Integer.valueOf(currentPage) + 1);
                                    itemsBeanList.addAll(healthCareBean.data.items);
                                    // Page 1 builds a fresh adapter over itemsBeanList, which a
                                    // refresh has just replaced with a new list; later pages reuse
                                    // this adapter.
                                    if ("1".equals(currentPages)) {
                                        careListAdapter = new HealthCareListAdapter(HealthDetailsActivity.this, itemsBeanList);
                                        healthcare_listview.setAdapter(careListAdapter);
                                    }
                                } else {
                                    ViewUtil.Toasts(HealthDetailsActivity.this, "数据加载完毕");
                                }

                            }
                            // A refresh relies on the adapter set for page 1 rather than on
                            // notifyDataSetChanged.
                            if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                                pullToRefreshLayout.finishRefresh();
                            } else if (REFRESH_TYPR_LOADMORE.equals(refreshType)) {
                                // No adapter yet while page 1 has brought no items.
                                if (careListAdapter != null) {
                                    careListAdapter.notifyDataSetChanged();
                                }
                                pullToRefreshLayout.finishLoadMore();
                            }
                        } else {
                            // Any code other than "200" hides the whole pull-to-refresh layout,
                            // list included, and ends both indicators.
                            pullToRefreshLayout.setVisibility(View.GONE);
                            pullToRefreshLayout.finishRefresh();
                            pullToRefreshLayout.finishLoadMore();
                            ViewUtil.Toasts(HealthDetailsActivity.this, "请检查您的网络");
                        }
                    } catch (Exception e) {
                        // A parse failure, such as a missing "code" key or a page number that is
                        // not an integer, takes the same path as a non-200 code, but without a
                        // toast.
                        pullToRefreshLayout.setVisibility(View.GONE);
                        pullToRefreshLayout.finishRefresh();
                        pullToRefreshLayout.finishLoadMore();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more keeps the pages shown, so it can be pulled again.
                if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                    pullToRefreshLayout.setVisibility(View.GONE);
                }
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                ViewUtil.Toasts(HealthDetailsActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Unlike onError, a cancel hides the list whatever refreshType is.
                pullToRefreshLayout.setVisibility(View.GONE);
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                ViewUtil.Toasts(HealthDetailsActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached body is not taken as the result, so the response
                // still arrives through onSuccess.
                return false;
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
                // Each pull waits one second before requesting, through a Handler on the thread
                // that calls refresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new list rather than clear(): the current adapter keeps the old list,
                        // so its rows stay visible until page 1 sets an adapter over the new one.
                        itemsBeanList = new ArrayList<>();
                        currentPage = "1";            //下拉刷新时从第一页重新加载
                        loadPage(currentPage, type, REFRESH_TYPR_REFRESH); //刷新操作
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentPage already points past the last accepted page, so load-more
                        // passes it unchanged.
                        loadPage(currentPage, type, REFRESH_TYPR_LOADMORE);
                    }
                }, 1000);

            }
        });
        no_record_tv = findViewById(R.id.no_record_tv);
        no_record_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only head_back is handled here; other views registered with this listener fall through
        // the switch.
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate on the shared AppActivityManager.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
