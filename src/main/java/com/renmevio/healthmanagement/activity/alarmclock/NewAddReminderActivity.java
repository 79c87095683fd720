/*
 * Collects one medication reminder and saves it as a row of the local table clock. The reminder
 * holds a drug name chosen from a server search, a course length in days, one to five daily times,
 * a dose with its unit, repeat days and an alarm switch. Each edit of the search field calls
 * filterData, whose reply fills drugNames, and tapping a result copies it into the name label.
 * submit checks the fields in order, works out the end date, inserts the row and, with the switch
 * on, sets one alarm per daily time. daymap drives the repeat row's text, the day column and the
 * alarm repeat mask.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新增用药提醒: the form of NewAlterReminderActivity for a new reminder. OK inserts a row into the
 * table clock, sets its alarms when the switch is on, and returns to the list.
 */
public class NewAddReminderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index i is the daymap key of that day, so key "0" is 星期一, and the TreeMap lists days Monday
     * first.
     */
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Opened once in onCreate and closed in onDestroy.
     */
    private SQLiteDatabase dbW;
    private EditText filter_edit;
    private TextView addreminder_name;
    private EditText addreminder_liaocheng;
    private TextView addreminder_cishu;
    private EditText addreminder_jiliang;
    private TextView addreminder_jiliangdanwei;
    private TextView addreminder_day;
    private ListView addreminder_resultlist;
    /**
     * Slot rows and their time labels share an index, 0 being the first time; a label stays empty
     * until a time is picked.
     */
    private View[] slots = new View[5];
    private TextView[] slotTimes = new TextView[5];
    private ToggleButton toggleButton;
    private RecognizerDialog mIatDialog;
    /**
     * Keyed by the result's "sn": a repeated sn replaces its text but keeps its first place in the
     * LinkedHashMap order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();

    /**
     * Backs the adapter; cleared on every edit of the search field and refilled by the search
     * reply.
     */
    private ArrayList<String> drugNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Chosen repeat days: key "0" (星期一) to "6" (星期日), as AddDayActivity reads and returns them.
     * All seven at first, which is 每天.
     */
    private TreeMap<String, String> daymap = new TreeMap<>();

    /**
     * The "yyyy-MM-dd" date days days after date.
     */
    public static String getDateStr(String date, int days) {
        // Calendar.add carries over into the next month and year, so 30 days after the 15th of a
        // 31-day month gives the 14th of the next month. Text that does not parse throws
        // IllegalArgumentException, with the text as its message.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.newactivity_addreminder);
        AppActivityManager.getAppActivityManager().addActivity(this);
        dbW = new SQLHelper(this, "healthmanagement.db", null, 1).getWritableDatabase();
        // With all seven days present, the default repeat is 每天 and cycle() gives 0.
        for (int i = 0; i < WEEKDAYS.length; i++) {
            daymap.put(String.valueOf(i), WEEKDAYS[i]);
        }
        initView();
        // Created once; the result listener is attached each time the voice button is tapped.
        mIatDialog = new RecognizerDialog(this, new InitListener() {
            @Override
            public void onInit(int code) {
                Log.d("NewAddReminderActivity", "SpeechRecognizer init() code = " + code);
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.head_title)).setText("新增用药提醒");
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.voice).setOnClickListener(this);
        findViewById(R.id.scan_code_img).setOnClickListener(this);
        filter_edit = findViewById(R.id.filter_edit);
        addreminder_name = findViewById(R.id.addreminder_name);
        addreminder_liaocheng = findViewById(R.id.addreminder_liaocheng);
        addreminder_cishu = findViewById(R.id.addreminder_cishu);
        addreminder_cishu.setOnClickListener(this);
        addreminder_jiliang = findViewById(R.id.addreminder_jiliang);
        addreminder_jiliangdanwei = findViewById(R.id.addreminder_jiliangdanwei);
        addreminder_jiliangdanwei.setOnClickListener(this);
        findViewById(R.id.addreminder_ok).setOnClickListener(this);
        addreminder_resultlist = findViewById(R.id.addreminder_resultlist);
        // The two id arrays are paired by index: row i and its time label i.
        int[] slotIds = {R.id.addreminder_firsttime, R.id.addreminder_secondtime, R.id.addreminder_thirdtime, R.id.addreminder_fourthtime, R.id.addreminder_fifthtime};
        int[] slotTimeIds = {R.id.addreminder_tv_firsttime, R.id.addreminder_tv_secondtime, R.id.addreminder_tv_thirdtime, R.id.addreminder_tv_fourthtime, R.id.addreminder_tv_fifthtime};
        for (int i = 0; i < 5; i++) {
            slots[i] = findViewById(slotIds[i]);
            slotTimes[i] = findViewById(slotTimeIds[i]);
            slotTimes[i].setOnClickListener(this);
        }
        // The layout's starting text decides how many rows show; anything other than a single
        // digit from 1 to 5, such as empty text, hides all five until a count is chosen.
        String cishu = addreminder_cishu.getText().toString().trim();
        showSlots(cishu.matches("[1-5]") ? Integer.valueOf(cishu) : 0);

        // The repeat row is not in the shared layout: it goes right after the last time slot.
        addreminder_day = new TextView(this);
        addreminder_day.setTextSize(16);
        addreminder_day.setPadding(30, 30, 30, 30);
        addreminder_day.setText("重复：" + dayText());
        addreminder_day.setOnClickListener(this);
        ViewGroup slotParent = (ViewGroup) slots[4].getParent();
        // Index of slot 5 plus one puts the repeat row directly after it in the same parent.
        slotParent.addView(addreminder_day, slotParent.indexOfChild(slots[4]) + 1);

        toggleButton = findViewById(R.id.time_toggleButton);
        // The switch starts on, so alarms are set unless the user turns it off.
        toggleButton.setChecked(true);

        // The adapter wraps drugNames itself, so changes to that list need notifyDataSetChanged to
        // show.
        adapter = new ArrayAdapter<>(this, R.layout.scanqrcodes_item_layout, R.id.historicalrecord_item_name, drugNames);
        addreminder_resultlist.setAdapter(adapter);
        addreminder_resultlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = drugNames.get(position);
                addreminder_name.setText(name);
                // This setText runs the watcher at once, which clears the names, shows the list
                // and starts a fresh search; hiding the list comes after, so the list ends up
                // hidden.
                filter_edit.setText(name);
                filter_edit.setSelection(filter_edit.length());
                addreminder_resultlist.setVisibility(View.GONE);
            }
        });
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Old names are removed before the new request, so none are shown while it is
                // pending.
                drugNames.clear();
                adapter.notifyDataSetChanged();
                if (s.length() == 0) {
                    addreminder_resultlist.setVisibility(View.GONE);
                } else {
                    addreminder_resultlist.setVisibility(View.VISIBLE);
                    // The text is sent lowercased; the reply check compares against the field
                    // lowercased the same way.
                    filterData(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addreminder_liaocheng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "100" shows the toast and empties the field; the emptying runs this check
                // again with length 0, which passes. 99 is kept.
                if (s.length() > 0 && Integer.valueOf(s.toString()) > 99) {
                    ViewUtil.Toasts(NewAddReminderActivity.this, "疗程天数不能大于99天");
                    addreminder_liaocheng.setText("");
                }
            }
        });
    }

    /**
     * Drug-name search, the same request as NewAlterReminderActivity's.
     */
    private void filterData(String tempname) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", MyApplication.getUserInfo().getId());
        map.put("name", tempname);
        map.put("mold", "select");
        // The signature covers id, name and mold only, because sign is added to the map after it
        // is computed.
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        RequestParams params = new RequestParams(getResources().getString(R.string.url_head) + getResources().getString(R.string.url_scan));
        // The whole map is sent as one JSON body field named "params".
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // A null reply shows the generic toast and changes nothing.
                if (result == null) {
                    ViewUtil.Toasts(NewAddReminderActivity.this, getResources().getString(R.string.public_toast1));
                    return;
                }
                try {
                    // The code is compared as text, so a numeric 200 and a string "200" both
                    // match; other codes leave the list empty.
                    String code = new JSONObject(result).get("code").toString();
                    if ("200".equals(code)) {
                        ArrayList<DrugDetailsBeans> data = new Gson().fromJson(result, DrugDetailsBean.class).getData();
                        // The reply to a text the field no longer holds is dropped.
                        if (data != null && tempname.equals(filter_edit.getText().toString().toLowerCase())) {
                            for (DrugDetailsBeans bean : data) {
                                drugNames.add(bean.name);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ViewUtil.Toasts(NewAddReminderActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ViewUtil.Toasts(NewAddReminderActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.voice:
                // Clearing the field also hides the result list through the watcher; clearing the
                // parts keeps old dictation out of the new text.
                filter_edit.setText(null);
                mIatResults.clear();
                mIatDialog.setListener(mRecognizerDialogListener);
                mIatDialog.show();
                break;
            case R.id.scan_code_img:
                Intent intent = new Intent(NewAddReminderActivity.this, ScanQrcodeActivity.class);
                // The scanner passes "complex" on to its list screen together with the scanned
                // code.
                intent.putExtra("type", "complex");
                startActivity(intent);
                break;
            case R.id.addreminder_cishu:
                createcishudialog();
                break;
            case R.id.addreminder_jiliangdanwei:
                createjiliangdialog();
                break;
            case R.id.addreminder_ok:
                submit();
                break;
            default:
                // The repeat row was made in code and has no id, so its click lands in default and
                // is matched by reference.
                if (v == addreminder_day) {
                    AddDayActivity.SerializableMap serializableMap = new AddDayActivity.SerializableMap();
                    // A copy is sent, so this screen's daymap changes only when a result comes
                    // back.
                    serializableMap.setMap(new TreeMap<>(daymap));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clickmap", serializableMap);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(new Intent(this, AddDayActivity.class).putExtras(bundle), 1);
                    break;
                }
                for (int i = 0; i < 5; i++) {
                    if (v == slotTimes[i]) {
                        // Slot i gets the key i + 1, so the keys run from "1" to "5".
                        TimePickerWindowView windowView = new TimePickerWindowView(this, slotTimes[i], String.valueOf(i + 1));
                        TimePickerWindowView.setBackgroundAlpha(this, 0.5f);
                        windowView.showUp2(v, 0);
                    }
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddDayActivity answers with result code 1; back gives no data.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            AddDayActivity.SerializableMap serializableMap = (AddDayActivity.SerializableMap) data.getExtras().get("clickmap");
            // The returned map replaces daymap as a whole, and the row text is rebuilt from it.
            daymap = serializableMap.getMap();
            addreminder_day.setText("重复：" + dayText());
        }
    }

    /**
     * The day column: 永不, 每天, 周末 or the chosen weekdays joined with 、.
     */
    private String dayText() {
        if (daymap.isEmpty()) {
            return "永不";
        }
        if (daymap.size() == 7) {
            return "每天";
        }
        // Keys "5" and "6" are 星期六 and 星期日. Keys "0" and "2" give "星期一、星期三", in key order.
        if (daymap.size() == 2 && daymap.containsKey("5") && daymap.containsKey("6")) {
            return "周末";
        }
        return TextUtils.join("、", daymap.values());
    }

    private void createcishudialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择服药次数");
        final String list[] = new String[]{"一次", "二次", "三次", "四次", "五次"};
        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which starts at 0, so 一次 stores "1" and shows one row.
                addreminder_cishu.setText((which + 1) + "");
                showSlots(which + 1);
            }
        });
        dialog.show();
    }

    /**
     * Shows slots 1 to count; submit takes the times these slots show.
     */
    private void showSlots(int count) {
        for (int i = 0; i < 5; i++) {
            // Hidden rows keep their times, but submit reads only the first count labels.
            slots[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
    }

    private void createjiliangdialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择剂量单位");
        final String list[] = new String[]{"片", "粒", "支", "包", "毫升"};
        dialog.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addreminder_jiliangdanwei.setText(list[which]);
            }
        });
        dialog.show();
    }

    private void submit() {
        // Checks run in order; the first failure shows its toast and returns before anything is
        // saved. The dose unit is not checked and may be saved empty.
        String name = addreminder_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ViewUtil.Toasts(this, "请输入药品名");
            return;
        }
        String liaocheng = addreminder_liaocheng.getText().toString().trim();
        if (TextUtils.isEmpty(liaocheng)) {
            ViewUtil.Toasts(this, "疗程不能为空");
            return;
        }
        // "0" is rejected here, and the watcher already rejects values above 99, so a saved course
        // is 1 to 99 days.
        if (Integer.valueOf(liaocheng) < 1) {
            ViewUtil.Toasts(this, "疗程不能小于1天");
            return;
        }
        String cishu = addreminder_cishu.getText().toString().trim();
        if (TextUtils.isEmpty(cishu)) {
            ViewUtil.Toasts(this, "次数不能为空");
            return;
        }
        ArrayList<String> times = new ArrayList<>();
        // With cishu "3", labels 0 to 2 are read, and any empty one stops the save.
        for (int i = 0; i < Integer.valueOf(cishu); i++) {
            String time = slotTimes[i].getText().toString();
            if (TextUtils.isEmpty(time)) {
                ViewUtil.Toasts(this, "请选择服药时间");
                return;
            }
            times.add(time);
        }
        String jiliang = addreminder_jiliang.getText().toString().trim();
        if (TextUtils.isEmpty(jiliang)) {
            ViewUtil.Toasts(this, "剂量不能为空");
            return;
        }
        String jiliangdanwei = addreminder_jiliangdanwei.getText().toString().trim();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String clockopen = toggleButton.isChecked() ? "1" : "0";

        ContentValues values = new ContentValues();
        // The end date is today plus the course length: a 7-day course ends seven days from today.
        values.put("cloceday", getDateStr(today, Integer.valueOf(liaocheng)));
        values.put("time", TextUtils.join(",", times));
        values.put("day", dayText());
        values.put("open", clockopen);
        values.put("name", name);
        values.put("liaocheng", liaocheng);
        values.put("cishu", cishu);
        values.put("jiliang", jiliang);
        values.put("jiliangdanwei", jiliangdanwei);
        long id = dbW.insert("clock", null, values);
        if ("1".equals(clockopen)) {
            // Alarm ids as in MedicationReminderActivity: row id followed by the slot index.
            for (int z = 0; z < times.size(); z++) {
                // The id is the row id followed by the slot index as text: row 12, slot 2 gives
                // "122", which is 122.
                setClock(times.get(z), Integer.valueOf(id + String.valueOf(z)), name, liaocheng, cishu, jiliang, jiliangdanwei);
            }
            ViewUtil.Toasts(this, "闹钟设置成功");
        }
        // RESULT_OK tells the caller that a row was added.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Repeat mask of the chosen days, as MedicationReminderActivity derives it from the day
     * column: -1 永不, 0 每天, else 星期一=1 … 星期日=64 added up.
     */
    private int cycle() {
        if (daymap.isEmpty()) {
            return -1;
        }
        if (daymap.size() == 7) {
            return 0;
        }
        int cycle = 0;
        for (String key : daymap.keySet()) {
            // Each key k adds 1 << k: keys "0" and "2" give 1 + 4 = 5, and keys "5" and "6" give
            // 32 + 64 = 96.
            cycle += 1 << Integer.valueOf(key);
        }
        return cycle;
    }

    private void setClock(String time, int id, String name, String liaocheng, String cishu, String jiliang, String jiliangdanwei) {
        // The time is the picker's "HH:mm", split into hour and minute.
        String[] hourMinute = time.split(":");
        String tips = time + "\t\t" + name + "\n\n\t\t\t\t\t\t\t\t疗程" + liaocheng + "天\n\n\t\t\t\t\t\t\t\t每天" + cishu + "次\n\n\t\t\t\t\t\t\t\t每次" + jiliang + jiliangdanwei;
        int cycle = cycle();
        // Every day, never and chosen weekdays each call setAlarm with a different first argument:
        // 1, 0 and 2.
        if (cycle == 0) {
            AlarmManagerUtil.setAlarm(this, 1, Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]), id, 0, tips, 2);
        } else if (cycle == -1) {
            AlarmManagerUtil.setAlarm(this, 0, Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]), id, 0, tips, 2);
        } else {
            // parseRepeat turns the mask into a comma list, and one alarm is set per entry; all of
            // them share the same id.
            for (String week : MedicationReminderActivity.parseRepeat(cycle, 1).split(",")) {
                AlarmManagerUtil.setAlarm(this, 2, Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]), id, Integer.parseInt(week), tips, 2);
            }
        }
    }

    /**
     * Dictation into the search field; partial results are joined in arrival order by their "sn".
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            try {
                // When the JSON does not parse, sn stays null, and the text is stored under the
                // null key.
                sn = new JSONObject(results.getResultString()).optString("sn");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, text);
            StringBuilder resultBuffer = new StringBuilder();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            // The joined text replaces the whole field, and this edit starts a new drug search.
            filter_edit.setText(resultBuffer.toString());
            filter_edit.setSelection(filter_edit.length());
        }

        public void onError(SpeechError error) {
            ViewUtil.Toasts(NewAddReminderActivity.this, error.getPlainDescription(true));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate.
        dbW.close();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
