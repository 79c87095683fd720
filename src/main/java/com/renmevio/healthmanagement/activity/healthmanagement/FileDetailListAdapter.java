/*
 * Fills a list of cells, one per image of an archive detail, each an ImageView loaded from the
 * bean's imgPath through xUtilsImageUtils. Tapping a cell opens a photo preview of the images
 * starting at the tapped position, launched from the host with request code 99, so the context
 * passed in must be an Activity.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.cloud.thirdparty.l;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.bean.QueryFileQueryDetailBean;
import com.renmevio.healthmanagement.intent.PhotoPreviewIntent;
import com.renmevio.healthmanagement.util.xUtilsImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检查档案适配器
 */
public class FileDetailListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>(); // 用于布局的缓存
    private List<QueryFileQueryDetailBean.DataBean.ImagesBean> list;

    /**
     * The list is kept by reference, so its size and contents are read at each getCount and
     * getView call.
     */
    public FileDetailListAdapter(Context context, List<QueryFileQueryDetailBean.DataBean.ImagesBean> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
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
        // The item id is the position.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View layout;
        ViewHolder holder;
        if (lmap.get(position) == null) {
            holder = new ViewHolder();
            layout = mInflater.inflate(R.layout.image_item, parent, false);
            holder.pic = layout.findViewById(R.id.image_item_pic);
            layout.setTag(holder);
        } else {
            layout = lmap.get(position);
            holder = (ViewHolder) layout.getTag();
        }
        // The image is rebound on every getView call, whether the cell is new or came from lmap.
        xUtilsImageUtils.display1(holder.pic,list.get(position).imgPath);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context,1);
                Log.e("j",""+ l.j);
                // position is the index of the tapped cell in list, so the preview opens on that
                // image.
                intent.setCurrentItem(position);
                ArrayList<String>  paths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).equals("")){
                        paths.add(list.get(i).imgPath);
                    }

                }
                // The preview receives the collected imgPath values in list order.
                intent.setPhotoPaths(paths);
                ((Activity)context). startActivityForResult(intent,99);


            }
        });
        return layout;

    }


    static class ViewHolder {
        ImageView pic;
    }
}
