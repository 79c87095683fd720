/*
 * Supplies the cells for a list of medication folders, where the final entry of the list acts as
 * an "add" tile rather than a folder. getView inflates a cell with a name, a picture and a delete
 * checkbox, fills in the folder name, then branches on the edit flag fixed at construction. In
 * edit mode with more than one entry, tapping a folder's checkbox or cell flips its bean's check
 * flag and tells the AllCheckListener whether every folder is now checked. Outside edit mode, the
 * last cell opens a photo picker with request code 11. Selections are stored in the beans of the
 * caller's list, so the caller reads them back from that list.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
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
import com.renmevio.healthmanagement.bean.MedicationFileIsCheckBean;
import com.renmevio.healthmanagement.intent.PhotoPickerIntent;
import com.renmevio.healthmanagement.photopicker.SelectModel;

import java.util.HashMap;
import java.util.List;

/**
 * 药档列表适配器
 */
public class MedicationFileListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the list reference passed to the constructor, so setIscheck calls below change the
     * caller's beans directly.
     */
    private List<MedicationFileIsCheckBean.DataBean> list;
    private LayoutInflater mInflater;
    /**
     * Position-keyed cell cache: when it holds a view for a position, getView reuses that view and
     * its ViewHolder tag instead of inflating.
     */
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Set only in the constructor and never changed afterwards, so switching between edit and
     * browse mode means building a new adapter.
     */
    private Boolean isCheckEdit;
    private MyApplication app;
    /**
     * Called after every checkbox or cell tap in edit mode, with true only when all folders are
     * checked.
     */
    private MedicationFile.AllCheckListener allCheckListener;

    public MedicationFileListAdapter(Context context, List<MedicationFileIsCheckBean.DataBean> list,Boolean isCheckEdit,MyApplication app,MedicationFile.AllCheckListener allCheckListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.isCheckEdit=isCheckEdit;
        this.app=app;
        this.allCheckListener=allCheckListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no cells instead of failing.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View v;
        // Inflates a cell for any position the cache does not hold; the ViewHolder is stored as
        // the tag so a cached view can be rebound without repeated findViewById calls.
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

        // The name is bound for every entry, including the add tile, whose text is hidden in some
        // of the branches below.
        holder.tv_name.setText(list.get(position).folderName);
        if (isCheckEdit) {
            // Entries are folders plus the trailing add tile, so more than one entry means there
            // is at least one folder to select; this also keeps subList(0, size - 1) below from
            // being empty.
            if (list.size() > 1) {
                final MedicationFileIsCheckBean.DataBean listsDataBean = list.get(position);
                holder.checkbox_delete.setVisibility(View.VISIBLE);
                // The checkbox is set from the bean each time the cell is bound, so a rebound cell
                // shows the stored selection.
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
                        // Reports false at the first unchecked entry. It reports true only if
                        // every folder is checked; the last entry, the add tile whose checkbox is
                        // hidden, is left out.
                        for (MedicationFileIsCheckBean.DataBean model : list.subList(0, list.size() - 1)) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);

                    }
                });
                // A tap elsewhere on the cell has not toggled the box, so the current state is
                // inverted by hand before the same scan runs. Example: with three folders plus the
                // tile and two checked, tapping the third sets it to true, the scan of the first
                // three finds none unchecked, and the listener gets true.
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
                        for (MedicationFileIsCheckBean.DataBean model : list.subList(0, list.size() - 1)) {

                            if (!model.getIscheck()) {
                                allCheckListener.onCheckedChanged(false);
                                return;
                            }
                        }

                        allCheckListener.onCheckedChanged(true);
                    }
                });

                // In edit mode the add tile is hidden completely and gets no picker listener, but
                // it keeps the cell listener set above; its own flag is left out of the
                // all-checked scan.
                if (list.size() == position + 1) {// 是最后一个
                    holder.img.setImageResource(R.mipmap.add_file);
                    holder.img.setVisibility(View.GONE);
                    holder.tv_name.setVisibility(View.GONE);
                    holder.checkbox_delete.setVisibility(View.GONE);
                }
            } else {
                // Edit mode with only the add tile: there is nothing to select, so the checkbox
                // stays hidden and the hidden tile still opens the picker when tapped.
                holder.checkbox_delete.setVisibility(View.GONE);
                if (list.size() == position + 1) {// 是最后一个
                    holder.img.setImageResource(R.mipmap.add_file);
                    holder.img.setVisibility(View.GONE);
                    holder.tv_name.setVisibility(View.GONE);
                    holder.checkbox_delete.setVisibility(View.GONE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker uses the multi-select model but is capped at one photo,
                            // with the camera option shown. The context must be an Activity or the
                            // cast throws ClassCastException, and the result returns to that
                            // Activity under request code 11.
                            PhotoPickerIntent intent = new PhotoPickerIntent(context);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true); // 是否显示拍照
                            intent.setMaxTotal(1); // 最多选择照片数量
                            ((Activity)context).startActivityForResult(intent,11);
                        }
                    });
                }
            }
        } else {
            // Browse mode: there are no checkboxes, and only the last cell gets a click listener,
            // which shows the plus image and opens the picker; folder cells get no listener here.
            holder.checkbox_delete.setVisibility(View.GONE);
            if (list.size() == position + 1) {// 是最后一个
                holder.img.setImageResource(R.mipmap.add_file);// 显示加号
                holder.img.setVisibility(View.VISIBLE);
                holder.checkbox_delete.setVisibility(View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(context);
                        intent.setSelectModel(SelectModel.MULTI);
                        intent.setShowCarema(true); // 是否显示拍照
                        intent.setMaxTotal(1); // 最多选择照片数量
                        ((Activity)context).startActivityForResult(intent,11);
                    }
                });
            }
        }

        return v;
    }

    /**
     * Caches the cell's three child views and is attached as the view's tag.
     */
    public static class ViewHolder {// 内部类
        TextView tv_name;
        ImageView img;
        CheckBox checkbox_delete;
    }
}
