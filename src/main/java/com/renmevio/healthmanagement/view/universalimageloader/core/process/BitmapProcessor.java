package com.renmevio.healthmanagement.view.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Provide processing for bitmaps
 * <br/>
 * Implementations of this interface will be called only for downloaded or cached on disk images. Incoming
 * {@link android.graphics.Bitmap} won't be sent through this processor. So don't use this processor for bitmap transformation
 * (for rounded corners, for example), it's inappropriate purpose.
 *
 */
public interface BitmapProcessor {
	/**
	 * Process incoming bitmap. Output bitmap cannot be the same instance as input bitmap.
	 *
	 * @param bitmap Input bitmap for processing
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
