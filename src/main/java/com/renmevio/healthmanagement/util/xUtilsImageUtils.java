package com.renmevio.healthmanagement.util;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class xUtilsImageUtils {

    /**
     * Shows a picture, a local file path or a server URL, in the view, cropped to fill it.
     */
    public static void display1(ImageView imageView, String path) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(imageView, path, options);
    }
}
