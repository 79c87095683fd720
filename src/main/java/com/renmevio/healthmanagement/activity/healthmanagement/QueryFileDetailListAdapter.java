/*
 * Shows the images of a queried file as cells, each loaded from its imgPath through
 * xUtilsImageUtils.display1. In edit mode every entry has a checkbox bound to its bean's check
 * flag, and each checkbox or cell tap reports through AllCheckListener whether the entire list is
 * now checked. Outside edit mode, tapping an image opens a PhotoPreviewIntent over the collected
 * paths at the tapped position, with request code 99. As in the folder adapters, selection state
 * is stored in the shared beans, which the hosting activity reads.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.iflytek.cloud.thirdparty.l;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.QueryFileQueryDetailIsCheckBean;
import com.renmevio.healthmanagement.intent.PhotoPreviewIntent;
import com.renmevio.healthmanagement.util.xUtilsImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryFileDetailListAdapter extends BaseAdapter {

    private Context context;
    private List<QueryFileQueryDetailIsCheckBean.DataBean> list;
    private LayoutInflater mInflater;
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    private Boolean isCheckEdit;
    private MyApplication app;
    private QueryFileQueryDetailActivity.AllCheckListener allCheckListener;

    /**
     * The primitive edit flag is autoboxed into the Boolean field and cannot be changed later.
     */
    public QueryFileDetailListAdapter(Context context, List<QueryFileQueryDetailIsCheckBean.DataBean> list,boolean isCheckEdit,MyApplication app,QueryFileQueryDetailActivity.AllCheckListener allCheckListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.isCheckEdit=isCheckEdit;
        this.app=app;
        this.allCheckListener=allCheckListener;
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
        // Inflates the image_item layout for any position the cache lacks, tagging the view with
        // its holder so a cached view can be rebound.
        if (lmap.get(position) == null) {// 如果缓存中没有就创建
            // 根据XML文件创建一个View对象
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.image_item, parent, false);
            holder.pic = v.findViewById(R.id.image_item_pic);
            holder.checkbox_delete=v.findViewById(R.id.checkbox_delete);
            v.setTag(holder);
        } else {
            v = lmap.get(position);
            holder = (ViewHolder) v.getTag();
        }


        // The image is loaded on every bind, in both modes.
        xUtilsImageUtils.display1(holder.pic,list.get(position).imgPath);
        // Unlike the folder adapter, this adapter has no size guard and no trailing tile: every
        // image gets a checkbox, and the scans cover the whole list.
        if (isCheckEdit) {
                final QueryFileQueryDetailIsCheckBean.DataBean listsDataBean = list.get(position);
                holder.checkbox_delete.setVisibility(View.VISIBLE);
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
                        // Returns false at the first unchecked image; true is sent only after all
                        // entries pass.
                        for (QueryFileQueryDetailIsCheckBean.DataBean model : list) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);

                    }
                });
                // A tap on the image itself has not toggled the checkbox, so the state is flipped
                // by hand. Example: with four images and three checked, tapping the fourth checks
                // it and the scan reports true; tapping it again reports false at that entry.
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
                        for (QueryFileQueryDetailIsCheckBean.DataBean model : list) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);
                    }
                });
        } else {
            // Browse mode hides the checkboxes and turns each cell into a link to the full-screen
            // preview.
            holder.checkbox_delete.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context, 1);
                    Log.e("j",l.j+"");
                    // The preview index is the adapter position, so it lines up only while paths
                    // keeps the same order and count as list.
                    intent.setCurrentItem(position);
                    ArrayList<String> paths = new ArrayList<>();
                    for(int i=0;i<list.size();i++) {
                        if(!list.get(i).equals("")) {
                            paths.add(list.get(i).imgPath);
                        }
                    }
                    // The preview gets the collected paths along with the tapped index set above.
                    // The context must be an Activity, and the result returns to it under request
                    // code 99.
                    intent.setPhotoPaths(paths);
                    ((Activity) context).startActivityForResult(intent, 99);
                }
            });
        }

        return v;
    }

    /**
     * Holds the image and checkbox of one cell; it is stored as the view's tag.
     */
    static class ViewHolder {// 内部类
        ImageView pic;
        CheckBox checkbox_delete;
    }
}
