/*
 * Shows historical record beans as one-line text rows in a RecyclerView through the base Adapter's
 * hooks. setList swaps in the backing list and triggers a full refresh. getCount reports the
 * list's size, onViewHolderCreate inflates a single row layout, and onViewHolderBind writes each
 * bean's name after a fixed label. Every item takes one grid cell.
 */
package com.renmevio.healthmanagement.view.managerefresh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.HistoricalRecordItemsBeans;
import com.renmevio.healthmanagement.view.managerefresh.Adapter;

import java.util.List;

public abstract class HistoricalRecordAdapter extends Adapter {

    /**
     * Backing list supplied by setList; it stays null until then, and getCount treats null as zero
     * rows.
     */
    List<HistoricalRecordItemsBeans> mRecordItemsBeanses;

    public void setList(List<HistoricalRecordItemsBeans> recordItemsBeanses) {
        // Only the reference is stored, so later edits to that list need another refresh.
        mRecordItemsBeanses = recordItemsBeanses;
        notifyDataSetChanged();
    }

    @Override
    protected int getViewType(int position) {
        return mRecordItemsBeanses.size();
    }

    @Override
    protected RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
        return new RecordVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.historicalrecord_item_layout, parent, false));
    }

    @Override
    protected void onViewHolderBind(RecyclerView.ViewHolder holder, int position, int rotateViewType) {
        // Safe cast because onViewHolderCreate returns RecordVH for every viewType.
        RecordVH recordVH = (RecordVH) holder;

        // A bean whose name is "Apple" is shown as "名称 : Apple".
        recordVH.historicalrecordItemName.setText("名称 : " + mRecordItemsBeanses.get(position).name);
    }

    @Override
    protected int getItemSpanSizeForGrid(int position, int viewType, int spanSize) {
        return 1;
    }

    @Override
    protected int getCount() {
        return mRecordItemsBeanses != null ? mRecordItemsBeanses.size() : 0;
    }

    private final class RecordVH extends RecyclerView.ViewHolder {
        private TextView historicalrecordItemName;

        RecordVH(View v) {
            super(v);
            historicalrecordItemName = v.findViewById(R.id.historicalrecord_item_name);
        }
    }

}
