/*
 * Shows message collection beans as text rows in a RecyclerView through the base Adapter's hooks,
 * reusing the historical-record row layout and text view. setList replaces the list and refreshes
 * every row. getCount is taken from that list, each row is inflated from one layout, and binding
 * writes the bean's title unchanged. Each item spans one grid cell.
 */
package com.renmevio.healthmanagement.view.managerefresh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.MessageCollectionsBeanss;
import com.renmevio.healthmanagement.view.managerefresh.Adapter;

import java.util.List;

public abstract class MessageRecordAdapter extends Adapter {

    /**
     * Held by reference from setList; it is null until then, and getCount reports that as zero
     * items.
     */
    List<MessageCollectionsBeanss> mRecordItemsBeanses;

    public void setList(List<MessageCollectionsBeanss> recordItemsBeanses) {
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
        // onViewHolderCreate always builds RecordVH, so this cast holds.
        RecordVH recordVH = (RecordVH) holder;

        // The title goes in without a label prefix, unlike the name in the historical-record rows.
        recordVH.historicalrecordItemName.setText(mRecordItemsBeanses.get(position).getTitle());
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
