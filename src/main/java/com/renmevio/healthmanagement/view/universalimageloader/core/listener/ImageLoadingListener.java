package com.renmevio.healthmanagement.view.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for image loading process.
 *
 */
public interface ImageLoadingListener {
	/**
	 * Is called when image loading task was started
	 *
	 * @param imageUri Image URI
	 * @param view     View for image
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * Is called when an error was occurred during image loading
	 *
	 * @param imageUri Image URI
	 * @param view     View for image. Can be <b>null</b>.
	 * @param failReason {@link FailReason The reason} why image loading was failed
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * Is called when image is loaded successfully (and displayed in View if one was specified)
	 *
	 * @param imageUri      Image URI
	 * @param view          View for image. Can be <b>null</b>.
	 * @param loadedImage   Bitmap of loaded and decoded image
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Is called when image loading task was cancelled.
	 * It might happen whe image was deleted from {@link com.renmevio.healthmanagement.view.universalimageloader.core.imageaware.ImageAware ImageAware}
	 * or in case when current ImageView
	 * was reused for another image(that's happen in {@link android.widget.ListView ListView} or
	 * {@link android.widget.GridView GridView}).
	 *
	 * @param imageUri Image URI
	 * @param view     View for image. Can be <b>null</b>.
	 */
	void onLoadingCancelled(String imageUri, View view);
}
