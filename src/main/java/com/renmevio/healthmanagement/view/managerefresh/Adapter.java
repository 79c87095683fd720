package com.renmevio.healthmanagement.view.managerefresh;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * RecyclerView adapter that asks for more rows: once the last visible row comes within
 * {@link #setThreshold(int) threshold} rows of the end and {@link #hasMoreElements(Void)} agrees,
 * it calls {@link #onLoadMore(Void)} and shows a progress row until the data changes
 * (notifyDataSetChanged) or {@link #onAddedAll(int)} says all rows are in.
 */
public abstract class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PROGRESS = Integer.MIN_VALUE;

    private int mThreshold = 5;
    private boolean mUseMaterialProgress;
    private int[] mProgressColors;
    private OnItemClickListener mOnItemClickListener;
    private boolean mLoading;
    /** The progress row is in the list (changed only together with a notify). */
    private boolean mShowProgress;
    /** Row count given to onAddedAll; no more loading while the count stays at it. */
    private int mAllAddedCount = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                onLastVisible(((LinearLayoutManager) lm).findLastVisibleItemPosition());
            }
        }
    };

    public Adapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // New data ends a load.
                mLoading = false;
                mShowProgress = false;
            }
        });
    }

    protected abstract int getViewType(int position);

    protected abstract RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType);

    protected abstract void onViewHolderBind(RecyclerView.ViewHolder holder, int position, int viewType);

    protected abstract int getItemSpanSizeForGrid(int position, int viewType, int spanCount);

    protected abstract int getCount();

    protected abstract void onLoadMore(Void v);

    protected abstract boolean hasMoreElements(Void v);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Loading starts when at most this many rows remain below the last visible one.
     */
    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

    /**
     * With true, the progress row is a material spinner in the given colours; otherwise a plain
     * ProgressBar.
     */
    public void setUseMaterialProgress(boolean useMaterialProgress, int[] colors) {
        mUseMaterialProgress = useMaterialProgress;
        mProgressColors = colors;
    }

    /**
     * All rows are in: loading ends and is not offered again while there are newSize rows.
     */
    public void onAddedAll(int newSize) {
        mAllAddedCount = newSize;
        mLoading = false;
        if (mShowProgress) {
            mShowProgress = false;
            notifyItemRemoved(getCount());
        }
    }

    void onLastVisible(int lastVisiblePosition) {
        int count = getCount();
        if (mLoading || count == 0 || count == mAllAddedCount || lastVisiblePosition < 0
                || count - 1 - lastVisiblePosition > mThreshold || !hasMoreElements(null)) {
            return;
        }
        mLoading = true;
        // Not inside the scroll callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoading && !mShowProgress) {
                    mShowProgress = true;
                    notifyItemInserted(getCount());
                }
            }
        });
        onLoadMore(null);
    }

    @Override
    public int getItemCount() {
        return getCount() + (mShowProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() ? TYPE_PROGRESS : getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_PROGRESS) {
            return onViewHolderCreate(parent, viewType);
        }
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        View progress;
        if (mUseMaterialProgress) {
            CircularProgressDrawable drawable = new CircularProgressDrawable(parent.getContext());
            drawable.setStyle(CircularProgressDrawable.DEFAULT);
            if (mProgressColors != null && mProgressColors.length > 0) {
                drawable.setColorSchemeColors(mProgressColors);
            }
            drawable.start();
            ImageView image = new ImageView(parent.getContext());
            image.setImageDrawable(drawable);
            progress = image;
        } else {
            progress = new ProgressBar(parent.getContext());
        }
        frame.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == getCount()) {
            return;
        }
        final int viewType = getViewType(position);
        onViewHolderBind(holder, position, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION && pos < getCount()) {
                    mOnItemClickListener.onItemClick(holder, v, pos, viewType);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(mScrollListener);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The progress row takes the whole width.
                    return position == getCount() ? grid.getSpanCount()
                            : getItemSpanSizeForGrid(position, getViewType(position), grid.getSpanCount());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mScrollListener);
    }
}
