/*
 * Edits one stored medication reminder. It fills the form from the Intent extras, then lets the
 * user change the drug name by server search, voice dictation or a scan screen, along with the
 * daily count (one to five) and each slot's time, the course length, the dose and its unit. On
 * confirm it cancels the old alarms and updates the clock row in the local SQLite database. The
 * slot times live in the static TreeMap remindtimemap, keyed "1" to "5". initevent seeds it, the
 * count dialog rebuilds it, putSlotTime lets outside code replace one slot, and submit joins its
 * values into one comma-separated string. Any text change in the search box, including text
 * written by either voice listener, clears the results and calls filterData, whose callback
 * appends matches and posts message 0 to handler to bind the list.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.activity.ScanQrcodeActivity;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;
import com.renmevio.healthmanagement.bean.DrugDetailsBean;
import com.renmevio.healthmanagement.bean.DrugDetailsBeans;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonParser;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.SortNumListView.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The database helper and the recognizer created in onCreate are closed and destroyed in
 * onDestroy. The drug list and the time map are filled by asynchronous callbacks and pickers
 * rather than read directly from the views.
 */
public class NewAlterReminderActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Serves as the log tag and also as the page name passed to the statistics calls in onResume
     * and onPause.
     */
    private static String TAG = NewAlterReminderActivity.class.getSimpleName();

    private MyApplication app;
    private SQLHelper helper;
    private SQLiteDatabase dbW;
    private SQLiteDatabase dbR;

    private ImageView head_back;
    private TextView head_title;
    private LinearLayout voice;
    private ClearEditText filter_edit;
    private LinearLayout scan_code_img;
    private LinearLayout linearlayout_filter;
    private TextView addreminder_name;
    private EditText addreminder_liaocheng;
    private TextView addreminder_cishu;
    private EditText addreminder_jiliang;
    private TextView addreminder_jiliangdanwei;
    private TextView addreminder_ok;
    private LinearLayout addreminder_firsttime, addreminder_secondtime, addreminder_thirdtime, addreminder_fourthtime, addreminder_fifthtime;
    private TextView addreminder_tv_firsttime, addreminder_tv_secondtime, addreminder_tv_thirdtime, addreminder_tv_fourthtime, addreminder_tv_fifthtime;
    private ListView addreminder_resultlist;
    private ToggleButton time_toggleButton;

    /**
     * Most recent time-picker popup. Each slot click replaces it with a new one bound to that
     * slot's text view and its key, "1" to "5".
     */
    private AlterTimePickerWindowView windowView;

    private MedicationReminderBaseAdapter adapter;

    /**
     * The LinkedHashMap keeps pieces in arrival order, keyed by each result's sn, so joining its
     * values rebuilds the dictated text. A repeated sn replaces its piece without moving it.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
    private Toast mToast;

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 引擎类型
    private String mEngineType = "cloud";

    /**
     * Re-read from preferences by setParam at the start of each voice session. Both listeners read
     * it to choose between translated and plain output.
     */
    private boolean mTranslateEnable = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Return code of the last startListening call; any value other than ErrorCode.SUCCESS is shown
     * to the user.
     */
    private int ret = 0;

    /**
     * Search results shown by the adapter. onTextChanged clears this list, filterData's callback
     * appends to it, and the item click reads the chosen name from it.
     */
    private ArrayList<DrugDetailsBeans> drugDetailssArrayList = new ArrayList<DrugDetailsBeans>();

    /**
     * Reminder times passed in by the caller. initevent reads the first cishu entries into the
     * slots, and submit uses the list's size to cancel one alarm per old slot.
     */
    private ArrayList<String> clocklist = new ArrayList<>();
    /**
     * Row key of the clock record being edited, kept as a string. It is both the WHERE value of
     * the update and the text prefix of each old alarm id.
     */
    private String id;
    /**
     * Alarm switch state as "1" or "0", written to the open column on submit.
     */
    private String clockopen;

    /**
     * initView has to run first because initevent writes into the views and notifies the adapter
     * that initView creates. The recognizer, dialog, preferences and toast are set up afterwards;
     * the clicks that use them are handled only after onCreate returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.newactivity_addreminder);
        AppActivityManager.getAppActivityManager().addActivity(this);

        initView();
        initevent();
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        // 初始化听写Dialog，如果只使用有UI听写功能，无需创建SpeechRecognizer
        mIatDialog = new RecognizerDialog(this, mInitListener);

        // Voice options come from this preference file in onClick and setParam, such as whether
        // the dictation dialog is shown and which language is used.
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    /**
     * Fills the form from the extras and attaches the listeners. The "cishu" and "time" extras
     * must agree: for a count n from 1 to 5 the first n times are read, so the list must hold at
     * least n entries. Example: cishu "3" with 08:00, 12:00, 18:00 shows three slot rows and
     * leaves remindtimemap as {1=08:00, 2=12:00, 3=18:00}. A count outside "1" to "5" matches no
     * branch, so the rows keep their layout visibility and the map is left untouched.
     */
    private void initevent() {
        head_title.setText("修改用药提醒");
        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        clocklist = intent.getStringArrayListExtra("time");
        addreminder_name.setText(intent.getStringExtra("name"));
        addreminder_liaocheng.setText(intent.getStringExtra("liaocheng"));
        addreminder_cishu.setText(intent.getStringExtra("cishu"));
        clockopen = intent.getStringExtra("open");
        if (addreminder_cishu.getText().toString().equals("1")) {
            addreminder_firsttime.setVisibility(View.VISIBLE);
            addreminder_secondtime.setVisibility(View.GONE);
            addreminder_thirdtime.setVisibility(View.GONE);
            addreminder_fourthtime.setVisibility(View.GONE);
            addreminder_fifthtime.setVisibility(View.GONE);
            addreminder_tv_firsttime.setText(clocklist.get(0));
            // The map is cleared before filling because it is static and can still hold slots from
            // an earlier use of this screen.
            remindtimemap.clear();
            remindtimemap.put("1", clocklist.get(0));
        }

        if (addreminder_cishu.getText().toString().equals("2")) {
            addreminder_firsttime.setVisibility(View.VISIBLE);
            addreminder_secondtime.setVisibility(View.VISIBLE);
            addreminder_thirdtime.setVisibility(View.GONE);
            addreminder_fourthtime.setVisibility(View.GONE);
            addreminder_fifthtime.setVisibility(View.GONE);
            addreminder_tv_firsttime.setText(clocklist.get(0));
            addreminder_tv_secondtime.setText(clocklist.get(1));
            remindtimemap.clear();
            remindtimemap.put("1", clocklist.get(0));
            remindtimemap.put("2", clocklist.get(1));
        }

        if (addreminder_cishu.getText().toString().equals("3")) {
            addreminder_firsttime.setVisibility(View.VISIBLE);
            addreminder_secondtime.setVisibility(View.VISIBLE);
            addreminder_thirdtime.setVisibility(View.VISIBLE);
            addreminder_fourthtime.setVisibility(View.GONE);
            addreminder_fifthtime.setVisibility(View.GONE);
            addreminder_tv_firsttime.setText(clocklist.get(0));
            addreminder_tv_secondtime.setText(clocklist.get(1));
            addreminder_tv_thirdtime.setText(clocklist.get(2));
            remindtimemap.clear();
            remindtimemap.put("1", clocklist.get(0));
            remindtimemap.put("2", clocklist.get(1));
            remindtimemap.put("3", clocklist.get(2));
        }

        if (addreminder_cishu.getText().toString().equals("4")) {
            addreminder_firsttime.setVisibility(View.VISIBLE);
            addreminder_secondtime.setVisibility(View.VISIBLE);
            addreminder_thirdtime.setVisibility(View.VISIBLE);
            addreminder_fourthtime.setVisibility(View.VISIBLE);
            addreminder_fifthtime.setVisibility(View.GONE);
            addreminder_tv_firsttime.setText(clocklist.get(0));
            addreminder_tv_secondtime.setText(clocklist.get(1));
            addreminder_tv_thirdtime.setText(clocklist.get(2));
            addreminder_tv_fourthtime.setText(clocklist.get(3));
            remindtimemap.clear();
            remindtimemap.put("1", clocklist.get(0));
            remindtimemap.put("2", clocklist.get(1));
            remindtimemap.put("3", clocklist.get(2));
            remindtimemap.put("4", clocklist.get(3));

        }

        if (addreminder_cishu.getText().toString().equals("5")) {
            addreminder_firsttime.setVisibility(View.VISIBLE);
            addreminder_secondtime.setVisibility(View.VISIBLE);
            addreminder_thirdtime.setVisibility(View.VISIBLE);
            addreminder_fourthtime.setVisibility(View.VISIBLE);
            addreminder_fifthtime.setVisibility(View.VISIBLE);
            addreminder_tv_firsttime.setText(clocklist.get(0));
            addreminder_tv_secondtime.setText(clocklist.get(1));
            addreminder_tv_thirdtime.setText(clocklist.get(2));
            addreminder_tv_fourthtime.setText(clocklist.get(3));
            addreminder_tv_fifthtime.setText(clocklist.get(4));
            remindtimemap.clear();
            remindtimemap.put("1", clocklist.get(0));
            remindtimemap.put("2", clocklist.get(1));
            remindtimemap.put("3", clocklist.get(2));
            remindtimemap.put("4", clocklist.get(3));
            remindtimemap.put("5", clocklist.get(4));

        }
        // Dose and unit are copied as given; the unit can later be changed only through the unit
        // dialog.
        addreminder_jiliang.setText(intent.getStringExtra("jiliang"));
        addreminder_jiliangdanwei.setText(intent.getStringExtra("jiliangdanwei"));
        //初始化开关
        if (intent.getStringExtra("open").equals("1")) {
            // The checked state is set before the change listener below is attached, so that
            // listener does not run here, which is why clockopen is assigned alongside.
            time_toggleButton.setChecked(true);
            clockopen = "1";
        } else {
            // Any open value other than "1" leaves the alarm off.
            time_toggleButton.setChecked(false);
            clockopen = "0";
        }


        // Choosing a result copies its name into both the name field and the search box. Setting
        // the box's text runs its TextWatcher, which shows the list and starts another search for
        // that name. Hiding the list right afterwards keeps it closed, because the handler that
        // later binds those results does not change visibility.
        addreminder_resultlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addreminder_name.setText(drugDetailssArrayList.get(position).name);
                filter_edit.setText(drugDetailssArrayList.get(position).name);
                filter_edit.setSelection(filter_edit.length());
                addreminder_resultlist.setVisibility(View.GONE);
            }
        });

        filter_edit.addTextChangedListener(new TextWatcher() {
            // The sequence handed to beforeTextChanged; afterTextChanged hides the list when it
            // has length zero.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change shows the list and empties the old results before the new request,
                // so results from earlier text are not mixed in. The term is lowercased, matching
                // the lowercased comparison in filterData's callback.
                addreminder_resultlist.setVisibility(View.VISIBLE);
                drugDetailssArrayList.clear();
                adapter.notifyDataSetChanged();
                filterData(s.toString().toLowerCase());

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (temp.length() == 0)
                    addreminder_resultlist.setVisibility(View.GONE);
            }
        });

        // Keeps clockopen in step with the switch after the initial state set above.
        time_toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clockopen = "1";
                } else {
                    clockopen = "0";
                }
            }
        });

        addreminder_liaocheng.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The emptiness test comes first so Integer.valueOf never receives an empty
                // string, which also covers the watcher re-entering after setText("") below.
                // Example: typing 120 parses to 120, which is over 99, so a toast appears and the
                // field is cleared; 99 is kept.
                if (!temp.toString().equals("")) {
                    if (Integer.valueOf(temp.toString()) > 99) {
                        ViewUtil.Toasts(NewAlterReminderActivity.this, "疗程天数不能大于99天");
                        addreminder_liaocheng.setText("");
                    }
                }
            }
        });
    }

    /**
     * Posts a drug-name search to the server. The sign is computed over id, name and mold before
     * being added, so it does not cover itself. The whole map is then sent as JSON in one "params"
     * body field with the shared connect timeout. Only a reply whose code is "200" is parsed.
     * Parse errors are printed and dropped, and network errors or cancellation show a network
     * toast.
     */
    private void filterData(String tempname) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", app.getUserInfo().getId());
        map.put("name", tempname);
        map.put("mold", "select");
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        String uri = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_scan);
        RequestParams params = new RequestParams(uri);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false declines the cached reply, so the result comes from the network
                // request.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("result", result + "");
                // A null body shows the generic failure toast and stops before any JSON parsing.
                if (result == null) {
                    ViewUtil.Toasts(NewAlterReminderActivity.this, getResources().getString(R.string.public_toast1));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //code和msg
                    String code = jsonObject.get("code").toString();
                    if ("200".equals(code)) {
                        // Gson maps the whole reply onto DrugDetailsBean, whose data list holds
                        // the matches.
                        DrugDetailsBean datas = new Gson().fromJson(result, DrugDetailsBean.class);
                        ArrayList<DrugDetailsBeans> contentBeans = datas.getData();

                        // Results are appended to the list, which onTextChanged clears before each
                        // search. An empty or missing data array, or the reply to a text the field
                        // no longer holds, changes nothing and posts no message.
                        if (contentBeans != null && contentBeans.size() > 0 && tempname.equals(filter_edit.getText().toString().toLowerCase())) {
                            drugDetailssArrayList.addAll(contentBeans);
                            // The list refresh goes through handler message 0 instead of touching
                            // the adapter here.
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ViewUtil.Toasts(NewAlterReminderActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ViewUtil.Toasts(NewAlterReminderActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // One listener serves the views registered in initView; views without a case here are
        // ignored.
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.voice:
                // 移动数据统计分析
                FlowerCollector.onEvent(this, "iat_recognize");
                filter_edit.setText(null);// 清空显示内容
                // Clearing the pieces from the previous session keeps old text out of the new
                // result.
                mIatResults.clear();
                // 设置参数
                setParam();
                // 显示听写对话框
                boolean isShowDialog = mSharedPreferences.getBoolean(
                        getString(R.string.pref_key_iat_show), true);
                // The dialog is the default. If the preference turns it off, recognition starts
                // without UI and results arrive through mRecognizerListener instead.
                if (isShowDialog) {
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    showTip("请开始说话…");
                } else {
                    // 不显示听写对话框
                    ret = mIat.startListening(mRecognizerListener);
                    if (ret != ErrorCode.SUCCESS) {
                        showTip("听写失败,错误码：" + ret);
                    } else {
                        showTip("请开始说话…");
                    }
                }
                break;
            case R.id.scan_code_img:
                // Opens the scanner screen with type "complex"; nothing is read back from it here.
                Intent intent = new Intent(NewAlterReminderActivity.this, ScanQrcodeActivity.class);
                intent.putExtra("type", "complex");
                startActivity(intent);
                break;
            case R.id.addreminder_cishu:
                createcishudialog("选择服药次数");
                break;
            case R.id.addreminder_tv_firsttime:
                // Each slot opens a picker bound to that slot's text view and map key.
                // TimePickerWindowView.setBackgroundAlpha dims the window to half alpha behind the
                // popup, which is shown at the tapped view.
                windowView = new AlterTimePickerWindowView(this, addreminder_tv_firsttime, "1");
                TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                windowView.showUp2(v, 0);
                break;
            case R.id.addreminder_tv_secondtime:
                windowView = new AlterTimePickerWindowView(this, addreminder_tv_secondtime, "2");
                TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                windowView.showUp2(v, 0);
                break;
            case R.id.addreminder_tv_thirdtime:
                windowView = new AlterTimePickerWindowView(this, addreminder_tv_thirdtime, "3");
                TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                windowView.showUp2(v, 0);
                break;
            case R.id.addreminder_tv_fourthtime:
                windowView = new AlterTimePickerWindowView(this, addreminder_tv_fourthtime, "4");
                TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                windowView.showUp2(v, 0);
                break;
            case R.id.addreminder_tv_fifthtime:
                windowView = new AlterTimePickerWindowView(this, addreminder_tv_fifthtime, "5");
                TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                windowView.showUp2(v, 0);
                break;
            case R.id.addreminder_jiliangdanwei:
                createjiliangdialog("选择剂量单位");
                break;
            case R.id.addreminder_ok:
                submit();
                break;
            case R.id.newaddreminder_rootview:
                // A tap on the empty root area hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }

    /**
     * Shows five count choices, and the tapped index plus one becomes the count. The matching
     * number of slot rows is shown, and remindtimemap is cleared and rebuilt from the slot text
     * views, so lowering the count drops the higher keys. Example: picking the third item (which
     * 2) sets the count to "3" and the map to the first three slots' text under keys "1" to "3".
     */
    private void createcishudialog(String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);

        final String list[] = new String[]{"一次", "二次", "三次", "四次", "五次"};

        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addreminder_cishu.setText((which + 1) + "");
                if (which + 1 == 1) {
                    addreminder_firsttime.setVisibility(View.VISIBLE);
                    addreminder_secondtime.setVisibility(View.GONE);
                    addreminder_thirdtime.setVisibility(View.GONE);
                    addreminder_fourthtime.setVisibility(View.GONE);
                    addreminder_fifthtime.setVisibility(View.GONE);
                    remindtimemap.clear();
                    remindtimemap.put("1", addreminder_tv_firsttime.getText().toString());
                }
                if (which + 1 == 2) {
                    addreminder_firsttime.setVisibility(View.VISIBLE);
                    addreminder_secondtime.setVisibility(View.VISIBLE);
                    addreminder_thirdtime.setVisibility(View.GONE);
                    addreminder_fourthtime.setVisibility(View.GONE);
                    addreminder_fifthtime.setVisibility(View.GONE);
                    remindtimemap.clear();
                    remindtimemap.put("1", addreminder_tv_firsttime.getText().toString());
                    remindtimemap.put("2", addreminder_tv_secondtime.getText().toString());

                }
                if (which + 1 == 3) {
                    addreminder_firsttime.setVisibility(View.VISIBLE);
                    addreminder_secondtime.setVisibility(View.VISIBLE);
                    addreminder_thirdtime.setVisibility(View.VISIBLE);
                    addreminder_fourthtime.setVisibility(View.GONE);
                    addreminder_fifthtime.setVisibility(View.GONE);
                    remindtimemap.clear();
                    remindtimemap.put("1", addreminder_tv_firsttime.getText().toString());
                    remindtimemap.put("2", addreminder_tv_secondtime.getText().toString());
                    remindtimemap.put("3", addreminder_tv_thirdtime.getText().toString());
                }
                if (which + 1 == 4) {
                    addreminder_firsttime.setVisibility(View.VISIBLE);
                    addreminder_secondtime.setVisibility(View.VISIBLE);
                    addreminder_thirdtime.setVisibility(View.VISIBLE);
                    addreminder_fourthtime.setVisibility(View.VISIBLE);
                    addreminder_fifthtime.setVisibility(View.GONE);
                    remindtimemap.clear();
                    remindtimemap.put("1", addreminder_tv_firsttime.getText().toString());
                    remindtimemap.put("2", addreminder_tv_secondtime.getText().toString());
                    remindtimemap.put("3", addreminder_tv_thirdtime.getText().toString());
                    remindtimemap.put("4", addreminder_tv_fourthtime.getText().toString());
                }
                if (which + 1 == 5) {
                    addreminder_firsttime.setVisibility(View.VISIBLE);
                    addreminder_secondtime.setVisibility(View.VISIBLE);
                    addreminder_thirdtime.setVisibility(View.VISIBLE);
                    addreminder_fourthtime.setVisibility(View.VISIBLE);
                    addreminder_fifthtime.setVisibility(View.VISIBLE);
                    remindtimemap.clear();
                    remindtimemap.put("1", addreminder_tv_firsttime.getText().toString());
                    remindtimemap.put("2", addreminder_tv_secondtime.getText().toString());
                    remindtimemap.put("3", addreminder_tv_thirdtime.getText().toString());
                    remindtimemap.put("4", addreminder_tv_fourthtime.getText().toString());
                    remindtimemap.put("5", addreminder_tv_fifthtime.getText().toString());
                }
                Log.e("remindtimemap", remindtimemap.toString());
            }
        });

        dialog.show();

    }

    /**
     * Static, so it outlives the activity and is shared with any code that calls putSlotTime. The
     * TreeMap orders keys as strings, which for the single digits "1" to "5" matches slot order,
     * so submit joins the times from first to last.
     */
    static TreeMap<String, String> remindtimemap = new TreeMap<>();

    /**
     * Sets or replaces the time for one slot key and returns the same shared map, not a copy.
     */
    public static TreeMap<String, String> putSlotTime(String slotKey, String time) {
        remindtimemap.put(slotKey, time);
        Log.e("timemap", remindtimemap.toString());
        return remindtimemap;
    }

    /**
     * Writes the chosen unit label straight into the unit field; submit stores that text as is.
     */
    private void createjiliangdialog(String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);

        final String list[] = new String[]{"片", "粒", "支", "包", "毫升"};

        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addreminder_jiliangdanwei.setText(list[which]);
            }
        });

        dialog.show();
    }

    private void createliaochengdialog(String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);

        final String list[] = new String[]{"一天", "两天", "三天", "四天", "五天"};

        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addreminder_liaocheng.setText((which + 1) + "");
            }
        });

        dialog.show();
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * that thread's looper. Message 0 comes from filterData after results are appended. When
     * results are present, it binds the adapter in single-choice mode and refreshes the rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (drugDetailssArrayList.size() > 0) {
                        addreminder_resultlist.setAdapter(adapter);
                        addreminder_resultlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the local database through SQLHelper with the name "healthmanagement.db" and version
     * 1. It looks up the views, makes this activity their click listener, and creates the adapter
     * that initevent and handler use.
     */
    private void initView() {
        app = (MyApplication) getApplication();
        helper = new SQLHelper(this, "healthmanagement.db", null, 1);
        dbW = helper.getWritableDatabase();
        dbR = helper.getReadableDatabase();
        findViewById(R.id.newaddreminder_rootview).setOnClickListener(this);

        // Any touch on the scroll view hides the keyboard. Returning false lets the scroll view
        // still handle the touch and scroll.
        findViewById(R.id.addreminder_ScrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        head_title.setOnClickListener(this);
        voice = findViewById(R.id.voice);
        voice.setOnClickListener(this);
        filter_edit = findViewById(R.id.filter_edit);
        filter_edit.setOnClickListener(this);
        scan_code_img = findViewById(R.id.scan_code_img);
        scan_code_img.setOnClickListener(this);
        linearlayout_filter = findViewById(R.id.linearlayout_filter);
        linearlayout_filter.setOnClickListener(this);
        addreminder_name = findViewById(R.id.addreminder_name);
        addreminder_name.setOnClickListener(this);
        time_toggleButton=findViewById(R.id.time_toggleButton);
        addreminder_liaocheng = findViewById(R.id.addreminder_liaocheng);
        addreminder_cishu = findViewById(R.id.addreminder_cishu);
        addreminder_cishu.setOnClickListener(this);
        addreminder_firsttime = findViewById(R.id.addreminder_firsttime);
        addreminder_firsttime.setOnClickListener(this);
        addreminder_secondtime = findViewById(R.id.addreminder_secondtime);
        addreminder_secondtime.setOnClickListener(this);
        addreminder_thirdtime = findViewById(R.id.addreminder_thirdtime);
        addreminder_thirdtime.setOnClickListener(this);
        addreminder_fourthtime = findViewById(R.id.addreminder_fourthtime);
        addreminder_fourthtime.setOnClickListener(this);
        addreminder_fifthtime = findViewById(R.id.addreminder_fifthtime);
        addreminder_fifthtime.setOnClickListener(this);
        addreminder_jiliang = findViewById(R.id.addreminder_jiliang);
        addreminder_jiliang.setOnClickListener(this);
        addreminder_jiliangdanwei = findViewById(R.id.addreminder_jiliangdanwei);
        addreminder_jiliangdanwei.setOnClickListener(this);
        addreminder_ok = findViewById(R.id.addreminder_ok);
        addreminder_ok.setOnClickListener(this);
        addreminder_tv_firsttime = findViewById(R.id.addreminder_tv_firsttime);
        addreminder_tv_firsttime.setOnClickListener(this);
        addreminder_tv_secondtime = findViewById(R.id.addreminder_tv_secondtime);
        addreminder_tv_secondtime.setOnClickListener(this);
        addreminder_tv_thirdtime = findViewById(R.id.addreminder_tv_thirdtime);
        addreminder_tv_thirdtime.setOnClickListener(this);
        addreminder_tv_fourthtime = findViewById(R.id.addreminder_tv_fourthtime);
        addreminder_tv_fourthtime.setOnClickListener(this);
        addreminder_tv_fifthtime = findViewById(R.id.addreminder_tv_fifthtime);
        addreminder_tv_fifthtime.setOnClickListener(this);
        addreminder_resultlist = findViewById(R.id.addreminder_resultlist);
        adapter = new MedicationReminderBaseAdapter();
    }

    /**
     * Checks name, course length, count and dose in that order, stopping at the first empty one
     * with a toast; a course of exactly "0" is also refused. Only after all checks pass does it
     * cancel alarms and write the row.
     */
    private void submit() {
        String name = addreminder_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ViewUtil.Toasts(NewAlterReminderActivity.this, "请输入药品名");
            return;
        }
        String liaocheng = addreminder_liaocheng.getText().toString().trim();
        if (TextUtils.isEmpty(liaocheng)) {
            ViewUtil.Toasts(NewAlterReminderActivity.this, "疗程不能为空");
            return;
        }
        if (liaocheng.equals("0")) {
            ViewUtil.Toasts(NewAlterReminderActivity.this, "疗程不能小于1天");
            return;
        }
        String cishu = addreminder_cishu.getText().toString().trim();
        if (TextUtils.isEmpty(cishu)) {
            ViewUtil.Toasts(NewAlterReminderActivity.this, "次数不能为空");
            return;
        }
        String jiliang = addreminder_jiliang.getText().toString().trim();
        if (TextUtils.isEmpty(jiliang)) {
            ViewUtil.Toasts(NewAlterReminderActivity.this, "剂量不能为空");
            return;
        }

        // Joins the slot times in key order, each followed by a comma, and the substring in the
        // update trims the last comma. Example: {1=08:00, 2=20:00} builds "08:00,20:00," and
        // stores "08:00,20:00".
        String times = "";
        Set keySet = remindtimemap.keySet();
        for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
            String timeKey = (String) iterator.next();
            String timeValues = remindtimemap.get(timeKey);
            times = times + timeValues + ",";
        }
        Log.e("times", times);

        // Today's date, formatted as yyyy-MM-dd, goes with the course length in days to
        // NewAddReminderActivity.getDateStr, and its result is stored in the cloceday column.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        // Each alarm id cancelled next is formed by joining id and the slot index as text and then
        // parsing the result. Example: id "12" with two old slots gives 120 and 121.
        String cloceday = NewAddReminderActivity.getDateStr(date, Integer.valueOf(addreminder_liaocheng.getText().toString().trim()));

        // The old slots' alarms go; the list sets the new ones when it reloads.
        for (int z = 0; z < clocklist.size(); z++) AlarmManagerUtil.cancelAlarm(this, "com.loonggg.clock", Integer.valueOf(id + z));

        // The placeholders bind in array order: time, open, name, liaocheng, cishu, jiliang,
        // jiliangdanwei, cloceday, then id for the WHERE. The day value is fixed in the SQL text,
        // and only the row whose _id equals id changes.
        dbW.execSQL("update clock set " +// 更新操作的SQL语句
                "time=?,"
                + "day='" + "每天" + "',"
                + "open=?,"
                + "name=?,"
                + "liaocheng=?,"
                + "cishu=?,"
                + "jiliang=?,"
                + "jiliangdanwei=?,"
                + "cloceday=?"
                + " where _id=?",
                new Object[]{
                        times.substring(0, times.length() - 1),
                        clockopen,
                        addreminder_name.getText().toString().trim(),
                        addreminder_liaocheng.getText().toString().trim(),
                        addreminder_cishu.getText().toString().trim(),
                        addreminder_jiliang.getText().toString().trim(),
                        addreminder_jiliangdanwei.getText().toString().trim(),
                        cloceday,
                        id
                }
        );
        finish();
    }

    /**
     * Reuses the single Toast made in onCreate, so a new tip replaces the shown text instead of
     * queueing another toast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Reads drugDetailssArrayList live, so every change to that list must be followed by
     * notifyDataSetChanged, as onTextChanged and handler do.
     */
    public class MedicationReminderBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows.
            if (drugDetailssArrayList == null) return 0;
            return drugDetailssArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugDetailssArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanQrcodeHolder holder;
            // Inflates and tags a holder only for a new row; recycled rows reuse the cached name
            // view.
            if (convertView == null) {
                holder = new ScanQrcodeHolder();
                convertView = View.inflate(parent.getContext(), R.layout.scanqrcodes_item_layout, null);
                holder.mHistoricalrecordName = convertView.findViewById(R.id.historicalrecord_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ScanQrcodeHolder) convertView.getTag();
            }
            holder.mHistoricalrecordName.setText(drugDetailssArrayList.get(position).name);
            return convertView;
        }
    }

    /**
     * Caches the name TextView of one row so that getView avoids repeated lookups on reuse.
     */
    private static class ScanQrcodeHolder {
        TextView mHistoricalrecordName;
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Logs the init code and shows it only on failure. Both the recognizer and the dialog
            // report here.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Each result callback goes to the translated or plain printer, as selected by
        // mTranslateEnable in setParam; isLast is not used.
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
            // With translation on, error 14002 gets an extra hint to check that translation is
            // enabled. Any other error shows only the description the recognizer supplies.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n" + "请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

        // Stores each piece under its sn field and joins all pieces in arrival order into the
        // search box, whose TextWatcher then starts a drug search. If the JSON cannot be parsed,
        // sn stays null and the piece is stored under the null key.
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
            filter_edit.setText(resultBuffer.toString());// 设置听写结果编辑框
            filter_edit.setSelection(filter_edit.length());
        }
    };

    /**
     * 听写监听器。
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
                showTip(error.getPlainDescription(true) + "\n" + "请确认是否已开通翻译功能");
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
            // Shown on each volume callback, so the tip keeps updating while the user speaks.
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        // Same joining as the dialog listener's printResult, for results from the path without the
        // dictation dialog.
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

            filter_edit.setText(resultBuffer.toString());// 设置听写结果编辑框
            filter_edit.setSelection(filter_edit.length());
        }
    };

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

        // Translation is re-read for each session. When it is on, three extra parameters enable
        // it, and the language branch below sets the source and target languages.
        this.mTranslateEnable = mSharedPreferences.getBoolean(this.getString(R.string.pref_key_translate), false);
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        // Defaults to "mandarin" when unset. Any value other than "en_us" takes the Chinese branch
        // and is passed on as the accent, while the English branch clears the accent.
        String language = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (language.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);

            if (mTranslateEnable) {
                mIat.setParameter("orilang", "en");
                mIat.setParameter("translang", "cn");
            }
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", language);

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

        // 设置音频保存格式和路径
        mIat.setParameter("audio_format", "wav");
        // The recording goes to the fixed path msc/iat.wav under external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Reads the target text from "dst" and the source from "src". If either is empty only a tip is
     * shown; otherwise both are written into the search box with labels, and that text then goes
     * through the drug search.
     */
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String original = JsonParser.parseTransResult(results.getResultString(), "src");

        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(original)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        } else {
            filter_edit.setText("原始语言:\n" + original + "\n目标语言:\n" + trans);
        }
    }

    /**
     * Removes the activity from the app-wide manager, cancels any ongoing recognition before
     * destroying the recognizer, and closes the database helper that both database handles came
     * from.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
        helper.close();
    }

    /**
     * Statistics resume and page start are reported before super.onResume, with TAG as the page
     * name.
     */
    @Override
    protected void onResume() {
        // 开放统计 移动数据统计分析
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Page end and pause are reported before super.onPause, closing the page span opened in
        // onResume.
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(this);
        super.onPause();

    }


}
