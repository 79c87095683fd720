/*
 * Tracks one of three states. While IDLE, a vertical drag beyond the touch slop is intercepted
 * only when the child cannot scroll further that way, and onTouchEvent then moves the child by
 * half the finger travel. If released past the trigger, the child is held at spinner height, the
 * spinner is shown and the listener is called. Touches then pass through until finishRefresh() or
 * finishLoadMore() resets the state.
 */
package com.renmevio.healthmanagement.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child (a ListView). Pulled down at its top it calls refresh(), pulled up at
 * its end it calls loadMore(); a spinner shows until finishRefresh() / finishLoadMore().
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final int mTouchSlop;
    /**
     * Release distance in pixels, compared with the halved offset: at density 2 it is 120 px,
     * reached after a 240 px drag.
     */
    private final int mTrigger;
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private View mContent;
    private BaseRefreshListener mListener;
    private int mState = IDLE;
    private float mDownY;
    private float mOffset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        mHeader.setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mFooter = new ProgressBar(context);
        mFooter.setVisibility(GONE);
        mFooter.setLayoutParams(new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mContent is set only here, so a layout built in code without inflation has no content
        // and handles no pulls. Header and footer are added after the child so they draw above it.
        mContent = getChildAt(0);
        addView(mHeader);
        addView(mFooter);
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ignored unless a refresh is running, so it cannot end a load-more.
     */
    public void finishRefresh() {
        if (mState == REFRESHING) {
            reset();
        }
    }

    public void finishLoadMore() {
        if (mState == LOADING) {
            reset();
        }
    }

    private void reset() {
        mState = IDLE;
        mOffset = 0;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        if (mContent != null) {
            mContent.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted while a refresh or load is pending.
        if (mContent == null || mState != IDLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // canScrollVertically(-1) being false means the child is at its top, so a downward
                // drag is a pull to refresh; the opposite test covers the end of the list.
                return (dy > mTouchSlop && !mContent.canScrollVertically(-1))
                        || (dy < -mTouchSlop && !mContent.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContent == null || mState != IDLE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming DOWN keeps the following MOVE and UP events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Halving the travel adds resistance: a 100 px drag moves the content 50 px.
                mOffset = (ev.getY() - mDownY) / 2;
                mContent.setTranslationY(mOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no listener, even a long pull falls through to reset() and springs back.
                if (mOffset >= mTrigger && mListener != null) {
                    mState = REFRESHING;
                    mHeader.setVisibility(VISIBLE);
                    mContent.setTranslationY(mHeader.getLayoutParams().height);
                    mListener.refresh();
                } else if (mOffset <= -mTrigger && mListener != null) {
                    mState = LOADING;
                    mFooter.setVisibility(VISIBLE);
                    mContent.setTranslationY(-mFooter.getLayoutParams().height);
                    mListener.loadMore();
                } else {
                    reset();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
