/*
 * Shows the signed-in user's history records for one day as a paged list that can be pulled to
 * refresh. The day starts as today. Picking a date in the calendar popup writes it into textView,
 * and the popup's ok button copies it into date and reloads from page one. Every load goes through
 * loadPage, which posts a signed JSON request and, on success, appends the page to mRecordList,
 * the list the adapter shows. currentPage and totalResult, both kept as the server's strings,
 * drive the adapter's load-more: hasMoreElements compares the row count with totalResult, and
 * onLoadMore asks for currentPage plus one.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.HistoricalRecordBeans;
import com.renmevio.healthmanagement.bean.HistoricalRecordItemsBeans;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.calendarview.CalendarView;
import com.renmevio.healthmanagement.view.calendarview.logic.presenter.MainPresenter;
import com.renmevio.healthmanagement.view.calendarview.logic.presenter_view.MainView;
import com.renmevio.healthmanagement.view.dropdownMenu.library.DropDownMenu;
import com.renmevio.healthmanagement.view.managerefresh.OnItemClickListener;
import com.renmevio.healthmanagement.view.managerefresh.SimpleRecyclerView;
import com.renmevio.healthmanagement.view.managerefresh.SimpleSwipeRefreshLayout;
import com.renmevio.healthmanagement.view.managerefresh.adapter.HistoricalRecordAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 历史记录
 */

public class HistoricalRecordActivity extends AppCompatActivity implements MainView {
    /**
     * Pattern for the chosen day. The text it produces in textView is sent unchanged as the date
     * parameter once ok is pressed.
     */
    private static final String DATE_TEMPLATE = "yyyy-MM-dd";
    /**
     * Full month name followed by the year, used only for the action bar title in onMonthChange.
     */
    private static final String MONTH_TEMPLATE = "MMMM yyyy";

    private ImageView mHeadBack;//返回
    private TextView mHeadTitle;//标题
    private DropDownMenu dropDownMenu;//弹出框

    /**
     * Holds the picked day as text. prepareTextView fills it with today, calendar clicks overwrite
     * it, and the ok button reads it back into date.
     */
    private TextView textView;
    private List<View> popupViews = new ArrayList<>();
    private final MainPresenter presenter = new MainPresenter(this);
    private CalendarView calendarView;//日历控件

    private String[] headers = {};
    /**
     * date is the day sent with each request and starts as today. type is never reassigned in this
     * class, so every request sends "2" in its type field.
     */
    private String date, type = "2";
    private MyApplication app;
    private SwipeRefreshLayout mSwipeContainer;
    private SimpleRecyclerView mRecyclerView;
    private TextView mRecyclerViewEmpty;
    /**
     * Rows of every page loaded for the current date. The adapter shows this list and item clicks
     * index into it. It is replaced on refresh, on a new date and on first load, and the adapter
     * is handed the new list at once.
     */
    private ArrayList<HistoricalRecordItemsBeans> mRecordList;
    private ArrayList<HistoricalRecordItemsBeans> mRecordListAll = new ArrayList<>();

