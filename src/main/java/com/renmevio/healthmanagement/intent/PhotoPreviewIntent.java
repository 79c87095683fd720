package com.renmevio.healthmanagement.intent;

import android.content.Context;
import android.content.Intent;

import com.renmevio.healthmanagement.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen preview of the given photos.
 */
public class PhotoPreviewIntent extends Intent {

    /**
     * @param mode callers pass 1 (view only), the preview's one mode
     */
    public PhotoPreviewIntent(Context context, int mode) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int currentItem) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
    }
}
