/*
 * Builds the guide screen in code: a full-screen welcome image with a "立即体验" button pinned near
 * the bottom. The screen registers with AppActivityManager on create and leaves it on destroy, so
 * finishAllActivity also closes it. The button only finishes this activity with a fade, returning
 * to the screen beneath.
 */
package com.renmevio.healthmanagement.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

/**
 * 引导页: shown once, on the first start, over the login screen (LoginActivity opens it). Its
 * button closes it, which leaves the user on the login screen.
 */
public class GuideActivity2 extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(android.R.color.transparent));
        AppActivityManager.getAppActivityManager().addActivity(this);

        FrameLayout root = new FrameLayout(this);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The bitmap is requested at the display's width and height; CENTER_CROP then fills the
        // whole frame, cropping edges whose aspect ratio differs.
        image.setImageBitmap(MainUtil.scaleBitmap(getResources(), R.mipmap.welcome_hm,
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView enter = new TextView(this);
        enter.setText("立即体验");
        enter.setTextSize(18);
        enter.setPadding(60, 30, 60, 30);
        enter.setTextColor(getResources().getColor(android.R.color.white));
        enter.setBackgroundColor(getResources().getColor(R.color.unify_title_color));
        // BOTTOM | CENTER_HORIZONTAL with bottomMargin 120 centres the button 120 px above the
        // bottom edge; the margin and the 60/30 padding are raw pixels, not dp.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = 120;
        root.addView(enter, lp);
        setContentView(root);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so this exit uses the fade pair instead of the default
                // transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By now the screen is destroyed, so this only drops it from the stack.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
