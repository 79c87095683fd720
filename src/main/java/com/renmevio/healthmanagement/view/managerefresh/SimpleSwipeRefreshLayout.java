/*
 * Adds nothing to the platform SwipeRefreshLayout; the two-argument constructor is the one layout
 * inflation calls, and the one-argument one is for creating it in code.
 */
package com.renmevio.healthmanagement.view.managerefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container around a {@link SimpleRecyclerView}.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    public SimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
