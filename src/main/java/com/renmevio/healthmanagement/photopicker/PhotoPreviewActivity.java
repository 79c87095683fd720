/*
 * Shows the paths from the intent in a ViewPagerFixed backed by PhotoPagerAdapter, with a counter
 * at the top that the page-change listener keeps at "position+1/total". The start page is clamped
 * into range, and the counter is set once directly, because selecting the initial page may not
 * fire the listener.
 */
package com.renmevio.healthmanagement.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.photopicker.widget.ViewPagerFixed;

import java.util.ArrayList;

/**
 * Pages through the given photos full screen, from the given one, with a "n/total" counter.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        // A missing extra gives an empty pager and an empty counter.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        final int total = paths.size();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPagerFixed pager = new ViewPagerFixed(this);
        // A view id lets the pager save and restore its current page with the activity's view
        // state.
        pager.setId(View.generateViewId());
        pager.setAdapter(new PhotoPagerAdapter(this, paths));
        root.addView(pager);
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        counter.setPadding(pad, pad, pad, pad);
        root.addView(counter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + total);
            }
        });
        setContentView(root);

        // Clamps the requested page: with 5 photos, 7 becomes 4 (shown as "5/5") and -1 becomes 0.
        // With no photos, min gives -1 and max raises it to 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0), total - 1));
        pager.setCurrentItem(current, false);
        counter.setText(total == 0 ? "" : (current + 1) + "/" + total);
    }
}
