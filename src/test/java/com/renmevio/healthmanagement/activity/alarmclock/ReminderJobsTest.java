/*
 * Robolectric tests of medication reminders: adding, listing, editing, switching on and off,
 * deleting, re-arming when the main screen opens, and the notification shown when an alarm fires.
 * Rows are seeded straight into the clock table with insert() and read back with row(long). Alarms
 * are read from the AlarmManager shadow, filtered to the reminder action, and keyed as id/week by
 * alarmKeys(). In the expectations, a row's alarm ids are its row id times ten plus the slot index
 * (row 1 at 08:00 and 20:00 gives 10 and 11), and week is 0 for daily or 1–7 for chosen days. The
 * static db is opened in setUp and closed in tearDown, so the helpers that use it work only
 * between the two.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.iflytek.cloud.SpeechRecognizer;
import com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.MainActivity;
import com.renmevio.healthmanagement.activity.activity.ScanQrcodeActivity;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static com.renmevio.healthmanagement.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The medication-reminder jobs, each driven from its screen after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * Computed once when the class loads; used as the start date for end dates (cloceday) and
     * getDateStr offsets.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static SQLiteDatabase db;
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000091", "abc123");

    @Before
    public void setUp() {
        // Opens healthmanagement.db, version 1, through the app's SQLHelper; the tests expect the
        // screens to see the rows written here.
        db = new SQLHelper(RuntimeEnvironment.getApplication(), "healthmanagement.db", null, 1).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void addTakesTheDrugByVoiceTimesAndDaysThenStoresTheRowAndArmsItsAlarms() {
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        // The add screen is started for a result; its intent is kept so the result can be fed back
        // to the list by hand at the end.
        list.findViewById(R.id.head_collection).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        NewAddReminderActivity add = Robolectric.buildActivity(NewAddReminderActivity.class, open.intent).setup().get();

        // The add screen's scan button must start the scanner with type complex.
        add.findViewById(R.id.scan_code_img).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(ScanQrcodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("complex", scan.getStringExtra("type"));

        // Voice text fills the search box; the first result row, expected to be 阿莫西林胶囊, becomes
        // the reminder's name.
        SpeechRecognizer.hear("阿莫西林");
        add.findViewById(R.id.voice).performClick();
        final ListView results = add.findViewById(R.id.addreminder_resultlist);
        TestSupport.waitFor(() -> results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        assertEquals("阿莫西林胶囊", text(add, R.id.addreminder_name));

        // With no course length entered, submit is refused before any other check shown here.
        add.findViewById(R.id.addreminder_ok).performClick();
        assertEquals("疗程不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.addreminder_liaocheng)).setText("7");
        // Count item 1 gives two daily slots. The second slot is set to 20:30, and the first keeps
        // 08:00, as the stored time shows.
        add.findViewById(R.id.addreminder_cishu).performClick();
        pickItem(1);
        pickTime(add, R.id.addreminder_tv_secondtime, 20, 30);
        // The repeat control is found as the sibling right after the fifth time slot in their
        // shared parent.
        ViewGroup slots = (ViewGroup) add.findViewById(R.id.addreminder_fifthtime).getParent();
        View repeat = slots.getChildAt(slots.indexOfChild(add.findViewById(R.id.addreminder_fifthtime)) + 1);
        repeat.performClick();
        ShadowActivity.IntentForResult days = shadowOf(add).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(AddDayActivity.class, days.intent).setup().get();
        ListView dayList = picker.findViewById(R.id.adddayactivity_listview);
        // Rows 1, 3, 4, 5 and 6 of the day list are tapped and confirmed. The picker's result is
        // handed to the add screen with receiveResult, after which the label is expected to list
        // only 星期一 and 星期三.
        for (int day : new int[]{1, 3, 4, 5, 6}) {
            dayList.getAdapter().getView(day, null, dayList).performClick();
        }
        picker.findViewById(R.id.adddayactivity_ok).performClick();
        shadowOf(add).receiveResult(days.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("重复：星期一、星期三", ((TextView) repeat).getText().toString());

        // The dose is still empty, so submit is refused and the screen stays open.
        add.findViewById(R.id.addreminder_ok).performClick();
        assertEquals("剂量不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(R.id.addreminder_jiliang)).setText("2");
        add.findViewById(R.id.addreminder_jiliangdanwei).performClick();
        pickItem(1);
        add.findViewById(R.id.addreminder_ok).performClick();

        assertTrue(add.isFinishing());
        // Stored values: the two times comma-joined, the days joined, open 1, end date today plus
        // the 7-day course, count 2, dose 2 and unit 粒. Two slots on two days give four alarms: 10
        // and 11 for weeks 1 and 3.
        assertEquals(Arrays.asList("阿莫西林胶囊", "08:00,20:30", "星期一、星期三", "1",
                NewAddReminderActivity.getDateStr(TODAY, 7), "7", "2", "2", "粒"), row(1));
        assertEquals("[10/1, 10/3, 11/1, 11/3]", alarmKeys().toString());
        // The list's row reads the name, the times space-separated with a trailing space, and the
        // daily count with the dose.
        shadowOf(list).receiveResult(open.intent, shadowOf(add).getResultCode(), null);
        assertEquals("阿莫西林胶囊|08:00 20:30 |每日2次，每次2粒", rowText(list, 0));
    }

    @Test
    public void listShowsEveryRowAndReloadsOnResume() {
        insert("维生素C片", "08:00,12:00", "每天", "1", TODAY);
        ActivityController<MedicationReminderActivity> screen = Robolectric.buildActivity(MedicationReminderActivity.class).setup();
        MedicationReminderActivity list = screen.get();
        // One seeded row is listed, and the no-record text is hidden.
        assertEquals(1, listView(list).getAdapter().getCount());
        assertEquals("维生素C片|08:00 12:00 |每日2次，每次1粒", rowText(list, 0));
        assertEquals(View.GONE, list.findViewById(R.id.no_record_tv).getVisibility());

        // A row with open 0 is still listed. pause then resume alone is enough to pick up a row
        // inserted after creation.
        insert("布洛芬缓释胶囊", "21:00", "永不", "0", TODAY);
        screen.pause().resume();
        assertEquals(2, listView(list).getAdapter().getCount());
        assertEquals("布洛芬缓释胶囊|21:00 |每日1次，每次1粒", rowText(list, 1));
    }

    @Test
    public void editPrefillsTheFormAndUpdatesTheRowAndItsAlarms() {
        insert("维生素C片", "08:00,20:00", "星期一", "1", TODAY);
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        // Row 1 on 星期一 with two slots arms 10/1 and 11/1 when the list opens.
        assertEquals("[10/1, 11/1]", alarmKeys().toString());
        row(list, 0).findViewById(R.id.time_edit).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        NewAlterReminderActivity edit = Robolectric.buildActivity(NewAlterReminderActivity.class, open.intent).setup().get();
        // The edit form is prefilled from the row: course 5 and dose 1 粒 from insert(), and count
        // 2 from the two times.
        assertEquals("维生素C片|5|2|08:00|20:00|1|粒", text(edit, R.id.addreminder_name) + "|"
                + text(edit, R.id.addreminder_liaocheng) + "|" + text(edit, R.id.addreminder_cishu) + "|"
                + text(edit, R.id.addreminder_tv_firsttime) + "|" + text(edit, R.id.addreminder_tv_secondtime) + "|"
                + text(edit, R.id.addreminder_jiliang) + "|" + text(edit, R.id.addreminder_jiliangdanwei));

        // Count item 0 leaves one slot, which is set to 09:15; the course becomes 3 days.
        edit.findViewById(R.id.addreminder_cishu).performClick();
        pickItem(0);
        pickTime(edit, R.id.addreminder_tv_firsttime, 9, 15);
        ((TextView) edit.findViewById(R.id.addreminder_liaocheng)).setText("3");
        ((TextView) edit.findViewById(R.id.addreminder_jiliang)).setText("");
        edit.findViewById(R.id.addreminder_ok).performClick();
        assertEquals("剂量不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((TextView) edit.findViewById(R.id.addreminder_jiliang)).setText("1");
        edit.findViewById(R.id.addreminder_ok).performClick();

        assertTrue(edit.isFinishing());
        // The row is updated in place with end date today plus 3 and count 1; its alarms shrink to
        // the single 10/0.
        assertEquals(Arrays.asList("维生素C片", "09:15", "每天", "1", NewAddReminderActivity.getDateStr(TODAY, 3),
                "3", "1", "1", "粒"), row(1));
        // The list is given RESULT_CANCELED and still shows the edited values.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals("维生素C片|09:15 |每日1次，每次1粒", rowText(list, 0));
        assertEquals("[10/0]", alarmKeys().toString());
    }

    @Test
    public void switchSetsOrCancelsTheRowsAlarmsAndExpiryOrColseclockSwitchesItOff() {
        // The second row ended yesterday, and an alarm is armed for it by hand beforehand. After
        // the list is built, its switch shows off, and only the live row's 10/0 and 11/0 remain.
        long on = insert("维生素C片", "08:00,20:00", "每天", "1", TODAY);
        long expired = insert("布洛芬缓释胶囊", "21:00", "每天", "1", NewAddReminderActivity.getDateStr(TODAY, -1));
        Context app = RuntimeEnvironment.getApplication();
        AlarmManagerUtil.setAlarm(app, 1, 21, 0, 20, 0, "布洛芬缓释胶囊", 2); // armed before its end date
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        assertFalse(toggle(list, 1).isChecked());
        assertEquals("[10/0, 11/0]", alarmKeys().toString());

        // Switching off writes open 0, cancels both alarms and toasts; switching on writes 1 back
        // and re-arms them.
        toggle(list, 0).performClick();
        assertEquals("0", row(on).get(3));
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", alarmKeys().toString());
        toggle(list, 0).performClick();
        assertEquals("1", row(on).get(3));
        assertEquals("闹钟设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[10/0, 11/0]", alarmKeys().toString());

        // A colseclock broadcast with the row id switches the row off as the toggle does. idle()
        // runs the main looper so the broadcast is delivered before the checks.
        list.sendBroadcast(new Intent("colseclock").putExtra("id", (int) on));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", row(on).get(3));
        assertFalse(toggle(list, 0).isChecked());
        assertEquals("[]", alarmKeys().toString());
        // Showing the expired row's switch as off leaves its stored open flag at 1.
        assertEquals("1", row(expired).get(3));
    }

    @Test
    public void deleteRemovesTheRowAndCancelsItsAlarms() {
        long id = insert("维生素C片", "08:00,20:00", "周末", "1", TODAY);
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        // 周末 arms weeks 6 and 7 for each of the two slots.
        assertEquals("[10/6, 10/7, 11/6, 11/7]", alarmKeys().toString());
        // Delete removes the row, cancels its four alarms, empties the list and shows the
        // no-record text.
        row(list, 0).findViewById(R.id.time_delete).performClick();
        assertTrue(row(id).isEmpty());
        assertEquals("[]", alarmKeys().toString());
        assertEquals(0, listView(list).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_record_tv).getVisibility());
    }

    @Test
    public void mainReArmsTheRowsStillOnAndAFiredAlarmShowsItsTip() {
        // Rows 1 to 5. Row 4 is off and row 5 ended yesterday, so neither is expected to get an
        // alarm; 永不 (row 2) is armed with week 0, like 每天.
        insert("维生素C片", "07:30", "每天", "1", TODAY);
        insert("布洛芬缓释胶囊", "21:45", "永不", "1", TODAY);
        insert("阿莫西林胶囊", "10:00", "周末", "1", TODAY);
        insert("板蓝根颗粒", "12:00", "每天", "0", TODAY);
        insert("维生素B1片", "12:00", "每天", "1", NewAddReminderActivity.getDateStr(TODAY, -1));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[10/0, 20/0, 30/6, 30/7]", alarmKeys().toString());

        // Expected notification text: the time and name, then course days, daily count and dose,
        // each set apart by blank lines and tab indents.
        String tip = "07:30\t\t维生素C片\n\n\t\t\t\t\t\t\t\t疗程5天\n\n\t\t\t\t\t\t\t\t每天1次\n\n\t\t\t\t\t\t\t\t每次1粒";
        // Firing alarms 10 and 20 and idling the looper must post two notifications. Afterwards
        // 20/0 (永不) is gone, while 10/0 and the weekend pair stay armed.
        shadowOf(alarmManager()).fireAlarm(alarm(10));
        shadowOf(alarmManager()).fireAlarm(alarm(20));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertEquals(2, shown.size());
        assertTrue(shown.contains(tip));
        assertEquals("[10/0, 30/6, 30/7]", alarmKeys().toString());
    }

    @Test
    public void aNameTypedQuicklyListsOnlyTheDrugsOfTheLastText() {
        insert("维生素C片", "08:00", "每天", "1", TODAY);
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        // The edit screen, then the add screen, each must drop the reply to 阿 and list only the
        // drug found for 阿莫.
        row(list, 0).findViewById(R.id.time_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("[阿莫西林胶囊]", searchQuickly(Robolectric.buildActivity(NewAlterReminderActivity.class, edit).setup().get()));
        assertEquals("[阿莫西林胶囊]", searchQuickly(Robolectric.buildActivity(NewAddReminderActivity.class).setup().get()));
    }

    // --- helpers ---

    /** Types 阿 and then 阿莫 before a reply is back; gives the names listed once both replies are in. */
    static String searchQuickly(Activity a) {
        ((TextView) a.findViewById(R.id.filter_edit)).setText("阿");
        ((TextView) a.findViewById(R.id.filter_edit)).setText("阿莫");
        // Leaves time for both replies to arrive, in whatever order, before the list is read.
        TestSupport.settle(1000);
        ListView results = a.findViewById(R.id.addreminder_resultlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView and its name view read.
            names.add(text(results.getAdapter().getView(i, null, results), R.id.historicalrecord_item_name));
        }
        return names.toString();
    }

    static long insert(String name, String time, String day, String open, String cloceday) {
        // Course 5 and dose 1 粒 are fixed. The count is derived from the comma-separated times,
        // e.g. "08:00,20:00" gives 2. The return is the new row id, or -1 if the insert fails.
        ContentValues row = new ContentValues();
        row.put("cloceday", cloceday);
        row.put("time", time);
        row.put("day", day);
        row.put("open", open);
        row.put("name", name);
        row.put("liaocheng", "5");
        row.put("cishu", String.valueOf(time.split(",").length));
        row.put("jiliang", "1");
        row.put("jiliangdanwei", "粒");
        return db.insert("clock", null, row);
    }

    /** name, time, day, open, cloceday, liaocheng, cishu, jiliang, jiliangdanwei of the row; empty when gone. */
    static List<String> row(long id) {
        List<String> values = new ArrayList<>();
        Cursor c = db.rawQuery("select name, time, day, open, cloceday, liaocheng, cishu, jiliang, jiliangdanwei"
                + " from clock where _id=?", new String[]{String.valueOf(id)});
        // moveToFirst is called on every pass and stays on the single matching row; with no match
        // it is false at once, so the list stays empty.
        for (int i = 0; c.moveToFirst() && i < 9; i++) {
            values.add(c.getString(i));
        }
        c.close();
        return values;
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The reminder alarms armed (other parts of the app arm their own). */
    static List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // The saved intent's action separates reminder alarms from those other parts of the
            // app schedule.
            if ("com.loonggg.clock".equals(saved(alarm).getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    static ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : alarms()) {
            // The -1 default never equals a reminder id; null is returned when no reminder alarm
            // has the id.
            if (saved(alarm).getIntExtra("id", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    static Intent saved(ScheduledAlarm alarm) {
        // The intent the PendingIntent was made from, read through its shadow.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** "id/week" of each armed alarm, sorted. */
    static TreeSet<String> alarmKeys() {
        // A TreeSet sorts the keys as strings and drops duplicates, so 10/1 comes before 10/3 and
        // 11/1, and an id/week pair armed twice appears once.
        TreeSet<String> keys = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms()) {
            keys.add(saved(alarm).getIntExtra("id", -1) + "/" + saved(alarm).getIntExtra("week", -1));
        }
        return keys;
    }

    static ListView listView(Activity list) {
        return list.findViewById(R.id.medication_reminder_listview);
    }

    static View row(Activity list, int i) {
        // A fresh view from the adapter, not the one on screen; clicks on it reach the listeners
        // that getView attaches.
        return listView(list).getAdapter().getView(i, null, listView(list));
    }

    static ToggleButton toggle(Activity list, int i) {
        return row(list, i).findViewById(R.id.time_toggleButton);
    }

    static String rowText(Activity list, int i) {
        View row = row(list, i);
        return text(row, R.id.time) + "|" + text(row, R.id.time_type) + "|" + text(row, R.id.time_remark);
    }

    /** Taps an item of the newest list dialog (次数). */
    static void pickItem(int which) {
        // Taps by position, with the item id equal to the position, then dismisses the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, which, which);
        dialog.dismiss();
    }

    /** Taps a time slot, sets the popup's picker and confirms. */
    static void pickTime(Activity a, int slot, int hour, int minute) {
        // The popup's content is expected to hold a TimePicker at child 0 and the confirm control
        // at child 1; setHour and setMinute need API 23 or later.
        a.findViewById(slot).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ((TimePicker) content.getChildAt(0)).setHour(hour);
        ((TimePicker) content.getChildAt(0)).setMinute(minute);
        content.getChildAt(1).performClick();
    }
}
