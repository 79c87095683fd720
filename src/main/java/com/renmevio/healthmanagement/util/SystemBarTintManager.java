/*
 * Adds two tint views, sized from the platform's status-bar and navigation-bar height dimens, to
 * the top and bottom of the decor view. Both stay hidden until enabled, and the setters only
 * change their visibility or colour. Status-bar icon colour is passed on to DFStatusBar. Each
 * construction adds two more views to the decor.
 */
package com.renmevio.healthmanagement.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the areas behind a translucent status bar and navigation bar with plain views laid
 * over the top and bottom of the window's decor view.
 */
public class SystemBarTintManager {
    /**
     * Black at alpha 0x99, so roughly 60% opaque.
     */
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final View statusBarTintView;
    private final View navigationBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = addTintView(activity, decor, "status_bar_height", Gravity.TOP);
        navigationBarTintView = addTintView(activity, decor, "navigation_bar_height", Gravity.BOTTOM);
    }

    private static View addTintView(Activity activity, ViewGroup decor, String heightName, int gravity) {
        View view = new View(activity);
        // Gravity on FrameLayout.LayoutParams places the strip, which relies on the decor view
        // laying out its children as a FrameLayout does.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, systemDimension(activity.getResources(), heightName));
        params.gravity = gravity;
        view.setLayoutParams(params);
        view.setBackgroundColor(DEFAULT_TINT_COLOR);
        view.setVisibility(View.GONE);
        decor.addView(view);
        return view;
    }

    private static int systemDimension(Resources res, String name) {
        // getIdentifier gives 0 for an unknown name, so the height becomes 0 and the strip takes
        // no space.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    /**
     * Dark (true) or light status-bar icons.
     */
    public void setStatusBarDarkMode(boolean darkMode, Activity activity) {
        DFStatusBar.setIconsDark(activity, darkMode);
    }
}
