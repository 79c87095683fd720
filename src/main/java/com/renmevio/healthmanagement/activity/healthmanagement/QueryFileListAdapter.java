/*
 * Lists query-file records as read-only one-line text cells. getView inflates a cell holding a
 * single TextView and fills it from each DataBean's year field when the type given at construction
 * is "year", and from its time field otherwise. This adapter handles no clicks or selection.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.QueryFileQueryListBean;

import java.util.HashMap;
import java.util.List;

/**
 * 查档列表适配器
 */
public class QueryFileListAdapter extends BaseAdapter {

    private Context context;
    private List<QueryFileQueryListBean.DataBean> list;
    private LayoutInflater mInflater;
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Compared with equals in getView, so it must be non-null; any value other than "year" shows
     * the time field.
     */
    private String type;

    public QueryFileListAdapter(Context context, List<QueryFileQueryListBean.DataBean> list,String type) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.type=type;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because size() is called with no guard.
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
        // Reuses a cached view and its tagged holder when one exists for the position, and
        // otherwise inflates filelist_item_one.
        if (lmap.get(position) == null) {// 如果缓存中没有就创建
            // 根据XML文件创建一个View对象
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.filelist_item_one, parent, false);
            holder.tv_name = v.findViewById(R.id.filelist_folderName);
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

        return v;
    }

    static class ViewHolder {// 内部类
        TextView tv_name;
    }
}
