package com.renmevio.healthmanagement.intent;

import android.content.Context;
import android.content.Intent;

import com.renmevio.healthmanagement.photopicker.PhotoPickerActivity;
import com.renmevio.healthmanagement.photopicker.SelectModel;

/**
 * Opens the photo picker; the result carries the chosen paths under "select_result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel selectModel) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, selectModel);
    }

    /**
     * Whether the grid starts with a cell that takes a photo with the camera app.
     */
    public void setShowCarema(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setMaxTotal(int maxTotal) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, maxTotal);
    }
}
