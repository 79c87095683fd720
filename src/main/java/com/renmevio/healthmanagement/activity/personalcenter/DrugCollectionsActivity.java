/*
 * Shows the signed-in user's drug collection as a paged list with pull-to-refresh and load-more,
 * and opens a detail screen for a tapped row. onCreate binds the views and builds the adapter.
 * Each onResume turns on the refresh spinner and, after a 1 s delay, clears the lists and requests
 * page 1. loadPage posts a signed JSON request, and its callback appends accepted pages to
 * mRecordList, the list the adapter shows. currentPage and totalResult change only on an accepted
 * reply; they decide which page load-more asks for and whether more rows exist.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.activity.CollectionDrugsDetileActivity;
import com.renmevio.healthmanagement.bean.HistoricalRecordBeans;
import com.renmevio.healthmanagement.bean.HistoricalRecordItemsBeans;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.managerefresh.OnItemClickListener;
import com.renmevio.healthmanagement.view.managerefresh.SimpleRecyclerView;
import com.renmevio.healthmanagement.view.managerefresh.SimpleSwipeRefreshLayout;
import com.renmevio.healthmanagement.view.managerefresh.adapter.HistoricalRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 药品收藏
 */

public class DrugCollectionsActivity extends AppCompatActivity {
    /**
     * Supplies the user id sent with every request; set in findView.
     */
    private MyApplication app;
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private SwipeRefreshLayout mSwipeContainer;
    private SimpleRecyclerView mRecyclerView;
    private TextView mRecyclerViewEmpty;
    private HistoricalRecordAdapter mAdapter;
    /**
     * Stays null until initData's delayed runnable or a refresh creates it. loadPage appends to it
     * and the adapter shows it, so both must work on the same instance.
     */
    private ArrayList<HistoricalRecordItemsBeans> mRecordList;
    private ArrayList<HistoricalRecordItemsBeans> mRecordListAll = new ArrayList<>();
    /**
     * Last page number accepted from the server, kept as a decimal string and parsed with
     * Integer.valueOf wherever arithmetic is needed.
     */
    private String currentPage;//表示当前第几页
    /**
     * Total row count from the server, set only by an accepted reply and read by hasMoreElements.
     */
    private String totalResult;
    /**
     * Sent unchanged as the "type" field of every request and included in the signed map.
     */
    private String type = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_drugcollections);
        // Pairs with the finishActivity call in onDestroy.
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        setListener();
        // mAdapter is created here, before onResume runs setupSwipeContainer and initData, which
        // both use it.
        setupRecyclerView();
    }

    /**
     * Both lists are recreated on every resume, and page 1 is fetched after a 1 s delay.
     * Returning to this screen therefore reloads the data rather than keeping the old rows.
     */
    private void initData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordList = new ArrayList<>();
                mRecordListAll = new ArrayList<>();
                // The empty list reaches the adapter before the request goes out, so old rows
                // disappear while page 1 loads.
                mAdapter.setList(mRecordList);
                currentPage = "1";
                loadPage(currentPage);
            }
        }, 1000);   //1s后执行Runnable中的run方法，实现刷新效果

    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mSwipeContainer = findViewById(R.id.swipe_container);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerViewEmpty = findViewById(R.id.recycler_view_empty);

        mHeadTitle.setText("药品收藏");
        // The page counter starts at 1; the delayed reload after each resume sets it to 1 again.
        currentPage = "1";
    }

    private void setupSwipeContainer() {   //更新原数据
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts over from page 1 with an empty list, handed to the
                // adapter at once, so the reply replaces the shown rows instead of being appended
                // to them.
                mRecordList = new ArrayList<>();
                mAdapter.setList(mRecordList);
                currentPage = "1";
                loadPage(currentPage);
            }
        });
        // The spinner is turned on right away. Every reply and a failed request turn it off again.
        mSwipeContainer.setRefreshing(true);
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new HistoricalRecordAdapter() {
            @Override
            protected void onLoadMore(Void loadMore) {
                // Load-more waits 1 s, then asks for the page after the last accepted one, e.g.
                // currentPage "2" requests "3". currentPage moves only when a reply is accepted,
                // so after a failed attempt the same page is requested again.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(String.valueOf(Integer.valueOf(currentPage) + 1));
                    }
                }, 1000);
            }

            @Override
            protected boolean hasMoreElements(Void loadMore) {
                // More rows exist while the shown rows are fewer than the total. With totalResult
                // "25", 20 rows gives 20 <= 24, true; 25 rows gives 25 <= 24, false.
                return mRecordList != null && mRecordList.size() <= Integer.valueOf(totalResult) - 1;
            }
        };
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position, int resId) {
                // The detail screen gets the row's id, drugId, name and drugManualType, plus a
                // fixed type_activity tag.
                Intent intent = new Intent(DrugCollectionsActivity.this, CollectionDrugsDetileActivity.class);
                // position indexes mRecordList, the same list handed to the adapter through
                // setList, so the row tapped and the item sent to the detail screen match.
                intent.putExtra("id", mRecordList.get(position).getId());
                intent.putExtra("drugId", mRecordList.get(position).getDrugId());
                intent.putExtra("name", mRecordList.get(position).getName());
                intent.putExtra("drugManualType", mRecordList.get(position).getDrugManualType());
                intent.putExtra("type_activity", "drugcolleciton");
                startActivity(intent);
            }
        });
        mAdapter.setThreshold(7);
        mAdapter.setUseMaterialProgress(true, new int[]{getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary)});
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadPage(final String requestedPage) {
        // The signature is computed over id, type and currentPage before "sign" is added, so the
        // sign is not part of its own input.
        final Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", app.getUserInfo().getId());
        signMap.put("type", type);
        signMap.put("currentPage", requestedPage);
        final String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_historical_record);
        RequestParams params = new RequestParams(url);
        // The whole map, sign included, is sent as one JSON string in the "params" body field.
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The spinner stops on every reply, including a null or non-200 one.
                mSwipeContainer.setRefreshing(false);
                Log.e("result", "" + result);
                if (result == null) {
                    // A null reply only shows a toast; the list and the views stay as they were.
                    ViewUtil.Toasts(DrugCollectionsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.get("code").toString();
                        // Replies with any code other than "200" leave the list and the views
                        // unchanged, but for the spinner.
                        if ("200".equals(code)) {
                            String data = jsonObject.get("data").toString();
                            HistoricalRecordBeans datas = new Gson().fromJson(data, HistoricalRecordBeans.class);
                            ArrayList<HistoricalRecordItemsBeans> contentBeans = datas.getItems();
                            // An empty or missing items array shows the empty view for any
                            // requested page, load-more included.
                            if (contentBeans != null && contentBeans.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRecyclerViewEmpty.setVisibility(View.GONE);

                                // A page is accepted only if its number does not exceed the page
                                // the server says it returned. For example, a request for 3 with a
                                // reply of currentPage 3 appends the items. If the reply says 2,
                                // the else branch appends nothing and only calls onAddedAll with
                                // the current row count.
                                if (Integer.valueOf(requestedPage) <= Integer.valueOf(datas.currentPage)) {
                                    // currentPage, totalResult and the rows change together, so
                                    // hasMoreElements and the next load-more see matching values.
                                    currentPage = requestedPage;
                                    totalResult = datas.getTotalResult();  //取到总数
                                    mRecordList.addAll(contentBeans);
                                    mRecordListAll.addAll(mRecordList);
                                    mAdapter.setList(mRecordList);
                                    mSwipeContainer.setRefreshing(false);
                                } else {
                                    mAdapter.setList(mRecordList);
                                    mAdapter.onAddedAll(mRecordList.size());
                                    mSwipeContainer.setRefreshing(false);
                                }

                            } else {
                                //设置没数据的布局
                                mRecyclerView.setVisibility(View.GONE);
                                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as a missing "code" or "data" key or malformed
                        // JSON, shows the empty view whatever page was requested.
                        mRecyclerView.setVisibility(View.GONE);
                        mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mSwipeContainer.setRefreshing(false);
                // A failed load-more keeps the rows already shown.
                if ("1".equals(requestedPage)) {
                    mRecyclerView.setVisibility(View.GONE);
                    mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                }
                ViewUtil.Toasts(DrugCollectionsActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Unlike onError, a cancelled request shows the empty view for every page,
                // including a load-more.
                mRecyclerView.setVisibility(View.GONE);
                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(DrugCollectionsActivity.this, "请检查您的网络");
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

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the refresh listener is set again and the spinner is turned on before the
        // delayed reload begins.
        setupSwipeContainer();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
