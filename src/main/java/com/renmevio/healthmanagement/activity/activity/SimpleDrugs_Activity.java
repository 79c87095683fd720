/*
 * Lets the user look up drugs by typing or dictating a name, and shows their own lookup history
 * when the box is empty. Non-empty text in the search box sends a signed search request, and the
 * replies fill the ListView through the handler. Empty text reloads the paged history into the
 * RecyclerView, with pull-to-refresh and load-more. Dictation results are written into the same
 * box, so they drive the same search path. Three layouts share the screen, and each toggle in this
 * class shows one of them and hides the other two. Tapping a row in either list opens
 * SimpleDrugsActivity with that row's id, drugId and name.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.DrugDetailsBean;
import com.renmevio.healthmanagement.bean.DrugDetailsBeans;
import com.renmevio.healthmanagement.bean.HistoricalRecordBeans;
import com.renmevio.healthmanagement.bean.HistoricalRecordItemsBeans;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonParser;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.SortNumListView.ClearEditText;
import com.renmevio.healthmanagement.view.pulltorefresh.BaseRefreshListener;
import com.renmevio.healthmanagement.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 简易说明书
 */

public class SimpleDrugs_Activity extends Activity {
    /**
     * Used as the log tag and as the page name passed to FlowerCollector when the page starts and
     * ends in onResume and onPause.
     */
    private static String TAG = SimpleDrugs_Activity.class.getSimpleName();

    private ImageView mHeadBack;

    private TextView mHeadTitle;

    private LinearLayout mScanCode;

    /**
     * 输入框
     */
    private ClearEditText mClearEditText;

    /**
     * 搜索结果列表
     */
    private ListView mScanqrcodeListview;

    /**
     * Container for search results, visible only while the box holds text. It alternates with
     * pullToRefreshLayout (history) and mNoSimpleDrugHistoryLayout (nothing to show).
     */
    private LinearLayout mSimpleDrugLayout;
    /**
     * 搜索前
     */
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Reads drugDetailssArrayList directly rather than a copy, so clearing that list before a
     * search also empties what this adapter reports.
     */
    private MedicationReminderBaseAdapter adapter;
    /**
     * Created only when page "1" of history arrives with items. It wraps mRecordList by reference,
     * so later pages added to that list appear after notifyDataSetChanged.
     */
    private RecyclerViewAdapter adapters;
    private LinearLayout mNoSimpleDrugHistoryLayout;

    /**
     * Holds the dictation options read on each voice click and in setParam: whether to show the
     * dialog, translation, language, the two silence timeouts and punctuation.
     */
    private SharedPreferences mSharedPreferences;
    private MyApplication app;
    /**
     * 加载数据对话框
     */
    private Dialog loadingDialog;
    /**
     * Next history page to request, kept as a decimal string. Every refresh resets it to "1", and
     * each accepted page of items advances it by one.
     */
    private String currentPage;
    /**
     * Total page count from the last response whose totalPage was non-empty; the requested page is
     * checked against it.
     */
    private String totalResult;

