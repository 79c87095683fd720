/*
 * Builds its content in code: a white vertical column with an optional title, a ListView of the
 * item texts and a cancel row, placed at the bottom of the window at full width. Item taps only go
 * to the OnOperItemClickL set last, with the list position, and do not close the dialog. The
 * cancel row only dismisses it.
 */
package com.renmevio.healthmanagement.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevio.healthmanagement.view.dialog.listener.OnOperItemClickL;

/**
 * Bottom sheet with a title, a list of items and a cancel button; a tapped item goes to the
 * OnOperItemClickL.
 */
public class ActionSheetDialog extends Dialog {

    private final TextView mTitle;
    private OnOperItemClickL mOnOperItemClickL;

    /**
     * @param animateView not used: the sheet always rises from the bottom of the screen
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        // Must come before setContentView below, as Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(pad, pad, pad, pad);
        // Hidden until title() is given non-null text, so a sheet without a title has no empty
        // row.
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);

        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Null items become empty strings, so the array length, and with it each item's
            // position, stays the same as in the caller's array.
            texts[i] = items[i] != null ? items[i] : "";
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored.
                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(list);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the white column visible; without a
            // window these layout settings are skipped.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public ActionSheetDialog title(String title) {
        mTitle.setText(title);
        // title(null) hides the row again; an empty string keeps the row visible with no text.
        mTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        mOnOperItemClickL = listener;
    }
}
