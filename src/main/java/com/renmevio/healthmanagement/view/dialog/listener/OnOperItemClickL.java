/*
 * Callback receiving the AdapterView, clicked view, position and row id of a clicked item.
 */
package com.renmevio.healthmanagement.view.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int pos, long id);
}