    /**
     * Search results. They are cleared on each text change and on each voice start, then filled by
     * the filterData callback.
     */
    private ArrayList<DrugDetailsBeans> drugDetailssArrayList = new ArrayList<>();
    /**
     * History rows. Each refresh replaces this with a new empty list, so page 1 never appends to
     * rows from a previous load.
     */
    private ArrayList<HistoricalRecordItemsBeans> mRecordList;
    private ArrayList<HistoricalRecordItemsBeans> mRecordListAll = new ArrayList<>();
    /**
     * These two strings are passed to loadPage. They decide which pull-to-refresh indicator is
     * finished and whether an empty or failed page replaces the history with the no-history
     * layout.
     */
    private String REFRESH_TYPR_REFRESH = "refresh";
    private String REFRESH_TYPR_LOADMORE = "loadmore";
    //语音识别模块
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private LinearLayout voice_ly;
    private Toast mToast;
    /**
     * The LinkedHashMap keeps insertion order, so partial results keyed by their sn join in the
     * order they arrived. A repeated sn replaces its earlier text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Passed as engine_type in setParam.
     */
    private String mEngineType = "cloud";
    /**
     * Reread from preferences in each setParam. It decides whether results go to printTransResult
     * or printResult, and whether error tips add a translation hint.
     */
    private boolean mTranslateEnable = false;
    /**
     * Return code of startListening. Any nonzero value is shown to the user as a dictation
     * failure.
     */
    int ret = 0;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there. That lets the network callback hand result rows to the ListView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //搜索结果加载完成后
                case 0:
                    // With no results nothing changes here; filterData handles that case itself by
                    // showing the no-history layout.
                    if (drugDetailssArrayList.size() > 0) {
                        // The same adapter is set again on every message, and notifyDataSetChanged
                        // then redraws the rows from drugDetailssArrayList.
                        mScanqrcodeListview.setAdapter(adapter);
                        mScanqrcodeListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The order of calls matters. The layout comes before findView, the recognizer and preferences
     * come before setListener because the click handlers use them, and getData comes last to start
     * the first history load.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        MainUtil.setStatusBarColor(SimpleDrugs_Activity.this, getResources().getColor(R.color.unify_title_color));
        // The content view must be set before findView looks up any view.
        setContentView(R.layout.activity_simple_drugs01);
        AppActivityManager.getAppActivityManager().addActivity(this);

        // 权限申请
        FePermissions.with(this)
                .permissions(new String[]{Manifest.permission.RECORD_AUDIO})
                .rationaleMessage(getResources().getString(R.string.permission_rationale_record))
                .requestCode(110)
                .request();
        // bindData, setListener and getData all use the views found here.
        findView();
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(SimpleDrugs_Activity.this, mInitListener);
        // 使用UI听写功能
        mIatDialog = new RecognizerDialog(SimpleDrugs_Activity.this, mInitListener);
        // Must be loaded before any voice click, because the click handler and setParam read it.
        mSharedPreferences = getSharedPreferences("com.iflytek.setting",
                MODE_PRIVATE);
        // One Toast is reused by showTip, so a new tip replaces the text of the one already on
        // screen instead of queuing another.
        mToast = Toast.makeText(SimpleDrugs_Activity.this, "", Toast.LENGTH_SHORT);
        bindData();
        setListener();
        getData();
    }

    /**
     * 获取控件ID
     */
    private void findView() {
        // The application object is cast to MyApplication; this assumes the manifest names that
        // class.
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mScanCode = findViewById(R.id.scan_code_img);
        //输入框
        mClearEditText = findViewById(R.id.filter_edit);
        //搜索结果列表
        mScanqrcodeListview = findViewById(R.id.country_lvcountry);
        // Built here but attached to the ListView only when the first search results arrive in the
        // handler.
        adapter = new MedicationReminderBaseAdapter();
        mSimpleDrugLayout = findViewById(R.id.simple_drug_layout);
        pullToRefreshLayout = findViewById(R.id.activity_recycler_view);
        recyclerView = findViewById(R.id.recycler_view);
        // A RecyclerView lays out nothing until it has a layout manager; this one gives a vertical
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoSimpleDrugHistoryLayout = findViewById(R.id.no_simple_drug_history_layout);
        // History paging starts from page "1".
        currentPage = "1";
        voice_ly = findViewById(R.id.voice);
    }

    /**
     * 显示数据
     */
    private void bindData() {
        mHeadTitle.setText("简易说明书");
    }

