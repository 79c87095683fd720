/*
 * Shows the stored medication reminders as a list, loading rows from the SQLite "clock" table into
 * a shared list of UserClockBean objects. Each bound row sets or cancels the reminder's alarms
 * through AlarmManagerUtil, depending on the open flag and the end date. Toggling, deleting or
 * editing a row writes to the database and then reloads the list. A registered "colseclock"
 * broadcast marks the reminder whose id it carries as closed and reloads the list. The list is
 * reloaded on every resume and after the add or edit screen returns.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;
import com.renmevio.healthmanagement.bean.UserClockBean;
import com.renmevio.healthmanagement.util.DateUtils;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description：用药提醒列表activity
 */
public class MedicationReminderActivity extends Activity implements View.OnClickListener {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private ImageView mHeadCollection;
    private ListView mListView;
    private MedicationReminderBaseAdapter reminderAdapter;
    /**
     * Shared by the loader, the adapter and every row listener; selectinfo only appends to it, so
     * each reload must clear it first.
     */
    private ArrayList<UserClockBean> userClock = new ArrayList<>();
    private SQLHelper helper;
    private SQLiteDatabase dbW;
    private SQLiteDatabase dbR;
    private Cursor cursor;
    private TextView no_record_tv;
    private ColseClockReceiver closeClockReceiver;
    //闹钟重复
    private int cycle;
    private MyApplication app;

