/*
 * Lays out three tappable text views in a row with weights 1:3:1, so the title takes three fifths
 * of the width. Each on...HeaderButtonClick method forwards to its matching listener when one is
 * set and does nothing otherwise. The first goes to the back listener, the second to the title
 * listener and the third to the next listener. The title text stays empty until setTitle() is
 * called.
 */
package com.renmevio.healthmanagement.view.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of the calendar: back arrow, month title, next arrow.
 */
public class HeaderView extends LinearLayout {

    public interface OnBackButtonClickListener {
        void onBackButtonClick(View view);
    }

    public interface OnNextButtonClickListener {
        void onNextButtonClick(View view);
    }

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    private final TextView mTitle;
    private OnBackButtonClickListener mBackListener;
    private OnNextButtonClickListener mNextListener;
    private OnTitleClickListener mTitleListener;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Buttons are built left to right. Only the title is kept in a field, since setTitle()
        // changes its text later.
        TextView back = button("<");
        mTitle = button("");
        TextView next = button(">");
        back.setOnClickListener(new HeaderViewClickListener1(this));
        mTitle.setOnClickListener(new HeaderViewClickListener2(this));
        next.setOnClickListener(new HeaderViewClickListener3(this));
        addView(back, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView button(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 10 dp of padding on each side, converted to pixels with the screen density.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        mBackListener = listener;
    }

    public void setOnNextButtonClickListener(OnNextButtonClickListener listener) {
        mNextListener = listener;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mTitleListener = listener;
    }

    void onFirstHeaderButtonClick(View view) {
        if (mBackListener != null) {
            mBackListener.onBackButtonClick(view);
        }
    }

    void onSecondHeaderButtonClick(View view) {
        // The title listener takes no view, so the tapped view is dropped here.
        if (mTitleListener != null) {
            mTitleListener.onTitleClick();
        }
    }

    void onThirdHeaderButtonClick(View view) {
        if (mNextListener != null) {
            mNextListener.onNextButtonClick(view);
        }
    }
}
