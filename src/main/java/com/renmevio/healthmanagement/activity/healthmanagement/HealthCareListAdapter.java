/*
 * Adapts a list of article items to rows inflated from scanqrcodes_item_layout, filling only the
 * historicalrecord_item_name view with each item's title. Rows are recycled through a ViewHolder
 * kept as the view's tag. A null list gives zero rows.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.HealthCareBean;

import java.util.List;

/**
 * 文章列表适配器: one row per article, showing its title. The list is the caller's own, so rows
 * the caller appends show after notifyDataSetChanged.
 */
public class HealthCareListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HealthCareBean.DataBean.ItemsBean> list;

    public HealthCareListAdapter(Context context, List<HealthCareBean.DataBean.ItemsBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly, so they
        // rely on being called only for positions below getCount.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.scanqrcodes_item_layout, parent, false);
            holder.title = convertView.findViewById(R.id.historicalrecord_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(list.get(position).title);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