    /**
     * The order matters: bindData fills the list and registers the receiver before setListener
     * creates the adapter, and onResume's refresh needs that adapter to exist.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_medication_reminder);
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mHeadCollection = findViewById(R.id.head_collection);
        mHeadCollection.setOnClickListener(this);
        //listView
        mListView = findViewById(R.id.medication_reminder_listview);
        no_record_tv = findViewById(R.id.no_record_tv);

    }

    private void bindData() {
        mHeadTitle.setText("用药提醒");
        // Opens the database named "healthmanagement.db" at version 1 and keeps one writable
        // handle for updates and deletes and one readable handle for queries.
        helper = new SQLHelper(this, "healthmanagement.db", null, 1);
        dbW = helper.getWritableDatabase();
        dbR = helper.getReadableDatabase();
        selectinfo();
        //注册闹钟关闭广播
        closeClockReceiver = new ColseClockReceiver();
        // Listens only for the "colseclock" action; the matching unregister is in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("colseclock");
        registerReceiver(closeClockReceiver, intentFilter);
    }

    /**
     * Reads every row of the clock table, builds a bean per row and appends it to userClock, then
     * shows the "no record" text only when the list is still empty.
     */
    private void selectinfo() {
        // 开始查询
        cursor = dbR.rawQuery("select * from clock", null);
        // The cursor is read and closed only when at least one row came back.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                Log.i("info", "_id:" + cursor.getString(cursor.getColumnIndex("_id")));
                Log.i("info", "cloceday:" + cursor.getString(cursor.getColumnIndex("cloceday")));
                Log.i("info", "time:" + cursor.getString(cursor.getColumnIndex("time")));
                Log.i("info", "open:" + cursor.getString(cursor.getColumnIndex("open")));
                Log.i("info", "day:" + cursor.getString(cursor.getColumnIndex("day")));
                Log.i("info", "name:" + cursor.getString(cursor.getColumnIndex("name")));
                Log.i("info", "liaocheng:" + cursor.getString(cursor.getColumnIndex("liaocheng")));
                Log.i("info", "cishu:" + cursor.getString(cursor.getColumnIndex("cishu")));
                Log.i("info", "jiliang:" + cursor.getString(cursor.getColumnIndex("jiliang")));
                Log.i("info", "jiliangdanwei:" + cursor.getString(cursor.getColumnIndex("jiliangdanwei")));
                // The row id is kept as text in the bean and later joined with a time index to
                // form each alarm id.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));//闹钟id
                String timelist = cursor.getString(cursor.getColumnIndex("time"));
                //闹钟限制结束日期
                String cloceday = cursor.getString(cursor.getColumnIndex("cloceday"));
                //是否开启闹钟，1开启，0不开启
                String open = cursor.getString(cursor.getColumnIndex("open"));
                //重复日期
                String day = cursor.getString(cursor.getColumnIndex("day"));
                //闹钟名称
                String name = cursor.getString(cursor.getColumnIndex("name"));
                //疗程
                String liaocheng = cursor.getString(cursor.getColumnIndex("liaocheng"));
                //次数
                String cishu = cursor.getString(cursor.getColumnIndex("cishu"));
                //剂量
                String jiliang = cursor.getString(cursor.getColumnIndex("jiliang"));
                //剂量单位
                String jiliangdanwei = cursor.getString(cursor.getColumnIndex("jiliangdanwei"));

                ArrayList<String> stringList = new ArrayList<String>();
                // The time column holds comma-separated times; "08:00,12:00" becomes a list of two
                // entries, and each entry gets its own alarm.
                String[] sourceStrArray = timelist.split(",");
                for (int k = 0; k < sourceStrArray.length; k++) {
                    stringList.add(sourceStrArray[k]);
                }
                //所有参数实例化UserClockBean
                UserClockBean clock = new UserClockBean(cloceday, stringList, day, name, liaocheng, cishu, jiliang, jiliangdanwei, open, String.valueOf(id));
                userClock.add(clock);
            }
            cursor.close();
        }
        if (userClock.isEmpty()) {
            no_record_tv.setVisibility(View.VISIBLE);
        } else {
            no_record_tv.setVisibility(View.GONE);
        }
    }

    //更新闹钟
    private void refreshListView() {
        // Clears first because selectinfo appends; the adapter then redraws from the refreshed
        // list.
        userClock.clear();
        selectinfo();
        reminderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already loaded the list once, so this clears and reloads it, picking up
        // changes made while the activity was hidden.
        refreshListView();
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter reads userClock directly, so later reloads only need notifyDataSetChanged.
        reminderAdapter = new MedicationReminderBaseAdapter();
        mListView.setAdapter(reminderAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_collection:
                Intent intent = new Intent(MedicationReminderActivity.this, NewAddReminderActivity.class);
                // The edit screen uses the same request code 100, so onActivityResult handles both
                // add and edit the same way.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 100 whatever the result code is.
        switch (requestCode) {
            case 100:
                refreshListView();
        }
    }

    //自主开启闹钟
    private void setRowClocks(int i) {
        // Turns the stored repeat text into the cycle value: "永不" gives -1, "每天" gives 0, and "周末"
        // gives 96, which is Saturday 32 plus Sunday 64.
        if (userClock.get(i).day.equals("永不")) {
            cycle = -1;
        } else if (userClock.get(i).day.equals("每天")) {
            cycle = 0;
        } else if (userClock.get(i).day.equals("周末")) {
            cycle = 96;
        } else {
            // Other repeat text is a "、"-separated list of weekday names. Each name adds its bit,
            // so "星期一、星期三" gives 1 + 4 = 5.
            String[] tempday = userClock.get(i).day.split("、");
            Map<String, Integer> day = new HashMap<String, Integer>();
            day.put("星期一", 1);
            day.put("星期二", 2);
            day.put("星期三", 4);
            day.put("星期四", 8);
            day.put("星期五", 16);
            day.put("星期六", 32);
            day.put("星期日", 64);
            int remind = 0;
            for (int j = 0; j < tempday.length; j++) {
                remind = remind + day.get(tempday[j]);
            }
            cycle = remind;
            Log.e("cycle", cycle + "");
        }
        // Sets one alarm per time of the reminder. The alarm id joins the row id and the time
        // index as text, so row 12 with index 1 gives "121", which is 121; the cancel calls build
        // the same ids.
        for (int z = 0; z < userClock.get(i).time.size(); z++) {
            setClock(userClock.get(i).time.get(z), Integer.valueOf(userClock.get(i).id + String.valueOf(z)), userClock.get(i).name, userClock.get(i).liaocheng, userClock.get(i).cishu, userClock.get(i).jiliang, userClock.get(i).jiliangdanwei);
        }
    }

    private void setClock(String time, int id, String name, String liaocheng, String cishu, String jiliang, String jiliangdanwei) {
        Log.e("time", time);
        // An empty name is replaced with a default label before it goes into the alarm text.
        if (name.equals("")) {
            name = "闹钟响了";
        }
        if (time != null && time.length() > 0) {
            // Expects "HH:mm", so "08:30" gives hour 8 and minute 30.
            String[] times = time.split(":");
            // Uses cycle, which setRowClocks sets just before. Daily passes type 1 with week 0,
            // never-repeating passes type 0, and any weekday mask passes type 2 once per chosen
            // weekday.
            if (cycle == 0) {
                AlarmManagerUtil.setAlarm(MedicationReminderActivity.this, 1, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, 0, time + "\t\t" + name+"\n\n\t\t\t\t\t\t\t\t疗程"+liaocheng+"天\n\n\t\t\t\t\t\t\t\t每天"+cishu+"次\n\n\t\t\t\t\t\t\t\t每次"+jiliang+jiliangdanwei, 2);
            } else if (cycle == -1) {
                AlarmManagerUtil.setAlarm(MedicationReminderActivity.this, 0, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, 0, time + "\t\t" + name+"\n\n\t\t\t\t\t\t\t\t疗程"+liaocheng+"天\n\n\t\t\t\t\t\t\t\t每天"+cishu+"次\n\n\t\t\t\t\t\t\t\t每次"+jiliang+jiliangdanwei, 2);
            } else {
                // Turns the mask into weekday numbers: cycle 96 gives "6,7", so two alarms are set
                // with the same id.
                String[] weeks = parseRepeat(cycle, 1).split(",");
                for (int i = 0; i < weeks.length; i++) {
                    AlarmManagerUtil.setAlarm(MedicationReminderActivity.this, 2, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, Integer.parseInt(weeks[i]), time + "\t\t" + name+"\n\n\t\t\t\t\t\t\t\t疗程"+liaocheng+"天\n\n\t\t\t\t\t\t\t\t每天"+cishu+"次\n\n\t\t\t\t\t\t\t\t每次"+jiliang+jiliangdanwei, 2);
                }
            }
            Log.e("clock", "闹钟设置成功");
        }
    }

    /**
     * Decodes a weekday bitmask where Monday is 1, doubling each day up to Sunday at 64. flag 0
     * returns the Chinese day names and any other flag returns day numbers 1 to 7. For example,
     * repeat 5 gives "周一,周三" or "1,3".
     */
    public static String parseRepeat(int repeat, int flag) {
        String cycle = "";
        String weeks = "";
        // A mask of 0 is treated as every day: 255 & 127 is 127, all seven bits.
        if (repeat == 0)
            repeat = 255 & 127;
        // Each test reads one bit with a modulo; for example, repeat % 8 >= 4 is true exactly when
        // the Wednesday bit, 4, is set.
        if (repeat % 2 == 1) {
            cycle = "周一";
            weeks = "1";
        }
        if (repeat % 4 >= 2) {
            if ("".equals(cycle)) {
                cycle = "周二";
                weeks = "2";
            } else {
                cycle = cycle + ",周二";
                weeks = weeks + ",2";
            }
        }
        if (repeat % 8 >= 4) {
            if ("".equals(cycle)) {
                cycle = "周三";
                weeks = "3";
            } else {
                cycle = cycle + ",周三";
                weeks = weeks + ",3";
            }
        }
        if (repeat % 16 >= 8) {
            if ("".equals(cycle)) {
                cycle = "周四";
                weeks = "4";
            } else {
                cycle = cycle + ",周四";
                weeks = weeks + ",4";
            }
        }
        if (repeat % 32 >= 16) {
            if ("".equals(cycle)) {
                cycle = "周五";
                weeks = "5";
            } else {
                cycle = cycle + ",周五";
                weeks = weeks + ",5";
            }
        }
        if (repeat % 64 >= 32) {
            if ("".equals(cycle)) {
                cycle = "周六";
                weeks = "6";
            } else {
                cycle = cycle + ",周六";
                weeks = weeks + ",6";
            }
        }
        // Sunday is tested by dividing instead, which is true for any mask from 64 to 127.
        if (repeat / 64 == 1) {
            if ("".equals(cycle)) {
                cycle = "周日";
                weeks = "7";
            } else {
                cycle = cycle + ",周日";
                weeks = weeks + ",7";
            }
        }
        // Returns the numeric list in place of the names when flag is not zero.
        if (flag != 0) {
            cycle = weeks;
        }
        return cycle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in bindData.
        unregisterReceiver(closeClockReceiver);
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }

    /**
     * Holds the widgets of one list row and is stored as the row view's tag.
     */
    private static class ClockHolder {
        TextView name;
        TextView timeType;
        TextView remark;
        ToggleButton timeToggleButton;
        ImageView timeDelete;
        ImageView timeEdit;
    }

    public class MedicationReminderBaseAdapter extends BaseAdapter {
        /**
         * getView looks views up here by position.
         */
        private HashMap<Integer, View> itemViews = new HashMap<>();

        @Override
        public int getCount() {
            return userClock == null ? 0 : userClock.size();
        }

        @Override
        public Object getItem(int i) {
            return userClock.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ClockHolder holder;
            // When the map has no view for the position, a new row is inflated and the passed-in
            // view is not reused.
            if (itemViews.get(i) == null) {
                holder = new ClockHolder();
                view = View.inflate(viewGroup.getContext(), R.layout.medicationreminder_item, null);
                holder.name = view.findViewById(R.id.time);
                holder.timeType = view.findViewById(R.id.time_type);
                holder.remark = view.findViewById(R.id.time_remark);
                holder.timeToggleButton = view.findViewById(R.id.time_toggleButton);
                holder.timeDelete = view.findViewById(R.id.time_delete);
                holder.timeEdit = view.findViewById(R.id.time_edit);
                view.setTag(holder);
            } else {
                //如果map存在的话，证明当前已经被view初始化过了，直接拿出
                view = itemViews.get(i);
                holder = (ClockHolder) view.getTag();
            }
            holder.name.setText(userClock.get(i).name);
            String strtime = "";
            // Joins all of the reminder's times with spaces, for example "08:00 12:00 ".
            for (int times = 0; times < userClock.get(i).time.size(); times++) {
                strtime = strtime + userClock.get(i).time.get(times) + " ";
            }
            holder.timeType.setText(strtime);
            holder.remark.setText("每日"+userClock.get(i).cishu+"次，每次"+userClock.get(i).jiliang+userClock.get(i).jiliangdanwei);

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String      date       = sDateFormat.format(new java.util.Date());
            // Binding the row also syncs the alarms. An open reminder whose end date
            // DateUtils.isDateOneBigger reports as passed by today is shown off and its alarms are
            // cancelled; otherwise they are set again. A closed reminder has its alarms cancelled.
            if (userClock.get(i).open.equals("1")) {
                if (DateUtils.isDateOneBigger(date, userClock.get(i).cloceday)){
                    holder.timeToggleButton.setChecked(false);
                    for (int z = 0; z < userClock.get(i).time.size(); z++) AlarmManagerUtil.cancelAlarm(MedicationReminderActivity.this, "com.loonggg.clock", Integer.valueOf(userClock.get(i).id + String.valueOf(z)));
                }else {
                    holder.timeToggleButton.setChecked(true);
                    setRowClocks(i);
                }
            } else {
                holder.timeToggleButton.setChecked(false);
                for (int z = 0; z < userClock.get(i).time.size(); z++) AlarmManagerUtil.cancelAlarm(MedicationReminderActivity.this, "com.loonggg.clock", Integer.valueOf(userClock.get(i).id + String.valueOf(z)));
            }
            // The listener is attached after setChecked, so the state set while binding does not
            // run this callback on the new view.
            holder.timeToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // Saves the open flag first, then sets or cancels alarms using the same
                        // index-based ids as binding.
                        dbW.execSQL("update clock set open='1' where _id=" + userClock.get(i).id);
                        setRowClocks(i);
                        ViewUtil.Toasts(MedicationReminderActivity.this, "闹钟设置成功");
                    } else {
                        dbW.execSQL("update clock set open='0' where _id=" + userClock.get(i).id);
                        for (int z = 0; z < userClock.get(i).time.size(); z++) {
                            AlarmManagerUtil.cancelAlarm(MedicationReminderActivity.this, "com.loonggg.clock", Integer.valueOf(userClock.get(i).id + String.valueOf(z)));
                        }
                        ViewUtil.Toasts(MedicationReminderActivity.this, "已取消");
                    }
                    // Reloads from the database so the row shows the saved state.
                    refreshListView();
                }
            });
            holder.timeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the row, then cancels each of its alarms using the same index-based
                    // ids.
                    dbW.execSQL("delete from clock where _id =" + userClock.get(i).id);

                    for (int z = 0; z < userClock.get(i).time.size(); z++) {
                        AlarmManagerUtil.cancelAlarm(MedicationReminderActivity.this, "com.loonggg.clock", Integer.valueOf(userClock.get(i).id + String.valueOf(z)));
                    }
                    refreshListView();
                }
            });
            holder.timeEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MedicationReminderActivity.this, NewAlterReminderActivity.class);
                    // Passes every field of the reminder, including its id, to the edit screen;
                    // the result comes back through request code 100.
                    intent.putStringArrayListExtra("time", userClock.get(i).time);
                    intent.putExtra("name", userClock.get(i).name);
                    intent.putExtra("liaocheng", userClock.get(i).liaocheng);
                    intent.putExtra("cishu", userClock.get(i).cishu);
                    intent.putExtra("jiliang", userClock.get(i).jiliang);
                    intent.putExtra("jiliangdanwei", userClock.get(i).jiliangdanwei);
                    intent.putExtra("open",userClock.get(i).open);
                    intent.putExtra("id", userClock.get(i).id);
                    startActivityForResult(intent, 100);
                }
            });
            return view;
        }
    }

    // 接收闹钟结束广播
    public class ColseClockReceiver extends BroadcastReceiver {
        /**
         * Runs when an alarm-closing broadcast arrives. It uses the int extra "id", which defaults
         * to -1 when the extra is absent, as the _id of the row to mark closed, then reloads the
         * list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("BroadcastReceiver", "接收到:" + intent.getAction());
            dbW.execSQL("update clock set open='0' where _id=" + intent.getIntExtra("id", -1));
            refreshListView();
        }
    }
}