    /**
     * Total row count from the last accepted page, kept as the server's string and parsed in
     * hasMoreElements.
     */
    private String totalResult;
    private HistoricalRecordAdapter mAdapter;
    /**
     * Number of the last accepted page, as a string. It starts at "1" in findView and is reset to
     * "1" on refresh and on a new date. Otherwise it changes only when a reply passes the page
     * check in loadPage.
     */
    private String currentPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置资版颜色一直
        MainUtil.setStatusBarColor(HistoricalRecordActivity.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_historicalrecord);
        AppActivityManager.getAppActivityManager().addActivity(this);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());  //获取当前时间
        // Today in the same yyyy-MM-dd form as DATE_TEMPLATE, so the first load and the dropdown
        // tab show the same text.
        date = formatter.format(curDate);
        // headers must hold the date before setListener runs, because setListener builds the
        // dropdown tab from it.
        headers = new String[]{date};
        // findView must run first, since setListener and the setup methods use the views it looks
        // up.
        findView();
        setListener();
        presenter.addCalendarView();
        presenter.addTextView();
        presenter.animate();

        // mAdapter exists only after setupRecyclerView, and the refresh, ok and load paths all
        // call it, so initData is called last.
        setupSwipeContainer();
        setupRecyclerView();
        initData();
    }

    private void initData() {
        // The first load runs one second later on the main thread. mRecordList stays null
        // until then, which hasMoreElements checks for.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mRecordList = new ArrayList<>();
                mRecordListAll = new ArrayList<>();
                // currentPage is still "1" from findView at this point.
                loadPage(currentPage, date);
            }
        }, 1000);
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        dropDownMenu = findViewById(R.id.dropDownMenu);
        mSwipeContainer = findViewById(R.id.swipe_container);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerViewEmpty = findViewById(R.id.recycler_view_empty);
        mHeadTitle.setText("历史记录");
        currentPage = "1";
    }

    private void setupSwipeContainer() {
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new empty list goes to the adapter before the request, so the old rows vanish
                // at once and the reply's rows are appended to it. Loading restarts from page "1".
                mRecordList = new ArrayList<>();
                mAdapter.setList(mRecordList);
                currentPage = "1";
                loadPage(currentPage, date);
            }
        });
        // Shows the spinner for the delayed first load. onSuccess, onError and onCancelled in
        // loadPage each turn it off.
        mSwipeContainer.setRefreshing(true);
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Body of the dropdown popup; only its ok button is wired here.
        View constellationView = getLayoutInflater().inflate(R.layout.custom_layout, null);
        TextView ok = ButterKnife.findById(constellationView, R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as a pull-to-refresh. The list is also made visible again, because an
                // earlier empty result may have hidden it. The tab text and date then take the
                // value picked in textView.
                mRecordList = new ArrayList<>();
                mAdapter.setList(mRecordList);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerViewEmpty.setVisibility(View.GONE);
                dropDownMenu.setTabText(textView.getText().toString());
                dropDownMenu.closeMenu();
                date = textView.getText().toString();
                currentPage = "1";
                loadPage(currentPage, date);
            }
        });
        popupViews.add(constellationView);
        // headers has one entry, the starting date, so the menu shows a single tab over this one
        // popup view.
        dropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, null);
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoricalRecordAdapter() {
            @Override
            protected void onLoadMore(Void aVoid) {
                //设置需要请求的数据（适配器会根据onAddedAll()方法判断是否还有更多数据）
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asks for currentPage plus one, so "2" asks for "3". currentPage itself
                        // rises only when that reply is accepted, so after a failed request a
                        // later load-more asks for the same number again.
                        loadPage(String.valueOf(Integer.valueOf(currentPage) + 1), date);
                    }
                }, 1000);
            }

            @Override
            protected boolean hasMoreElements(Void aVoid) {
                // True while fewer rows are held than the server's total. With totalResult "25",
                // 20 rows gives 20 <= 24, so there is more to load; 25 rows gives false. A null
                // mRecordList, before initData has run, reports no more.
                return mRecordList != null && mRecordList.size() <= Integer.valueOf(totalResult) - 1;
            }
        };
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position, int viewType) {
                Intent intent = new Intent(HistoricalRecordActivity.this, SimpleDrugsActivity.class);
                // position matches mRecordList because that same list is handed to the
                // adapter.
                intent.putExtra("id", mRecordList.get(position).getId());
                intent.putExtra("drugId", mRecordList.get(position).getDrugId());
                intent.putExtra("name", mRecordList.get(position).getName());
                intent.putExtra("type_activity", "historical");
                startActivity(intent);
            }
        });

        //剩余7个item时自动加载下一页数据
        mAdapter.setThreshold(7);
        mAdapter.setUseMaterialProgress(true, new int[]{
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorPrimary),
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 绑定 获取数据方法
     */
    private void loadPage(String currentPages, String selectedDate) {
        // currentPages is the page being asked for. The field currentPage only takes its value
        // once the reply is accepted.
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("id", MyApplication.getUserInfo().getId());
        signMap.put("type", type);
        signMap.put("currentPage", currentPages);
        signMap.put("date", selectedDate);
        // The signature is computed over the map before the sign entry is added. The whole map,
        // sign included, is then sent as one JSON string in the params body field.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);

        String url = this.getResources().getString(R.string.url_head) + this.getResources().getString(R.string.url_historical_record);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        //连接超时时间要设置为：0-5秒间
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The spinner is stopped first, whatever the reply holds.
                mSwipeContainer.setRefreshing(false);
                Log.e("result", "" + result);
                if (result == null) {
                    ViewUtil.Toasts(HistoricalRecordActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // code is read through toString, so both a numeric 200 and the string
                        // "200" pass the check below.
                        String code = jsonObject.get("code").toString();
                        if ("200".equals(code)) {
                            String data = jsonObject.get("data").toString();
                            HistoricalRecordBeans datas = new Gson().fromJson(data, HistoricalRecordBeans.class);
                            ArrayList<HistoricalRecordItemsBeans> contentBeans = datas.getItems();
                            if (contentBeans != null && contentBeans.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRecyclerViewEmpty.setVisibility(View.GONE);
                                // Accepts the page only if the requested number is not above the
                                // page the server says it returned. Asking for "4" when the server
                                // answers with currentPage "3" adds nothing, calls onAddedAll with
                                // the current row count and shows the finished toast. A missing or
                                // non-numeric page number throws here and ends in the catch below.
                                if (Integer.valueOf(currentPages) <= Integer.valueOf(datas.currentPage)) {
                                    currentPage = currentPages;
                                    totalResult = datas.getTotalResult();
                                    // Rows are appended. A reload from page "1" therefore relies
                                    // on the caller having replaced mRecordList with a new empty
                                    // list first.
                                    mRecordList.addAll(contentBeans);
                                    mRecordListAll.addAll(mRecordList);
                                    mAdapter.setList(mRecordList);
                                    mAdapter.notifyDataSetChanged();
                                    mSwipeContainer.setRefreshing(false);
                                } else {
                                    mAdapter.setList(mRecordList);
                                    mAdapter.onAddedAll(mRecordList.size());
                                    mAdapter.notifyDataSetChanged();
                                    ViewUtil.Toasts(HistoricalRecordActivity.this, "数据加载完毕");
                                    mSwipeContainer.setRefreshing(false);
                                }
                            } else {
                                // An empty items array hides the list and shows the empty view,
                                // whichever page was asked for.
                                mRecyclerView.setVisibility(View.GONE);
                                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ViewUtil.Toasts(HistoricalRecordActivity.this, "请检查您的网络");
                            mRecyclerView.setVisibility(View.GONE);
                            mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Unparseable JSON, a missing code or data field, a null data object or a
                        // bad number all end here with the empty view.
                        mRecyclerView.setVisibility(View.GONE);
                        mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            }

            /**
             *  服务器请求失败回调
             */
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mSwipeContainer.setRefreshing(false);
                // A failed load-more keeps the rows already shown.
                if ("1".equals(currentPages)) {
                    mRecyclerView.setVisibility(View.GONE);
                    mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                }
                ViewUtil.Toasts(HistoricalRecordActivity.this, "请检查您的网络");
            }

            /**
             *  服务器取消请求回调
             */
            @Override
            public void onCancelled(CancelledException cex) {
                // Unlike onError, a cancel hides the list for any page, including one that already
                // had rows.
                mSwipeContainer.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mRecyclerViewEmpty.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(HistoricalRecordActivity.this, "请检查您的网络");
            }

            /**
             *  网络请求完成后回调
             */
            @Override
            public void onFinished() {
            }

            /**
             * 如果构造方法中指定了RequestParams的HttpCache或HAS_CACHE指令, 首次请求成功后会缓存到本地。
             * 此后请求会先返回缓存数据, 并进入当前方法(回调在主线程)。
             * 返回true: 表示信任该缓存数据, 部分callback处理方法(如onSuccess, onError, onFinished等)不会再被执行。
             * 返回false: 表示不信任该缓存数据, 继续请求网络。
             */
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open date menu and leaves the activity only when the menu
        // is shut.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void prepareTextView() {
        // Starts textView at today, so pressing ok before any calendar click reloads for today.
        textView = findViewById(R.id.textview);
        textView.setText(String.format("%s", formatDate(DATE_TEMPLATE, new Date(System.currentTimeMillis()))));
    }

    private String formatDate(@NonNull String dateTemplate, @NonNull Date date) {
        // Formats with the device's default locale.
        return new SimpleDateFormat(dateTemplate, Locale.getDefault()).format(date);
    }

    @Override
    public void prepareCalendarView() {
        Calendar disabledCal = Calendar.getInstance();
        disabledCal.set(Calendar.DAY_OF_MONTH, disabledCal.get(Calendar.DATE) - 1);
        calendarView = findViewById(R.id.calendar_view);
        calendarView
                .setFirstDayOfWeek(Calendar.SUNDAY)//设置周曰为第一天
                .setOnDateClickListener(this::onDateClick)
                .setOnMonthChangeListener(this::onMonthChange)
                .setOnDateLongClickListener(this::onDateLongClick)
                .setOnMonthTitleClickListener(this::onMonthTitleClick);

        if (calendarView.isMultiSelectDayEnabled()) {
            calendarView.setOnMultipleDaySelectedListener((month, dates) -> {
            });
        }
        // Opens the calendar on the current month.
        calendarView.update(Calendar.getInstance(Locale.getDefault()));
    }

    void onDateLongClick(@NonNull Date date) {
        textView.setText(formatDate(DATE_TEMPLATE, date));
    }

    /**
     * Both a click and a long click only change textView; nothing reloads until ok is pressed.
     */
    void onDateClick(@NonNull Date date) {
        textView.setText(formatDate(DATE_TEMPLATE, date));
    }

    void onMonthTitleClick(@NonNull Date date) {
    }

    void onMonthChange(@NonNull Date date) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String dateStr = formatDate(MONTH_TEMPLATE, date);
            // Upper-cases only the first character of the locale's month name, so a lowercase name
            // is capitalized. The title is set only when the activity has an action bar.
            dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1, dateStr.length());
            actionBar.setTitle(dateStr);
        }
    }

    @Override
    public void animateViews() {
        calendarView.shouldAnimateOnEnter(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
