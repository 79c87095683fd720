/*
 * Pages a list of photo paths in a ViewPager. Each page is a new ImageView that the shared image
 * loader fills asynchronously, and the view is removed again when the pager drops that page.
 */
package com.renmevio.healthmanagement.photopicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One full-size photo per page, from a local path or a URL.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Holds the caller's list itself, not a copy; after the caller changes it,
     * notifyDataSetChanged must be called on this adapter.
     */
    private final List<String> mPaths;

    public PhotoPagerAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    /**
     * Image-loader URI of a local path or URL.
     */
    static String toUri(String path) {
        return path.startsWith("/") ? "file://" + path : path;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(toUri(mPaths.get(position)), image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view itself serves as the page key: isViewFromObject compares it by identity, and
        // destroyItem removes it.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