    /**
     * 监听
     */
    private void setListener() {
        // 语音
        voice_ly.setOnClickListener(new View.OnClickListener() {
            // Resets the screen to the history view before dictation starts. Clearing the box goes
            // through the text watcher below, so its empty branch runs as well.
            @Override
            public void onClick(View v) {
                // 开始听写
                FlowerCollector.onEvent(SimpleDrugs_Activity.this, "iat_recognize");

                // Clearing the map keeps the new utterance from being appended to the previous
                // one's parts.
                mClearEditText.setText(null);// 清空显示内容
                mIatResults.clear();
                pullToRefreshLayout.setVisibility(View.VISIBLE);
                mSimpleDrugLayout.setVisibility(View.GONE);
                mNoSimpleDrugHistoryLayout.setVisibility(View.GONE);
                drugDetailssArrayList.clear();
                // 设置参数
                setParam();
                // The preference defaults to true, which uses the SDK dialog. When it is false,
                // dictation runs without UI through mRecognizerListener.
                boolean isShowDialog = mSharedPreferences.getBoolean(
                        getString(R.string.pref_key_iat_show), true);
                if (isShowDialog) {
                    // 显示听写对话框
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    showTip("请开始说话…");
                } else {
                    // 不显示听写对话框
                    ret = mIat.startListening(mRecognizerListener);
                    if (ret != 0) {
                        showTip("听写失败,错误码：" + ret);
                    } else {
                        showTip("请开始说话…");
                    }
                }
            }
        });
        // 返回
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //扫描二维码
        mScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner screen is told this request comes from the simple-instructions page
                // through the "simple" type extra.
                Intent intent = new Intent(SimpleDrugs_Activity.this, ScanQrcodeActivity.class);
                intent.putExtra("type", "simple");
                startActivity(intent);
            }
        });

        //根据输入框输入筛选药品信息
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Every keystroke sends a request. For example, typing "AB" searches "a" and then
            // "ab"; a reply for "a" that arrives after the box holds "AB" is dropped by the check
            // in filterData, because "a" differs from "ab".
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //根据文本输入的变化而变化：有内容时搜索，为空时显示历史记录
                if (!"".equals(s.toString())) {
                    mSimpleDrugLayout.setVisibility(View.VISIBLE);
                    pullToRefreshLayout.setVisibility(View.GONE);
                    mNoSimpleDrugHistoryLayout.setVisibility(View.GONE);
                    // Old rows are cleared first so the new reply's rows are not added to them.
                    drugDetailssArrayList.clear();
                    filterData(s.toString().toLowerCase());
                } else {
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    mSimpleDrugLayout.setVisibility(View.GONE);
                    mNoSimpleDrugHistoryLayout.setVisibility(View.GONE);
                    drugDetailssArrayList.clear();
                    // Emptying the box restarts history at page 1 with a fresh list.
                    mRecordList = new ArrayList<HistoricalRecordItemsBeans>();
                    currentPage = "1";
                    loadPage(currentPage, REFRESH_TYPR_REFRESH);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                //当文本发生变化之前回调的方法，本项目中用不到
            }

            public void afterTextChanged(Editable s) {
                //当文本发生变化之后回调的方法，本项目中用不到
            }
        });

    }

    /**
     * Sets up history loading. The first load and every refresh or load-more wait 1000 ms through
     * postDelayed. A refresh resets the list and page, while load-more reuses currentPage as the
     * last accepted page left it.
     */
    private void getData() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mRecordList = new ArrayList<HistoricalRecordItemsBeans>();
                currentPage = "1";
                loadPage(currentPage, REFRESH_TYPR_REFRESH);
            }
        }, 1000);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // 下拉刷新操作
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mRecordList = new ArrayList<HistoricalRecordItemsBeans>();
                        currentPage = "1";
                        loadPage(currentPage, REFRESH_TYPR_REFRESH);
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                // 加载操作
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Requests currentPage unchanged, which is already the page after the last
                        // one accepted.
                        loadPage(currentPage, REFRESH_TYPR_LOADMORE);
                    }
                }, 1000);
            }
        });
    }

    /**
     * 历史记录获取列表详情
     *
     * @param currentPages
     * @param refreshType
     */
    private void loadPage(final String currentPages, final String refreshType) {
        // The request map holds the user id, type "2", the page and mold "simple". SignUtil signs
        // these four entries before "sign" is added, so the signature never covers itself.
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", MyApplication.getUserInfo().getId());
        signMap.put("type", "2");
        signMap.put("currentPage", currentPages);
        signMap.put("mold", "simple");
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);

        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_historical_record);
        RequestParams params = new RequestParams(url);
        // The whole map, signature included, is sent as one JSON string in the body field
        // "params".
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                // A null body only shows a toast; the refresh indicators and layouts are left as
                // they are.
                if (result == null) {
                    ViewUtil.Toasts(SimpleDrugs_Activity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The code is compared as a string. Anything but "200" shows the
                        // no-history layout, stops both indicators and shows the network toast.
                        String code = jsonObject.get("code").toString();
                        if ("200".equals(code)) {
                            // Only the "data" field is parsed here, unlike filterData, which
                            // parses the whole reply.
                            String data = jsonObject.get("data").toString();
                            HistoricalRecordBeans datas = new Gson().fromJson(data, HistoricalRecordBeans.class);
                            // An empty totalPage keeps the count from an earlier response.
                            if (!"".equals(datas.getTotalPage())) {
                                totalResult = datas.getTotalPage();
                            }
                            ArrayList<HistoricalRecordItemsBeans> contentBeans = datas.getItems();
                            if (contentBeans != null && contentBeans.size() > 0) {
                                // For example, a request for page "1" with total "3" passes, moves
                                // currentPage to "2", appends the items and creates the adapter. A
                                // load-more for page "4" with total "3" adds nothing and only
                                // shows the "data fully loaded" toast.
                                if (Integer.valueOf(currentPages) <= Integer.valueOf(totalResult)) {
                                    // The field currentPage is advanced, not the requested page
                                    // passed in.
                                    currentPage = String.valueOf(Integer.valueOf(currentPage) + 1);
                                    mRecordList.addAll(contentBeans);
                                    // Only page 1 creates and attaches the adapter; later pages
                                    // rely on the shared list and the notify call for load-more
                                    // below.
                                    if ("1".equals(currentPages)) {
                                        adapters = new RecyclerViewAdapter(mRecordList);
                                        recyclerView.setAdapter(adapters);
                                    }
                                } else {
                                    ViewUtil.Toasts(SimpleDrugs_Activity.this, "数据加载完毕");
                                }
                            } else if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                                // Only an empty refresh shows the no-history layout; an empty
                                // load-more page keeps the history already shown.
                                pullToRefreshLayout.setVisibility(View.GONE);
                                mSimpleDrugLayout.setVisibility(View.GONE);
                                mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);

                            }
                            // The indicator finished matches the gesture that started the load.
                            if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                                // 下拉刷新操作
                                pullToRefreshLayout.finishRefresh();
                            } else if (REFRESH_TYPR_LOADMORE.equals(refreshType)) {
                                // Load-more pages are appended to the list the adapter already
                                // holds, so only a notify is needed.
                                adapters.notifyDataSetChanged();
                                pullToRefreshLayout.finishLoadMore();
                            }
                        } else {
                            pullToRefreshLayout.setVisibility(View.GONE);
                            mSimpleDrugLayout.setVisibility(View.GONE);
                            mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);
                            pullToRefreshLayout.finishRefresh();
                            pullToRefreshLayout.finishLoadMore();
                            ViewUtil.Toasts(SimpleDrugs_Activity.this, "请检查您的网络");
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, such as a missing code or data
                        // field, ends on the no-history layout with both indicators stopped.
                        pullToRefreshLayout.setVisibility(View.GONE);
                        mSimpleDrugLayout.setVisibility(View.GONE);
                        mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);
                        pullToRefreshLayout.finishRefresh();
                        pullToRefreshLayout.finishLoadMore();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network failure and cancellation both end on the no-history layout with a
                // network hint; a failed load-more keeps the history already shown.
                if (REFRESH_TYPR_REFRESH.equals(refreshType)) {
                    pullToRefreshLayout.setVisibility(View.GONE);
                    mSimpleDrugLayout.setVisibility(View.GONE);
                    mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);
                }
                pullToRefreshLayout.finishRefresh();
                pullToRefreshLayout.finishLoadMore();
                ViewUtil.Toasts(SimpleDrugs_Activity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                // Shows the no-history layout whatever the refresh type.
                pullToRefreshLayout.setVisibility(View.GONE);
                mSimpleDrugLayout.setVisibility(View.GONE);
                mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);
                ViewUtil.Toasts(SimpleDrugs_Activity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    /**
     * 根据名称搜索药品
     */
    private void filterData(String text) {
        // The search map carries the user id, the lowercased name and mold "simple", but no page,
        // so each search is answered with a single list.
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", MyApplication.getUserInfo().getId());
        signMap.put("name", text);
        signMap.put("mold", "simple");
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);

        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_search);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", "" + params);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", "" + result);
                // The dialog is closed in every callback; stopProgressDialog does nothing when no
                // dialog is open.
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(SimpleDrugs_Activity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        stopProgressDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.get("code").toString();
                        // A reply to an earlier text than the box now holds is dropped.
                        if ("200".equals(code) && signMap.get("name").equals(mClearEditText.getText().toString().toLowerCase())) {
                            // The whole reply is parsed as a DrugDetailsBean, whose data field
                            // holds the rows.
                            DrugDetailsBean datas = new Gson().fromJson(result, DrugDetailsBean.class);
                            ArrayList<DrugDetailsBeans> contentBeans = datas.getData();
                            if (contentBeans != null && contentBeans.size() > 0) {
                                // Rows go into the list the text watcher just cleared. Message 0
                                // then attaches the adapter from the main-thread handler.
                                drugDetailssArrayList.addAll(contentBeans);
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                // An empty or missing list replaces the results view with the
                                // no-history layout.
                                pullToRefreshLayout.setVisibility(View.GONE);
                                mSimpleDrugLayout.setVisibility(View.GONE);
                                mNoSimpleDrugHistoryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged; the layouts stay as they were.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugs_Activity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(SimpleDrugs_Activity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                stopProgressDialog();
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    /**
     * 关闭加载数据对话框
     */
    private void stopProgressDialog() {
        // The null check and reset make repeated calls safe, such as from onSuccess followed by
        // onFinished; the dialog is closed at most once.
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * 药品搜索结果列表适配器
     */
    public class MedicationReminderBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, although the field is initialised where it is declared.
            return drugDetailssArrayList == null ? 0 : drugDetailssArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugDetailssArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        /**
         * @param position    条目索引
         * @param convertView 缓存的条目对象
         * @param parent      父容器，即listview
         * @return 条目视图
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScanQrcodeHolder holder;
            // A row view is inflated only when none is recycled; its holder is kept in the view's
            // tag so later binds skip the findViewById calls.
            if (convertView == null) {
                holder = new ScanQrcodeHolder();
                convertView = View.inflate(parent.getContext(), R.layout.scanqrcodes_item_layout, null);
                holder.mHistoricalrecordItemLayout = convertView.findViewById(R.id.historicalrecord_item_layout);
                holder.mHistoricalrecordName = convertView.findViewById(R.id.historicalrecord_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ScanQrcodeHolder) convertView.getTag();
            }
            holder.mHistoricalrecordName.setText(drugDetailssArrayList.get(position).name);
            // The listener is set again on every bind so it uses this row's position, not that of
            // the row the view first showed.
            holder.mHistoricalrecordItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens only when id, drugId and name are all non-empty;
                    // otherwise the "no data" toast is shown.
                    if (!"".equals(drugDetailssArrayList.get(position).getId()) && !"".equals(drugDetailssArrayList.get(position).getDrugId()) && !"".equals(drugDetailssArrayList.get(position).getName())) {
                        Intent intent = new Intent(SimpleDrugs_Activity.this, SimpleDrugsActivity.class);
                        intent.putExtra("id", drugDetailssArrayList.get(position).getId());
                        intent.putExtra("drugId", drugDetailssArrayList.get(position).getDrugId());
                        intent.putExtra("name", drugDetailssArrayList.get(position).getName());
                        intent.putExtra("type_activity", "historical");
                        startActivity(intent);
                    } else {
                        ViewUtil.Toasts(SimpleDrugs_Activity.this, "暂无数据");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * A static nested class, so holders keep no reference to the activity.
     */
    private static class ScanQrcodeHolder {
        LinearLayout mHistoricalrecordItemLayout;
        TextView mHistoricalrecordName;
    }

    /**
     * Adapter for the history RecyclerView. It reads from the list passed in, which is mRecordList
     * at creation.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        private ArrayList<HistoricalRecordItemsBeans> list;

        public RecyclerViewAdapter(ArrayList<HistoricalRecordItemsBeans> list) {
            this.list = list;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root layout parameters in the item layout are not
            // applied against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item, null);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            holder.mHistoricalrecordName.setText(list.get(position).getName());
            holder.mHistoricalrecordItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same non-empty check on id, drugId and name as the search rows.
                    if (!"".equals(list.get(position).getId()) && !"".equals(list.get(position).getDrugId()) && !"".equals(list.get(position).getName())) {
                        Intent intent = new Intent(SimpleDrugs_Activity.this, SimpleDrugsActivity.class);
                        intent.putExtra("id", list.get(position).getId());
                        intent.putExtra("drugId", list.get(position).getDrugId());
                        intent.putExtra("name", list.get(position).getName());
                        intent.putExtra("type_activity", "historical");
                        // History rows also pass hasCollect, which search rows do not.
                        intent.putExtra("hasCollect", list.get(position).getHasCollect());
                        startActivity(intent);
                    } else {
                        ViewUtil.Toasts(SimpleDrugs_Activity.this, "暂无数据");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is never null here, because mRecordList is assigned before each page-1
            // adapter is built.
            return list.size();
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private TextView mHistoricalrecordName;
            private LinearLayout mHistoricalrecordItemLayout;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                mHistoricalrecordName = itemView.findViewById(R.id.item_tv);
                // Looks up the same item layout id as the search row, but the name comes from
                // item_tv in layout_item.
                mHistoricalrecordItemLayout = itemView.findViewById(R.id.historicalrecord_item_layout);
            }
        }
    }


    /*****************************语音识别功能区域****************************************/
    /**
     * 初始化监听器
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A code of 0 means the recognizer initialised; any other code is shown to the user.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 显示Toast
     *
     * @param text
     */
    private void showTip(final String text) {
        // Reuses the single toast so rapid tips such as volume updates replace one another.
        mToast.setText(text);
        mToast.show();
    }

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Results may arrive in several parts, and isLast marks the final one. Every part, final
        // or not, is handled the same way.
        public void onResult(RecognizerResult results, boolean isLast) {
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // With translation on, code 14002 adds a hint to check that translation is enabled;
            // every other error shows only its description.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

    };

    /**
     * Used only when the dialog preference is off and startListening is called directly.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {

            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Shows a tip on every volume change, and the shared toast keeps replacing it.
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Builds the box text from every part received so far. For example, a part with sn 1 giving
     * "ab" and then sn 2 giving "c" produces "abc". If the sn cannot be read, the part is stored
     * under a null key, which a LinkedHashMap allows.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // Setting the text fires the text watcher, so each partial result starts a new search, and
        // older replies are dropped by the check in filterData.
        mClearEditText.setText(resultBuffer.toString());
        // Puts the cursor after the recognised text.
        mClearEditText.setSelection(mClearEditText.length());
    }


    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // Reread on every dictation so a changed preference applies to the next one.
        mTranslateEnable = mSharedPreferences.getBoolean(this.getString(R.string.pref_key_translate), false);
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            // The translation parameters are set only while translation is enabled.
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        // Defaults to "mandarin". "en_us" selects English with no accent; any other value selects
        // zh_cn and is passed as the accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);
            // The translation direction follows the spoken language: English to Chinese here,
            // Chinese to English in the other branch.
            if (mTranslateEnable) {
                mIat.setParameter("orilang", "en");
                mIat.setParameter("translang", "cn");
            }
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
            if (mTranslateEnable) {
                mIat.setParameter("orilang", "cn");
                mIat.setParameter("translang", "en");
            }
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format", "wav");
        // The recorded audio is written as a wav file under the external storage directory.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }


    /**
     * Shows both texts only when the dst and src fields are both non-empty. The labelled text also
     * goes through the text watcher and is sent as a search.
     */
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(),"dst");
        String oris = JsonParser.parseTransResult(results.getResultString(),"src");

        if( TextUtils.isEmpty(trans)||TextUtils.isEmpty(oris) ){
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        }else{
            mClearEditText.setText( "原始语言:\n"+oris+"\n目标语言:\n"+trans );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity is removed from the shared activity manager when it is destroyed.
        AppActivityManager.getAppActivityManager().finishActivity(this);
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            // Listening is cancelled before the recognizer is destroyed, so no session outlives
            // the activity.
            mIat.destroy();
        }
    }

    @Override
    protected void onResume() {
        // 开放统计 移动数据统计分析
        FlowerCollector.onResume(this);
        // The analytics resume and page start run before super.onResume, mirrored by the page end
        // and pause in onPause.
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 开放统计 移动数据统计分析
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(this);
        super.onPause();
    }
}
