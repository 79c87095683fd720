/*
 * Backs the weekday list in AddDayActivity and tracks the selected rows in the public clickmap,
 * which the activity seeds and reads back. getView builds or reuses a row, shows its label, and
 * adds a green check when the row's position is a key in clickmap. It also attaches a click
 * listener that toggles that key. Keys are positions as decimal strings and values are the row
 * labels.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class AddDayListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<String> list;
    /**
     * Holds row views by position, and getView checks here before inflating a new row.
     */
    private HashMap<Integer,View> itemViews=new HashMap<>();
    /**
     * Public so the activity can seed it with a saved selection and read it back on confirm. With
     * positions 0 to 6, the single-digit string keys sort in the same order as the days.
     */
    public TreeMap<String,String> clickmap=new TreeMap<>();
    public AddDayListAdapter(Context context,List<String> list)
    {
       this.mInflater= LayoutInflater.from(context);
       this.context=context;
        this.list=list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, matching the keys used in clickmap.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder viewHolder;
        // A cached row carries its ViewHolder in its tag, so the text view is not looked up again.
        if (itemViews.get(position) == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.adddaylist_item, parent, false);
            viewHolder.tv_name = view.findViewById(R.id.adddaylist_item_text);
            view.setTag(viewHolder);
        } else {
            view = itemViews.get(position);
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.tv_name.setText(list.get(position));
        // A present key means the day is selected, and the check drawable is placed at the right
        // end of the text.
        if(clickmap.get(String.valueOf(position))!=null){
            viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.mipmap.click_green),null);
        }
        // The listener captures this row's position and holder, so each tap toggles exactly the
        // day drawn in this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the day is unselected, the tap stores position to label, so tapping the third
                // row adds "2" with the Wednesday label. If it is already selected, the tap
                // removes the key and clears the drawable.
                if(clickmap.get(String.valueOf(position))==null) {
                    clickmap.put(String.valueOf(position), list.get(position));
                    viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.mipmap.click_green),null);
                }
                else {
                    clickmap.remove(String.valueOf(position));
                    viewHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null,null);
                }
                Log.e("clickmap",clickmap.toString());
            }
        });
        return view;
    }
    static class ViewHolder {
       TextView tv_name;
    }
}
