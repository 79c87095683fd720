/*
 * Backs a grid of image cells, each loading its picture from its bean's imgPath. In edit mode
 * every cell shows a checkbox bound to the bean's ischeck flag. A tap on the box or on the cell
 * updates that flag and tells the listener whether every item is now checked. Outside edit mode
 * the checkbox is hidden and a tap opens a photo preview over the list's image paths, starting at
 * the tapped cell. The bean list is shared with the owning activity, which refills it and calls
 * notifyDataSetChanged.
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
import com.renmevio.healthmanagement.bean.MedicationFileDetailIsCheckBean;
import com.renmevio.healthmanagement.intent.PhotoPreviewIntent;
import com.renmevio.healthmanagement.util.xUtilsImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedicationDetailListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, not a copy, so the activity's clear and refill show up
     * here once it notifies the adapter.
     */
    private List<MedicationFileDetailIsCheckBean.DataBean> list;
    /**
     * Cell views keyed by position. getView reuses a hit and takes its holder from the view's tag
     * instead of inflating a new cell.
     */
    private HashMap<Integer, View> lmap = new HashMap<>();
    //是否处于可编辑状态
    private Boolean isCheckEdit = false;
    private Context context;
    private MyApplication app;
    /**
     * Told after each item tap whether every bean is now checked, so the activity can move its
     * select-all box to match.
     */
    private MedicationFileDetail.AllCheckListener allCheckListener;

    public MedicationDetailListAdapter(Context context, List<MedicationFileDetailIsCheckBean.DataBean> isCheckList,boolean isCheckEdit, MyApplication app, MedicationFileDetail.AllCheckListener allCheckListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = isCheckList;
        this.isCheckEdit = isCheckEdit;
        this.app = app;
        this.allCheckListener = allCheckListener;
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
        ViewHolder holder;
        // With no cached view for this position a new cell is inflated and its holder stored as
        // the tag, so later reuse can skip findViewById.
        if(lmap.get(position)==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.image_item,parent,false);
            holder.pic = convertView.findViewById(R.id.image_item_pic);
            holder.checkbox_delete = convertView.findViewById(R.id.checkbox_delete);
            convertView.setTag(holder);
        }else{
            convertView = lmap.get(position);
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is set on both paths, so a reused cell still shows this position's picture.
        xUtilsImageUtils.display1(holder.pic, list.get(position).imgPath);
        //处于编辑状态
        if (isCheckEdit) {
            MedicationFileDetailIsCheckBean.DataBean dataBean = list.get(position);
            holder.checkbox_delete.setVisibility(View.VISIBLE);
            // The box mirrors the bean, so a select-all change shows up after the activity calls
            // notifyDataSetChanged.
            holder.checkbox_delete.setChecked(dataBean.getIscheck());
            holder.checkbox_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = holder.checkbox_delete;
                    if (!checkBox.isChecked()) {// a tap has already toggled the box
                        checkBox.setChecked(false);
                        list.get(position).setIscheck(false);
                    } else {
                        checkBox.setChecked(true);
                        list.get(position).setIscheck(true);
                    }
                    // The scan stops at the first unchecked bean and reports false. True is sent
                    // only when all are checked: with three items and two checked, checking the
                    // third reports true.
                    for (MedicationFileDetailIsCheckBean.DataBean model : list) {
                        if (!model.getIscheck()) {
                            allCheckListener.onCheckedChanged(false);
                            return;
                        }
                    }
                    allCheckListener.onCheckedChanged(true);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {//直接点击父条目
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = holder.checkbox_delete;
                    // A tap on the cell itself does not toggle the box, so this handler flips it:
                    // checked becomes unchecked and the reverse, with the bean kept in step.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        list.get(position).setIscheck(false);
                    } else {
                        checkBox.setChecked(true);
                        list.get(position).setIscheck(true);
                    }
                    for (MedicationFileDetailIsCheckBean.DataBean model : list) {
                        if (!model.getIscheck()) {
                            allCheckListener.onCheckedChanged(false);
                            return;
                        }
                    }
                    allCheckListener.onCheckedChanged(true);
                }
            });
        } else {
            //非编辑状态
            holder.checkbox_delete.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context,1);
                    Log.e("j",""+ l.j);
                    // The tapped position is handed to the preview as its starting index.
                    intent.setCurrentItem(position);
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i=0;i<list.size();i++) {
                        if(!list.get(i).equals("")){
                            paths.add(list.get(i).imgPath);
                        }
                    }
                    intent.setPhotoPaths(paths);
                    ((Activity)context).startActivityForResult(intent,99);
                }
            });
        }
        return convertView;
    }
    /**
     * Caches the cell's two child views so a reused cell needs no lookup.
     */
    static class ViewHolder {
        ImageView pic;//图片展示
        CheckBox checkbox_delete;//复选框
    }
}
