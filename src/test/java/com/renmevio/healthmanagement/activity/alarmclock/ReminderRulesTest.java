/*
 * Checks, with Robolectric, the rules the reminder screens rely on: how parseRepeat turns a
 * weekday mask into text, how getDateStr does date arithmetic, and how stored or newly added
 * reminders become scheduled alarms. Reminders are either written straight into the clock table
 * and armed by showing them in MedicationReminderActivity's list, or entered through
 * NewAddReminderActivity's form. The scheduled alarms are then read back through
 * ReminderJobsTest's helpers and checked for id, weekday, flag, trigger time and tip text.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TreeMap;

import static com.renmevio.healthmanagement.activity.alarmclock.MedicationReminderActivity.parseRepeat;
import static com.renmevio.healthmanagement.activity.alarmclock.NewAddReminderActivity.getDateStr;
import static com.renmevio.healthmanagement.activity.alarmclock.ReminderJobsTest.alarmKeys;
import static com.renmevio.healthmanagement.activity.alarmclock.ReminderJobsTest.alarms;
import static com.renmevio.healthmanagement.activity.alarmclock.ReminderJobsTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the reminder jobs rest on: repeat days, alarm ids, end date, next alarm time. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    @Test
    public void parseRepeatListsTheWeekdaysOfAMask() {
        // Bit i of the mask stands for weekday i+1, and a zero mask gives all seven days; a second
        // argument of 1 gives digits and 0 gives day names.
        assertEquals("1,2,3,4,5,6,7", parseRepeat(0, 1));
        assertEquals("周一,周二,周三,周四,周五,周六,周日", parseRepeat(0, 0));
        // 96 = 32 + 64 sets bits 5 and 6, so days 6 and 7. Below, 69 = 1 + 4 + 64 gives Monday,
        // Wednesday and Sunday, and 10 = 2 + 8 gives days 2 and 4.
        assertEquals("6,7", parseRepeat(96, 1));
        assertEquals("周一,周三,周日", parseRepeat(69, 0));
        assertEquals("2,4", parseRepeat(10, 1));
    }

    @Test
    public void getDateStrAddsTheCourseDays() {
        // The cases cross a month end, a year end and a leap day, and one uses a negative count.
        assertEquals("2026-12-23", getDateStr("2026-12-16", 7));
        assertEquals("2027-01-02", getDateStr("2026-12-30", 3));
        assertEquals("2028-02-29", getDateStr("2028-02-27", 2));
        assertEquals("2026-02-28", getDateStr("2026-03-01", -1));
    }

    /** Stored day names → mask → mode and weekdays; ids are row id + slot; each alarm at its next time. */
    @Test
    public void storedDayNamesGiveTheModeWeekdaysIdsAndNextTimes() {
        // Rows go straight into the app's database before the list screen opens, so the screen
        // reads them on setup.
        SQLiteDatabase db = new SQLHelper(RuntimeEnvironment.getApplication(), "healthmanagement.db", null, 1).getWritableDatabase();
        // Row 12 has three times, giving alarm ids 120 to 122. Each other row has one time, so its
        // alarm id is the row id times ten.
        insert(db, 12, "永不", "06:10,13:20,22:30");
        insert(db, 3, "每天", "00:00");
        insert(db, 4, "周末", "23:59");
        insert(db, 5, "星期一、星期三、星期日", "12:00");
        db.close();
        MedicationReminderActivity list = Robolectric.buildActivity(MedicationReminderActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            ReminderJobsTest.row(list, i); // each row arms its alarms as the list shows it
        }

        // Each key is the alarm id and the weekday, with the weekday 0 unless the reminder repeats
        // on chosen days. 周末 arms days 6 and 7 under id 40, and row 5's three day names arm 1, 3
        // and 7 under id 50.
        assertEquals("[120/0, 121/0, 122/0, 30/0, 40/6, 40/7, 50/1, 50/3, 50/7]", alarmKeys().toString());
        long now = System.currentTimeMillis();
        for (ScheduledAlarm alarm : alarms()) {
            Intent in = saved(alarm);
            int id = in.getIntExtra("id", 0);
            int flag = in.getIntExtra("flag", -1);
            // Flag 0 is one-off (永不), 1 is daily (每天) and 2 is weekly on chosen days. Ids from 120
            // up are row 12, 30 is row 3, and 40 and 50 are the weekday rows.
            assertEquals(id >= 120 ? 0 : id == 30 ? 1 : 2, flag);
            // For row 12 the last digit picks the time slot, e.g. id 121 gives 13:20.
            String time = id >= 120 ? "06:10,13:20,22:30".split(",")[id - 120] : id == 30 ? "00:00" : id == 40 ? "23:59" : "12:00";
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(time, String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            assertEquals(0, at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
            // The next time lies at most a minute in the past and at most one day ahead, or seven
            // days ahead for weekly alarms.
            assertTrue(alarm.triggerAtTime > now - 60000);
            assertTrue(alarm.triggerAtTime <= now + (flag == 2 ? 7 : 1) * 86400000L);
            if (flag == 2) {
                // The week extra runs from 1 for Monday to 7 for Sunday, while Calendar counts
                // Sunday as 1. So week 7 maps to 7 % 7 + 1 = 1 and week 1 maps to 2.
                assertEquals(in.getIntExtra("week", 0) % 7 + 1, at.get(Calendar.DAY_OF_WEEK));
            }
            // The tip starts with the time, two tabs and the stored name, which is 药 plus the row
            // id.
            assertTrue(in.getStringExtra("tips").startsWith(time + "\t\t药"));
        }
    }

    /** Days picked on the add screen → the stored name and the alarms' mode and weekdays. */
    @Test
    public void daysPickedOnTheAddScreenGiveTheStoredNameAndTheAlarms() {
        // Alarms from earlier calls stay scheduled, so each expected list keeps the previous
        // reminders' keys; the new reminder's ids are its row id times ten.
        assertEquals("永不 [10/0] 0", add());
        assertEquals("每天 [10/0, 20/0] 1", add("0", "1", "2", "3", "4", "5", "6"));
        assertEquals("周末 [10/0, 20/0, 30/6, 30/7] 2", add("5", "6"));
        assertEquals("星期一、星期三、星期日 [10/0, 20/0, 30/6, 30/7, 40/1, 40/3, 40/7] 2", add("0", "2", "6"));
    }

    private static void insert(SQLiteDatabase db, int id, String day, String time) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        // The end date is 3650 days after the base date, so the course end lies far ahead of the
        // days the test runs on.
        row.put("cloceday", getDateStr("2026-12-16", 3650));
        row.put("time", time);
        row.put("day", day);
        row.put("open", "1");
        row.put("name", "药" + id);
        db.insert("clock", null, row);
    }

    /** Adds a reminder with these days picked; gives its stored day, the armed alarms and its alarms' flag. */
    private static String add(String... days) {
        NewAddReminderActivity add = Robolectric.buildActivity(NewAddReminderActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.addreminder_name)).setText("维生素C片");
        ((TextView) add.findViewById(R.id.addreminder_liaocheng)).setText("5");
        ((TextView) add.findViewById(R.id.addreminder_jiliang)).setText("1");
        // Keys are the positions 0 to 6 picked on the day screen, each paired with its 星期 name and
        // kept in key order by the TreeMap.
        TreeMap<String, String> picked = new TreeMap<>();
        for (String day : days) {
            picked.put(day, "星期" + "一二三四五六日".charAt(Integer.parseInt(day)));
        }
        AddDayActivity.SerializableMap map = new AddDayActivity.SerializableMap();
        map.setMap(picked);
        Bundle bundle = new Bundle();
        bundle.putSerializable("clickmap", map);
        // The view right after the fifth time slot in the same parent opens the day picker. The
        // picked map is then handed back to the form with result code 1, as if that screen had
        // answered.
        ViewGroup slots = (ViewGroup) add.findViewById(R.id.addreminder_fifthtime).getParent();
        slots.getChildAt(slots.indexOfChild(add.findViewById(R.id.addreminder_fifthtime)) + 1).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 1, new Intent().putExtras(bundle));
        add.findViewById(R.id.addreminder_ok).performClick();

        SQLiteDatabase db = new SQLHelper(add, "healthmanagement.db", null, 1).getReadableDatabase();
        // The highest _id is the reminder just saved.
        Cursor c = db.rawQuery("select day, _id from clock order by _id desc", null);
        c.moveToFirst();
        String day = c.getString(0);
        int id = c.getInt(1);
        c.close();
        db.close();
        int flag = -1;
        for (ScheduledAlarm alarm : alarms()) {
            // Only the first slot's alarm, at id * 10, supplies the flag; the flag stays -1 if no
            // such alarm was armed.
            if (saved(alarm).getIntExtra("id", 0) == id * 10) {
                flag = saved(alarm).getIntExtra("flag", -1);
            }
        }
        return day + " " + alarmKeys() + " " + flag;
    }
}
