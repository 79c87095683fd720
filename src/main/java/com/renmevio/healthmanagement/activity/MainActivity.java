/*
 * Hosts the two bottom tabs, home and personal center, by swapping their fragments in one
 * container. On each creation it also re-arms the medication alarms stored in the local SQLite
 * clock table. Tabs switch by hiding every fragment, then adding the chosen one on first use or
 * showing it again. selectinfo copies rows into userClock, setRowClocks turns a row's repeat text
 * into the cycle field, and setClock reads that field, so cycle must be set for a row before its
 * times are armed. It extends FragmentActivity rather than HMActivity, so it does not listen for
 * the exit broadcast. Instead, two back presses within two seconds finish every activity tracked
 * by AppActivityManager.
 */
package com.renmevio.healthmanagement.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.alarmclock.MedicationReminderActivity;
import com.renmevio.healthmanagement.activity.fragment.CentralityFragment;
import com.renmevio.healthmanagement.activity.fragment.HomeFragment;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;
import com.renmevio.healthmanagement.bean.UserClockBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.service.xdandroid.IntentWrapper;
import com.renmevio.healthmanagement.util.DFStatusBar;
import com.renmevio.healthmanagement.util.DateUtils;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SystemBarTintManager;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义Tab样式的MainActvitiy 主要进行Fragment的赋值与转换
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {


    // 当前tab 默认为0也就是第一个
    private int selectTab = 0;
    // 跟container关联的fragment
    private FrameLayout contentFrame;

    // 首页tab的Fragment
    private HomeFragment homePage;

    // 我的tab的Fragment
    private CentralityFragment centralityPage;

    // 定义布局，点击后改变状态

    private RelativeLayout homePressed;
    private RelativeLayout centralityPressed;


    // 定义每个选项中的的textView和ImageView
    private TextView homeTextView;
    private ImageView homeImg;

    private TextView centralityTextView;
    private ImageView centralityImg;


    //闹钟
    private ArrayList<UserClockBean> userClock = new ArrayList<UserClockBean>();
    /**
     * Repeat code passed from setRowClocks to setClock: -1 for 永不 (never), 0 for 每天 (every day),
     * otherwise a weekday bitmask such as 96 for 周末.
     */
    private int cycle;
    /**
     * The helper, database handles and cursor are used only while setSavedClocks runs from
     * onCreate.
     */
    private SQLHelper helper;
    private SQLiteDatabase dbW;
    private SQLiteDatabase dbR;
    private Cursor cursor;


    //App
    private MyApplication app;

    //双击退出
    private Boolean isExit = false;

    /**
     * Same key string that HMActivity.exitApplication puts on its exit broadcast.
     */
    public static final String LOGOUT_KEY_NAME = "LOGOUT_KEY_NAME";
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Registering here lets appExit's finishAllActivity close this screen along with the
        // others.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // The layout must be set before initView, or its findViewById calls would find nothing.
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        app = (MyApplication) getApplication();
        initView();
        // Shows the home tab first, matching selectTab's starting value of 0.
        setTabSelection(0);
        // Called from onCreate, so the stored alarms are armed again each time this activity is
        // created.
        setSavedClocks();
        IntentWrapper.whiteListMatters(this, "闹钟服务的持续运行");
    }

    //设置闹钟
    private void setSavedClocks() {
        // setSavedClocks must run only once per instance. selectinfo appends to userClock without
        // clearing it, so a second call would set every alarm again.
        helper = new SQLHelper(this, "healthmanagement.db", null, 1);
        dbW = helper.getWritableDatabase();
        dbR = helper.getReadableDatabase();
        selectinfo();
        // selectinfo has already copied every row into userClock, so the helper can close before
        // any alarm is set.
        helper.close();
        // Formatted as yyyy-MM-dd and compared below with each row's cloceday end date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 0; i < userClock.size(); i++) {
            // Only the rows switched on and not past their end date, as the reminder list arms them.
            if (!"1".equals(userClock.get(i).open) || DateUtils.isDateOneBigger(today, userClock.get(i).cloceday)) continue;
            // One row can set several alarms: one per time slot, and for weekly rows one per
            // weekday in each slot.
            setRowClocks(i);
            Log.e("setclock", "闹钟设置成功");
        }
    }

    private void selectinfo() {
        // Reads every column of every clock row; an empty table adds nothing to userClock.
        cursor = dbR.rawQuery("select * from clock", null);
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
                // Only _id is read as an int; the other columns are strings, and open is later
                // compared with "1".
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String timelist = cursor.getString(cursor.getColumnIndex("time"));
                String cloceday = cursor.getString(cursor.getColumnIndex("cloceday"));
                String open = cursor.getString(cursor.getColumnIndex("open"));
                String day = cursor.getString(cursor.getColumnIndex("day"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String liaocheng = cursor.getString(cursor.getColumnIndex("liaocheng"));
                String cishu = cursor.getString(cursor.getColumnIndex("cishu"));
                String jiliang = cursor.getString(cursor.getColumnIndex("jiliang"));
                String jiliangdanwei = cursor.getString(cursor.getColumnIndex("jiliangdanwei"));
                ArrayList<String> stringList = new ArrayList<>();
                // The time column holds comma-separated times, so "08:00,20:00" becomes two
                // entries, each armed as its own alarm.
                String[] sourceStrArray = timelist.split(",");
                for (int k = 0; k < sourceStrArray.length; k++) {
                    stringList.add(sourceStrArray[k]);
                }
                // The id is stored as text so that setRowClocks can append a slot index to it.
                UserClockBean clock = new UserClockBean(cloceday, stringList, day, name, liaocheng, cishu, jiliang, jiliangdanwei, open, String.valueOf(id));
                userClock.add(clock);
            }
        }
        cursor.close();
    }

    private void setRowClocks(int i) {
        // The three fixed words are tested first; any other text is treated as a 、-separated list
        // of weekdays.
        if (userClock.get(i).day.equals("永不")) {
            cycle = -1;
        } else if (userClock.get(i).day.equals("每天")) {
            cycle = 0;
        } else if (userClock.get(i).day.equals("周末")) {
            // 96 is the 星期六 bit 32 plus the 星期日 bit 64, the same value the weekday list gives for
            // those two days.
            cycle = 96;
        } else {
            // Each weekday adds its own bit, so "星期一、星期三" gives 1 + 4 = 5. A name not in the map
            // returns null, and unboxing that null throws NullPointerException.
            String[] tempday = userClock.get(i).day.split("、");
            Map<String, Integer> day = new HashMap<>();
            day.put("星期一", 1);
            day.put("星期二", 2);
            day.put("星期三", 4);
            day.put("星期四", 8);
            day.put("星期五", 16);
            day.put("星期六", 32);
            day.put("星期日", 64);
            int remind = 0;
            for (int j = 0; j < tempday.length; j++) {
                remind += day.get(tempday[j]);
            }
            cycle = remind;
            Log.e("cycle", cycle + "");
        }
        for (int z = 0; z < userClock.get(i).time.size(); z++) {
            // Alarm ids join the row id and the slot index as text: row 12, slot 1 gives "121" and
            // so id 121. This gives each time of a row its own alarm id.
            setClock(userClock.get(i).time.get(z), Integer.valueOf((userClock.get(i).id + String.valueOf(z))), userClock.get(i).name, userClock.get(i).liaocheng,
                    userClock.get(i).cishu, userClock.get(i).jiliang, userClock.get(i).jiliangdanwei);
        }
    }

    private void setClock(String time, int id, String name, String liaocheng, String cishu, String jiliang, String jiliangdanwei) {
        Log.e("time", time);
        // An empty name is replaced with the default reminder text.
        if (name.equals("")) {
            name = "闹钟响了";
        }
        // A null or empty time string sets nothing.
        if (time != null && time.length() > 0) {
            // Times are split on the colon, so "08:30" parses to hour 8 and minute 30.
            String[] times = time.split(":");
            // Reads the cycle field that setRowClocks set just before this call.
            if (cycle == 0) {//每天
                // Daily alarms use type 1 with week 0. The text shows the time and name, then
                // course days, doses per day and amount per dose on separate lines.
                AlarmManagerUtil.setAlarm(this, 1, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, 0, time + "\t\t" + name + "\n\n\t\t\t\t\t\t\t\t"
                        + "疗程" + liaocheng + "天" + "\n\n\t\t\t\t\t\t\t\t每天" + cishu + "次" + "\n\n\t\t\t\t\t\t\t\t每次" + jiliang + jiliangdanwei, 2);
            } else if (cycle == -1) {//永不
                // The non-repeating case uses type 0 with week 0.
                AlarmManagerUtil.setAlarm(this, 0, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, 0, time + "\t\t" + name + "\n\n\t\t\t\t\t\t\t\t"
                        + "疗程" + liaocheng + "天" + "\n\n\t\t\t\t\t\t\t\t每天" + cishu + "次" + "\n\n\t\t\t\t\t\t\t\t每次" + jiliang + jiliangdanwei, 2);
            } else {
                // parseRepeat turns the bitmask into comma-separated week numbers. One type-2
                // alarm is set per number, and all of them share the same id.
                String[] weeks = MedicationReminderActivity.parseRepeat(cycle, 1).split(",");
                for (int i = 0; i < weeks.length; i++) {
                    AlarmManagerUtil.setAlarm(this, 2, Integer.parseInt(times[0]), Integer.parseInt(times[1]), id, Integer.parseInt(weeks[i]), time + "\t\t" + name + "\n\n\t\t\t\t\t\t\t\t"
                            + "疗程" + liaocheng + "天" + "\n\n\t\t\t\t\t\t\t\t每天" + cishu + "次" + "\n\n\t\t\t\t\t\t\t\t每次" + jiliang + jiliangdanwei, 2);
                }
            }
            Log.e("clock", "闹钟设置成功");
        }
    }

    /**
     * 初始化控件
     */

    private void initView() {
        // 页面显示控件
        contentFrame = findViewById(R.id.content_frame);
        // 首页tab按钮初始化以及点击监听
        homePressed = findViewById(R.id.home_pressed);
        homeImg = findViewById(R.id.home_pressed_imageView);
        homeTextView = findViewById(R.id.home_pressed_textview);
        // 我的tab按钮初始化以及点击监听
        centralityPressed = findViewById(R.id.centrality_pressed);
        centralityImg = findViewById(R.id.centrality_pressed_imageButton);
        centralityTextView = findViewById(R.id.centrality_pressed_textview);

        /**
         * 监听tab
         */
        homePressed.setOnClickListener(this);
        centralityPressed.setOnClickListener(this);
    }

    /**
     * 切换tab
     *
     * @param tabSelection
     */
    private void setTabSelection(int tabSelection) {
        // 把所有状态设为未选中状态
        cleanSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 将所有的fragment都设为隐藏状态
        hideFragments(transaction);
        // Any value other than 0 or 1 only hides the fragments, which leaves the container empty.
        switch (tabSelection) {
            case 0:
                MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
                homeImg.setImageResource(R.mipmap.icon_homepage_greed);
                homeTextView.setTextColor(getResources().getColor(R.color.unify_title_color));
                // Created and added on the first selection only; later selections show the same
                // instance, so it keeps its state.
                if (homePage == null) {
                    homePage = new HomeFragment();
                    transaction.add(R.id.content_frame, homePage);
                } else {
                    transaction.show(homePage);
                }
                break;
            case 1:
                MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
                centralityImg.setImageResource(R.mipmap.icon_person_greed);
                centralityTextView.setTextColor(getResources().getColor(R.color.unify_title_color));
                if (centralityPage == null) {
                    centralityPage = new CentralityFragment();
                    transaction.add(R.id.content_frame, centralityPage);
                } else {
                    transaction.show(centralityPage);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after state is saved, though
        // that change may then not be restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 清空所有选中状态
     */
    private void cleanSelection() {
        // Resets both tabs to gray, so setTabSelection only has to highlight the chosen one.
        homeImg.setImageResource(R.mipmap.icon_homepage);
        centralityImg.setImageResource(R.mipmap.icon_person);
        homeTextView.setTextColor(getResources().getColor(R.color.view_gray));
        centralityTextView.setTextColor(getResources().getColor(R.color.view_gray));
    }

    /**
     * 将所有fragment都嫁到隐藏状态
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks skip fragments that do not exist yet, since a tab's fragment is created only
        // on its first selection.
        if (homePage != null) {
            transaction.hide(homePage);
        }
        if (centralityPage != null) {
            transaction.hide(centralityPage);
        }
    }

    /**
     * tab的点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_pressed:// 第一个tab被选中
                setTabSelection(0);
                selectTab = 0;
                break;
            case R.id.centrality_pressed:
                setTabSelection(1);
                selectTab = 1;
                break;
            default:
                break;
        }
    }

    /**
     * 拦截返回键，双击退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling, and back goes to
        // appExit instead of just closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appExit();
        }
        return true;
    }

    private void appExit() {
        if (!isExit) {
            // The first press opens the exit window; the timer closes it after 2000 ms on its own
            // thread.
            isExit = true;
            ViewUtil.Toasts(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // A second press within the window reads the login flag, writes the same value back,
            // then finishes all tracked activities.
            boolean isloginApp = PreferencesUtils.getInstance().getPreferences("is_login_app", false);
            Log.e("dasdasdasdasdasdas", isloginApp + "");
            if (isloginApp) {
                PreferencesUtils.getInstance().putPreferences("is_login_app", true);
            } else {
                PreferencesUtils.getInstance().putPreferences("is_login_app", false);
            }
            AppActivityManager.getAppActivityManager().finishAllActivity();
        }
    }


    private void setTranslucent(Fragment fragment) {
        // Only API 19 exactly sets the translucent flag here. When DFStatusBar allows it, the two
        // tab fragments get dark icons and any other fragment gets light ones.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (DFStatusBar.canModifyStatusBar(fragment.getActivity(), getWindow())) {
                if (fragment == homePage || fragment == centralityPage) {
                    DFStatusBar.setDarkStatusBar(this);
                } else {
                    DFStatusBar.setLightStatusBar(this);
                }
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the translucent flag is cleared so the window draws its own bar
            // background, and SystemBarTintManager tints both bars.
            fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            SystemBarTintManager tintManager = new SystemBarTintManager(fragment.getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(fragment.getActivity().getResources().getColor(R.color.unify_title_color));
            tintManager.setStatusBarDarkMode(false, fragment.getActivity());

            // Every branch below sets the same status bar color #3F51B5; they differ only in icon
            // style and layout flags.
            if (DFStatusBar.canModifyStatusBar(fragment.getActivity(), getWindow())) {
                if (fragment == homePage || fragment == centralityPage) {
                    DFStatusBar.setDarkStatusBar(this);
                    getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
                } else {
                    DFStatusBar.setLightStatusBar(this);
                    getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
                }
            } else {
                if (fragment == null || fragment == homePage || fragment == centralityPage) {
                    // On API 23 and up the light-status-bar flag gives dark icons over that color,
                    // with the layout drawn under the bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                    } else {
                        getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
                    }
                } else {
                    getWindow().setStatusBarColor(Color.parseColor("#3F51B5"));
                }
            }
        }
    }

}
