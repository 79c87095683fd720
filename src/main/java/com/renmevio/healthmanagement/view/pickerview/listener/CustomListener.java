/*
 * Single callback that hands a View to the implementer for custom setup.
 */
package com.renmevio.healthmanagement.view.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
