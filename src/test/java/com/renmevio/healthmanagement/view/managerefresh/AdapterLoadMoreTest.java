/*
 * Checks the load-more Adapter. It calls onLoadMore once when the last visible row comes within
 * the threshold of the end, and adds a progress row while loading. It does not call again until
 * the data grows, and it stops after onAddedAll. The RecyclerView is measured and laid out by hand
 * at 300x500 with 100-pixel rows, so five rows fit. scrollToPosition then puts the last visible
 * row exactly where each step needs it.
 */
package com.renmevio.healthmanagement.view.managerefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterLoadMoreTest {

    /**
     * Number of rows getCount reports; setting it to 30 is how the test adds a page.
     */
    private int count = 20;
    private int loads;
    private RecyclerView recyclerView;

    @Test
    public void loadsWhenLastVisibleRowIsWithinThresholdAndNotAgainWhileLoading() {
        Adapter adapter = new Adapter() {
            @Override
            protected int getViewType(int position) {
                return 0;
            }

            @Override
            protected RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            protected void onViewHolderBind(RecyclerView.ViewHolder holder, int position, int viewType) {
            }

            @Override
            protected int getItemSpanSizeForGrid(int position, int viewType, int spanCount) {
                return 1;
            }

            @Override
            protected int getCount() {
                return count;
            }

            @Override
            protected void onLoadMore(Void v) {
                loads++;
            }

            @Override
            protected boolean hasMoreElements(Void v) {
                return true;
            }
        };
        // With threshold 7 and 20 rows (last index 19), a load starts once the last visible
        // position reaches 12, since 19 - 12 = 7.
        adapter.setThreshold(7);
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);

        layout(); // rows 0-4
        assertEquals(0, loads);
        showUpTo(11); // 8 rows below the last visible one
        assertEquals(0, loads);
        showUpTo(12); // 7 rows below
        assertEquals(1, loads);
        // 20 data rows plus one progress row.
        assertEquals(21, adapter.getItemCount()); // progress row
        showUpTo(17);
        // Position 17 is within the threshold, but a load is already under way, so onLoadMore is
        // not called again.
        assertEquals(1, loads); // still loading

        count = 30; // the page arrives
        // Once there are 30 rows, the trigger point moves: 29 - 22 = 7 calls onLoadMore again,
        // while 21 leaves 8 rows and does not.
        adapter.notifyDataSetChanged();
        showUpTo(21);
        assertEquals(1, loads);
        showUpTo(22);
        assertEquals(2, loads);

        // After onAddedAll(30), reaching the last rows calls no more loads, even though
        // hasMoreElements still returns true.
        adapter.onAddedAll(30); // no more rows
        showUpTo(29);
        assertEquals(2, loads);
    }

    private void showUpTo(int lastVisible) {
        recyclerView.scrollToPosition(lastVisible);
        layout();
        // Guards the arithmetic above: each step must really end with that row as the last visible
        // one.
        assertEquals(lastVisible, ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 500);
        // Runs any work the adapter or the RecyclerView posted to the main looper before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
