package com.renmevio.healthmanagement.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A white popup across the bottom of an Activity's window, its rows stacked in content. The
 * window behind returns to full brightness when it closes.
 */
public class BottomSheetWindow extends PopupWindow {
    protected final LinearLayout content;

    public BottomSheetWindow(final Activity activity) {
        super(activity);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
            }
        });
    }

    /**
     * A centred text row, added last.
     */
    protected TextView addItem(String label) {
        TextView item = new TextView(content.getContext());
        item.setText(label);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 36, 0, 36);
        content.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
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
