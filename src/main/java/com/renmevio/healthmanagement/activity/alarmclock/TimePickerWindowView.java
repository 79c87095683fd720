package com.renmevio.healthmanagement.activity.alarmclock;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 选择服药时间: a bottom popup with a 24-hour time picker for one reminder slot ("1" to "5") of
 * NewAddReminderActivity. 确定 writes "HH:mm" into the slot's TextView and records it under the
 * slot key.
 */
public class TimePickerWindowView extends PopupWindow {
    private Activity activity;

    public TimePickerWindowView(Activity activity, final TextView textView, final String remindtime) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // A slot that already holds a time opens on it.
        String[] old = textView.getText().toString().split(":");
        if (old.length == 2 && old[0].matches("\\d{1,2}") && old[1].matches("\\d{1,2}")) {
            timePicker.setCurrentHour(Integer.valueOf(old[0]));
            timePicker.setCurrentMinute(Integer.valueOf(old[1]));
        }
        TextView ok = new TextView(activity);
        ok.setText("确定");
        ok.setTextSize(16);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(0, 36, 0, 36);
        content.addView(timePicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                textView.setText(time);
                record(remindtime, time);
                dismiss();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(TimePickerWindowView.this.activity, 1f);
            }
        });
    }

    /**
     * Keeps the picked time of a slot for the screen's submit.
     */
    void record(String remindtime, String time) {
        NewAddReminderActivity.getaddtime(remindtime, time);
    }

    /**
     * Shows the popup at the bottom of the window that holds anchor, y pixels up.
     */
    public void showUp2(View anchor, int y) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, y);
    }

    /**
     * Dims (alpha below 1) or restores (1) the activity's window behind the popup.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
