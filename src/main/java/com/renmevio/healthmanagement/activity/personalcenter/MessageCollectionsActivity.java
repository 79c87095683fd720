/*
 * Shows the signed-in user's collected literature as a paged list with pull-to-refresh and
 * load-more, and opens a detail screen when a row is tapped. onCreate looks up the views, wires
 * the back button and builds the adapter. Every onResume turns the refresh spinner on and, one
 * second later, clears both lists and requests page 1. loadPage posts a signed request for one
 * page; on a "200" reply with items it appends them to mRecordList and mRecordListAll and records
 * the page in currentPage. The adapter asks for the page after currentPage, and keeps asking while
 * fewer rows are loaded than totalResult.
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
import com.renmevio.healthmanagement.activity.healthmanagement.HealthCareDetailActivity;
import com.renmevio.healthmanagement.bean.MessageCollectionsBeans;
import com.renmevio.healthmanagement.bean.MessageCollectionsBeanss;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.managerefresh.OnItemClickListener;
import com.renmevio.healthmanagement.view.managerefresh.SimpleRecyclerView;
import com.renmevio.healthmanagement.view.managerefresh.SimpleSwipeRefreshLayout;
import com.renmevio.healthmanagement.view.managerefresh.adapter.MessageRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * MessageCollectionsActivity：文献收藏界面
 */
public class MessageCollectionsActivity extends AppCompatActivity {
    private MyApplication app;
    private ImageView mHeadBack;//标题栏左侧返回按钮
    private TextView mHeadTitle;//标题栏居中标题
    private SwipeRefreshLayout mSwipeContainer;//下拉刷新
    private SimpleRecyclerView mRecyclerView;//recyclerview列表
    private TextView mRecyclerViewEmpty;//当数据为空时
    private MessageRecordAdapter mAdapter;
    /**
     * Rows handed to the adapter; each reload replaces it with a fresh empty list, so earlier
     * pages are dropped.
     */
    private ArrayList<MessageCollectionsBeanss> mRecordList;//适配器数据
    /**
     * Kept as a decimal string. It only advances when a page comes back with items, so load-more
     * always counts from the last page that succeeded.
     */
    private String currentPage;//请求的第几页
    private ArrayList<MessageCollectionsBeanss> mRecordListAll = new ArrayList<>();//存储所有被加载出的数据
    /**
     * Total row count from the last reply that had items, kept as a string; it stays null until
     * such a reply arrives, and hasMoreElements parses it.
     */
    private String totalResult;//数据总条数
    private String type="1";

