/*
 * Decodes the picture behind a Uri into a Bitmap through the content resolver and closes the
 * stream on every path.
 */
package com.renmevio.healthmanagement.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class MainActivityUtils {

    /**
     * Loads the picture behind the uri (file:// or content://); null when it cannot be read.
     */
    public static Bitmap getBitmap(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null when the data is not a picture, and the caller receives that
            // null as well.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
