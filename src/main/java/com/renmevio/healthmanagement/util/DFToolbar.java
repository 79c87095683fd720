package com.renmevio.healthmanagement.util;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The app's title bar; HMActivity.toolBar(DFToolbar) is the hook where a screen sets it up.
 */
public class DFToolbar extends Toolbar {

    public DFToolbar(Context context) {
        super(context);
    }

    public DFToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
