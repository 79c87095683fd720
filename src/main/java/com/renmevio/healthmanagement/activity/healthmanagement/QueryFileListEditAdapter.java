/*
 * Shows the same year or time labels as the read-only query list, but each cell can carry a delete
 * checkbox. When the edit flag given at construction is set, tapping a checkbox or a cell flips
 * the matching bean's check flag and reports through AllCheckListener whether every entry is now
 * checked. Without the flag, the checkbox is hidden and the cells get no click listener. There is
 * no add tile, so the all-checked scan covers the full list. stopProgressDialog closes the loading
 * dialog if one is held.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.QueryFileQueryListisCheckBean;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

public class QueryFileListEditAdapter extends BaseAdapter {

    private Context context;
    private List<QueryFileQueryListisCheckBean.DataBean> list;
    private LayoutInflater mInflater;
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Must be non-null; "year" selects the year field as the label and any other value selects
     * time.
     */
    private String type;
    /**
     * Null when no dialog is held; stopProgressDialog sets it back to null after closing it.
     */
    private Dialog loadingDialog;
    /**
     * Fixed at construction; no setter exists, so changing mode needs a new adapter.
     */
    private Boolean isCheckEdit;
    private MyApplication app;
    private QueryFileQueryActivity.AllCheckListener allCheckListener;

    public QueryFileListEditAdapter(Context context, List<QueryFileQueryListisCheckBean.DataBean> list, String type,Boolean isCheckEdit,MyApplication app,QueryFileQueryActivity.AllCheckListener allCheckListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.type=type;
        this.isCheckEdit=isCheckEdit;
        this.app=app;
        this.allCheckListener=allCheckListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View v;
        // Reuses a cached view for the position when present, and otherwise inflates
        // filelist_items and tags it with a new holder.
        if (lmap.get(position) == null) {// 如果缓存中没有就创建
            // 根据XML文件创建一个View对象
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.filelist_items, parent, false);
            holder.tv_name = v.findViewById(R.id.filelist_folderName);
            holder.img = v.findViewById(R.id.filelist_pic);
            holder.checkbox_delete=v.findViewById(R.id.checkbox_delete);
            v.setTag(holder);
        } else {
            v = lmap.get(position);
            holder = (ViewHolder) v.getTag();
        }
        if(type.equals("year")) {
            holder.tv_name.setText(list.get(position).year);
        }else {
            holder.tv_name.setText(list.get(position).time);
        }
        if (isCheckEdit) {
            // Any non-empty list enables a checkbox on every cell, including the last, since this
            // list has no add tile.
            if (list.size() != 0) {
                final QueryFileQueryListisCheckBean.DataBean listsDataBean = list.get(position);
                holder.checkbox_delete.setVisibility(View.VISIBLE);
                // Restores the stored selection each time the cell is bound.
                holder.checkbox_delete.setChecked(listsDataBean.getIscheck());
                holder.checkbox_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!holder.checkbox_delete.isChecked()) {// a tap has already toggled the box
                            holder.checkbox_delete.setChecked(false);
                            list.get(position).setIscheck(false);

                        } else {
                            holder.checkbox_delete.setChecked(true);
                            list.get(position).setIscheck(true);
                        }
                        // Reports false at the first unchecked entry and true only after every
                        // entry passes.
                        for (QueryFileQueryListisCheckBean.DataBean model : list) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);

                    }
                });
                // A tap outside the box does not toggle it, so the state is inverted by hand
                // before the same scan runs. Example: with two entries both checked, tapping one
                // unchecks it and the listener gets false.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (holder.checkbox_delete.isChecked()) {
                            holder.checkbox_delete.setChecked(false);
                            list.get(position).setIscheck(false);
                        } else {
                            holder.checkbox_delete.setChecked(true);
                            list.get(position).setIscheck(true);
                        }
                        for (QueryFileQueryListisCheckBean.DataBean model : list) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);
                    }
                });

            }
        } else {
            // Browse mode: the checkbox is hidden and no listener is attached, so these cells
            // react to no taps from this adapter.
            holder.checkbox_delete.setVisibility(View.GONE);
        }



        return v;
    }

    /**
     * Closes the dialog through ViewUtil and clears the field, so a second call does nothing.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * Uses the same three views as the folder layout, but only the name and the checkbox are bound
     * here.
     */
    static class ViewHolder {// 内部类
        TextView tv_name;
        ImageView img;
        CheckBox checkbox_delete;
    }
}