    /**
     * findView must run before setListener and setupRecyclerView, which use the views it looks up.
     * No data is requested here; onResume starts the load.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_drugcollections);
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        setListener();
        setupRecyclerView();
    }

    /**
     * Runs on every onResume. Both lists are emptied, the adapter shows the empty one, and the list
     * reloads from page 1.
     */
    private void initData() {
        // The Handler is created on the main thread, so the reset and the request start there one
        // second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordList=new ArrayList<>();
                mRecordListAll=new ArrayList<>();
                mAdapter.setList(mRecordList);
                currentPage = "1";
                loadPage(currentPage);
            }
        },1000);
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack=findViewById(R.id.head_back);
        mHeadTitle=findViewById(R.id.head_title);
        mSwipeContainer =findViewById(R.id.swipe_container);
        mRecyclerView=findViewById(R.id.recycler_view);
        mRecyclerViewEmpty=findViewById(R.id.recycler_view_empty);
        mHeadTitle.setText("文献收藏");
        // Page 1 is the starting point before any reply has arrived.
        currentPage="1";
    }

    /**
     * Called from each onResume, so the refresh listener is set again and the spinner is switched
     * on before initData's delayed load.
     */
    private void setupSwipeContainer() {
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull resets the same state as initData, but loads at once instead of after a
                // delay.
                mRecordList = new ArrayList<>();
                mRecordListAll = new ArrayList<>();
                mAdapter.setList(mRecordList);
                currentPage = "1";
                loadPage(currentPage);
            }
        });
        // The spinner stays on until a reply arrives or the request fails.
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
        // The adapter subclass supplies the two paging hooks: how to fetch more rows and whether
        // more exist.
        mAdapter = new MessageRecordAdapter() {
            @Override
            protected void onLoadMore(Void param) {
                // The next page is requested one second later through the recycler view's message
                // queue.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after page "2" has loaded, currentPage is "2" and this requests
                        // "3". If that request fails or comes back empty, currentPage stays "2",
                        // so the next call asks for "3" again.
                        loadPage(String.valueOf(Integer.valueOf(currentPage) + 1));
                    }
                }, 1000);
            }

            @Override
            protected boolean hasMoreElements(Void param) {
                // True while fewer rows are loaded than the total. With totalResult "25", 20 rows
                // gives 20 <= 24, so more are fetched; 25 rows gives 25 <= 24, so loading stops.
                return mRecordList != null && mRecordList.size() <= Integer.valueOf(totalResult)-1;
            }
        };
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemView, View v, int position, int viewType) {
                // The position is looked up in mRecordListAll, which holds the same rows in the
                // same order as the adapter's list.
                Intent intent=new Intent(MessageCollectionsActivity.this,HealthCareDetailActivity.class);
                intent.putExtra("id",mRecordListAll.get(position).getId());
                intent.putExtra("name",mRecordListAll.get(position).getTitle());
                // The "type_activity" extra tells the detail screen which list opened it; the
                // value is passed as it stands.
                intent.putExtra("type_activity","drugcolleciton");
                startActivity(intent);
            }
        });
        mAdapter.setThreshold(7);
        mAdapter.setUseMaterialProgress(true, new int[]{getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorPrimary)});
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches one page for the current user. requestedPage is the page number as a string, and no
     * activity state changes until one of the callbacks below runs.
     */
    private void loadPage(final String requestedPage) {
        Map<String,Object> signMap = new HashMap<String,Object>();
        signMap.put("userId", MyApplication.getUserInfo().getId());
        signMap.put("currentPage", requestedPage);
        // The signature covers only userId and currentPage, because it is computed before "sign"
        // itself goes into the map.
        final String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        final String url =getResources().getString(R.string.url_head)+ getResources().getString(R.string.url_appUserTextImage_list);
        RequestParams params = new RequestParams(url);
        // The whole map, signature included, is sent as one JSON string in the "params" form
        // field.
        params.addBodyParameter("params",new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        // The callback that runs decides the view state. A reply with items shows the list; an
        // empty or unparsable reply shows the empty view; a failure shows a network toast.
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The spinner is stopped first, so every reply, including a null or malformed one,
                // ends the refresh.
                mSwipeContainer.setRefreshing(false);
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(MessageCollectionsActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If the reply has no "code" key, get throws, and the catch below shows
                        // the empty view.
                        String code = jsonObject.get("code").toString();
                        // Any code other than "200" leaves the list and the empty view as they
                        // are, without a message.
                        if("200".equals(code)){
                            String data=jsonObject.get("data").toString();
                            // "data" is turned back into JSON text and mapped onto the page bean,
                            // which carries the items and the total count.
                            MessageCollectionsBeans results = new Gson().fromJson(data, MessageCollectionsBeans.class);
                            ArrayList<MessageCollectionsBeanss> contentBeans = results.getItems();
                            if (contentBeans != null && contentBeans.size()>0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRecyclerViewEmpty.setVisibility(View.GONE);
                                totalResult=results.getTotalResult();
                                //记录已成功加载的页码
                                currentPage = requestedPage;
                                // Both lists get the same page and are reset together, in
                                // initData and on pull-to-refresh. mRecordList feeds the
                                // adapter; item clicks read mRecordListAll by position.
                                mRecordList.addAll(contentBeans);
                                mRecordListAll.addAll(contentBeans);
                                mAdapter.setList(mRecordList);
                                mSwipeContainer.setRefreshing(false);
                            }else {
                                mRecyclerView.setVisibility(View.GONE);
                                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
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
                ViewUtil.Toasts(MessageCollectionsActivity.this, "请检查您的网络");
            }

            // Unlike onError, a cancelled request shows the empty view whatever page was asked
            // for.
            @Override
            public void onCancelled(CancelledException cex) {
                mRecyclerView.setVisibility(View.GONE);
                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(MessageCollectionsActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }
            @Override
            public boolean onCache(String result) {
                // Returning false means no cached reply is accepted in place of the network reply.
                return false;
            }
        });
    }
    /**
     * Loading here means the list is rebuilt from page 1 each time the screen comes back into
     * view, for example after returning from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupSwipeContainer();
        initData();
    }

    /**
     * Pairs with the addActivity call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }

}
