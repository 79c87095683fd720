/*
 * A banner that wraps a ViewPager created in code. setAdapter installs the adapter, moves to a
 * middle page that matches real page 0 when the adapter has more pages than real items, and
 * schedules mNextPage. That runnable advances one page and schedules itself again while there are
 * at least two real pages. A touch pauses the timer from down to up or cancel. Taps reach the
 * listener through a GestureDetector as the pager position modulo the real count. Detaching
 * cancels the pending turn.
 */
package com.renmevio.healthmanagement.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renmevio.healthmanagement.view.banner.adapter.LoopPagerAdapter;

/**
 * Banner: a ViewPager that turns to the next page every few seconds, with taps reported by real
 * page index. With a LoopPagerAdapter it starts in the middle of the loop, so it can be swiped both
 * ways.
 */
public class RollPagerView extends RelativeLayout {

    private final ViewPager mViewPager;
    private final GestureDetector mTapDetector;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Delay between page turns, in milliseconds.
     */
    private static final int DELAY = 3000;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Taking the position modulo the adapter count sends the last adapter page back to
                // page 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Gives the created pager an id, which view state saving keys on.
        mViewPager.setId(generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnItemClickListener != null && mViewPager.getAdapter() != null) {
                    mOnItemClickListener.onItemClick(realPosition(mViewPager.getCurrentItem()));
                }
                // Returning false leaves the event unconsumed; the detector only watches, and the
                // pager still gets every event through super.dispatchTouchEvent.
                return false;
            }
        });
    }

    private int realCount() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    private int realPosition(int position) {
        int count = realCount();
        // Example: with 3 real pages, pager position 301 gives 301 % 3 = 2.
        return count == 0 ? 0 : position % count;
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        int count = realCount();
        if (count > 0 && adapter.getCount() > count) {
            // Example: a loop adapter with 1000 pages and 3 real items gives middle 500 and start
            // 500 - 2 = 498. Since 498 % 3 = 0, the banner opens on real page 0 with hundreds of
            // pages on either side. The jump is not animated.
            int middle = adapter.getCount() / 2;
            mViewPager.setCurrentItem(middle - middle % count, false);
        }
        schedule();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void schedule() {
        // Removing first keeps at most one turn pending, whichever path calls schedule.
        removeCallbacks(mNextPage);
        if (realCount() > 1) {
            postDelayed(mNextPage, DELAY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children can consume it.
        mTapDetector.onTouchEvent(ev);
        // No turning while a finger is on the banner.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mNextPage);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn so that no turn stays queued once the view leaves the window.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
