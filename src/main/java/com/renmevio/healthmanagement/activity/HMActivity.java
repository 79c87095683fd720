/*
 * Base activity that styles the status bar by Android version and finishes itself when an
 * EXIT_APPLICATION or locale-change broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so each subclass instance listens for exactly that span.
 * exitApplication sends the broadcast, which closes every such instance at once. Subclasses can
 * override statusBarColor, optionStatusBar and the empty hook methods. The setContentView
 * overloads record whether the screen is marked offline.
 */
package com.renmevio.healthmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.renmevio.healthmanagement.util.DFStatusBar;
import com.renmevio.healthmanagement.util.DFToolbar;
import com.renmevio.healthmanagement.util.MainUtil;

public abstract class HMActivity extends AppCompatActivity {

    private boolean isOfflineActivity;

    /**
     * 添加广播接收器 !
     */
    private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action) || "EXIT_APPLICATION".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        registerExitReceiver();
    }

    private void registerExitReceiver() {
        // 注册退出及语言切换广播
        IntentFilter filter = new IntentFilter("EXIT_APPLICATION");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mExitReceiver, filter);
    }

    private void setupStatusBar() {
        // Only API 19 exactly takes this path; below 19 the status bar is left untouched.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            optionStatusBar();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // When DFStatusBar can change this window's status bar, the same translucent path as
            // API 19 is used.
            if (DFStatusBar.canModifyStatusBar(this, getWindow())) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                optionStatusBar();
            } else {
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so only there is the
                // bar made fully transparent with dark icons; API 21 and 22 take their color from
                // statusBarColor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                } else {
                    getWindow().setStatusBarColor(this.statusBarColor());
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        }
    }

    protected void toolBar(DFToolbar toolbar) {
    }

    protected int statusBarColor() {
        // Default tint is black at alpha 0x55, 85 of 255 or about one third opaque, so content
        // under the bar stays visible.
        return Color.parseColor("#55000000");
    }

    protected boolean optionStatusBar() {
        return DFStatusBar.setDarkStatusBar(this);
    }

    @Override
    public void startActivity(Intent intent) {
        MainUtil.closeKeyBoardWhenNeed(this);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Calls the same keyboard helper as startActivity before starting for a result.
        MainUtil.closeKeyBoardWhenNeed(this);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish() {
        super.finish();
    }

    //初始化部分

    public void findView() {

    }

    public void bindData() {
    }

    public void setListener() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // Both single-argument forms reset isOfflineActivity to false, so only the two-argument
        // forms can mark a screen offline.
        setContentView(layoutResID, false);
    }

    @Override
    public void setContentView(View view){
        setContentView(view, false);
    }

    public void setContentView(View view, boolean isOfflineActivity) {
        super.setContentView(view);
        this.isOfflineActivity = isOfflineActivity;
    }

    public void setContentView(int layoutResID, boolean isOfflineActivity) {
        super.setContentView(layoutResID);
        this.isOfflineActivity = isOfflineActivity;
    }

    protected void onSwipeOpened() {
    }

    protected boolean isAbleToSwipe() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // A null bundle skips the framework restore. Any exception thrown while restoring view
        // state is swallowed, so the activity still opens.
        if (state != null) {
            try {
                super.onRestoreInstanceState(state);
            } catch (Exception e) {
            }
        }
    }

    public void exitApplication(boolean isNeedLoginOut) {
        // The broadcast reaches every registered receiver for this action, so each open HMActivity
        // finishes itself, the caller included.
        Intent exitIntent = new Intent("EXIT_APPLICATION");
        exitIntent.putExtra("LOGOUT_KEY_NAME", isNeedLoginOut);
        sendBroadcast(exitIntent);
    }

    public void restartApplication() {
        // If SplashActivity is already in the task, CLEAR_TOP closes the activities above it.
        startActivity(new Intent(this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would leak past this
        // activity.
        unregisterReceiver(mExitReceiver);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling. A screen opened from a notification then brings
        // MainActivity forward; REORDER_TO_FRONT reuses a running instance rather than creating
        // another.
        if (getIntent().getBooleanExtra("isNotification", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
}
