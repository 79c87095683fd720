package com.renmevio.healthmanagement.view.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays {@link Bitmap} in {@link ImageAware}. Implementations can apply some visual effect for result displaying:
 * rounded corners, fade in, blur, sepia etc.
 *
 */
public interface BitmapDisplayer {
	/**
	 * Displays bitmap in {@link com.renmevio.healthmanagement.view.universalimageloader.core.imageaware.ImageAware}. Must be called on UI thread. <br />
	 * <b>NOTE:</b> This method is executed on UI thread. It's recommended to avoid any heavy operations here.
	 *
	 * @param bitmap         {@link Bitmap} which should be displayed
	 * @param imageAware     {@link ImageAware} which should display image
	 * @param loadedFrom     {@link LoadedFrom} source of loaded bitmap.
	 * @throws IllegalArgumentException if incoming Bitmap is <b>null</b> or incoming ImageAware collected reference is <b>null</b>
	 */
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
