package com.renmevio.healthmanagement.view.dropdownMenu.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs; a tab opens its panel below the row, a second tap or closeMenu() closes it.
 * The panels are attached (hidden) as soon as they are set, so their views can be looked up.
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout mTabBar;
    private final FrameLayout mContainer;
    private final FrameLayout mPanels;
    private final List<TextView> mTabs = new ArrayList<>();
    /** Index of the open tab, or -1. */
    private int mCurrent = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabBar = new LinearLayout(context);
        addView(mTabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPanels = new FrameLayout(context);
        mPanels.setVisibility(GONE);
    }

    /**
     * One tab per text, each opening the panel at the same index; contentView (may be null) shows
     * under the panels.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        mTabBar.removeAllViews();
        mTabs.clear();
        mContainer.removeAllViews();
        mPanels.removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i) + " ▾");
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrent == index) {
                        closeMenu();
                    } else {
                        open(index);
                    }
                }
            });
            mTabs.add(tab);
            mTabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (View panel : popupViews) {
            panel.setVisibility(GONE);
            mPanels.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        if (contentView != null) {
            mContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mContainer.addView(mPanels, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mCurrent = -1;
    }

    private void open(int index) {
        for (int i = 0; i < mPanels.getChildCount(); i++) {
            mPanels.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        mPanels.setVisibility(VISIBLE);
        mCurrent = index;
    }

    /**
     * Sets the text of the open tab (of the first tab when none is open).
     */
    public void setTabText(String text) {
        if (!mTabs.isEmpty()) {
            mTabs.get(mCurrent >= 0 ? mCurrent : 0).setText(text + " ▾");
        }
    }

    public void closeMenu() {
        mPanels.setVisibility(GONE);
        mCurrent = -1;
    }

    public boolean isShowing() {
        return mCurrent != -1;
    }
}
