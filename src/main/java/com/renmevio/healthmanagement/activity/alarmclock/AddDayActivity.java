/*
 * Lets the user choose which weekdays an alarm repeats on and returns that choice to the screen
 * that started it. initView binds the views and click listeners, then initevent fills seven
 * weekday labels, reads the incoming "clickmap" selection and hands it to AddDayListAdapter, which
 * toggles entries as rows are tapped. The OK button returns the adapter's current map under the
 * same key with result code 1, and the back button closes the screen without setting a result.
 */
package com.renmevio.healthmanagement.activity.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AddDayActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private ListView mAdddayactivityListview;
    private TextView mAdddayactivityOk;
    private List<String> daylist=new ArrayList<String>();
    /**
     * Wraps the selection map so it can travel in a Bundle as one Serializable value. Keys are row
     * positions as strings and values are the day labels.
     */
    public static class SerializableMap implements Serializable {
        private TreeMap<String,String> map;
        public TreeMap<String, String> getMap() {
            return map;
        }
        public void setMap(TreeMap<String,String> map) {
            this.map = map;
        }
    }
    private AddDayListAdapter listAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.adddayactivity);
        // Registered here and removed in onDestroy, so the activity manager's list follows this
        // screen's lifetime.
        AppActivityManager.getAppActivityManager().addActivity(this);
       // initView must run first, because initevent sets the title and the adapter on the views it
       // looks up.
       initView();
       initevent();
    }

    private void initevent() {
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        mHeadTitle.setText("重复");

        // Order matters because a row's index becomes its key in clickmap: position 0 is Monday
        // and position 6 is Sunday.
        daylist.add("星期一");
        daylist.add("星期二");
        daylist.add("星期三");
        daylist.add("星期四");
        daylist.add("星期五");
        daylist.add("星期六");
        daylist.add("星期日");
        listAdapter=new AddDayListAdapter(this,daylist);
        // The caller must put a SerializableMap under "clickmap", and the previous selection is
        // read from its map.
        SerializableMap serializableMap=(SerializableMap)bundle.get("clickmap");
        TreeMap<String,String> clickmap=serializableMap.getMap();
        mAdddayactivityListview.setAdapter(listAdapter);
        // A non-empty map replaces the adapter's own map object, so later taps change the caller's
        // map directly. notifyDataSetChanged redraws the rows so previously chosen days show the
        // check mark.
        if(!clickmap.isEmpty()){
            Log.e("cilckmap",clickmap.toString());
            listAdapter.clickmap=clickmap;
            listAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
         mHeadBack = findViewById(R.id.head_back);
        mHeadBack.setOnClickListener(this);
        mHeadTitle = findViewById(R.id.head_title);
        mAdddayactivityListview = findViewById(R.id.adddayactivity_listview);
        mAdddayactivityOk = findViewById(R.id.adddayactivity_ok);
        mAdddayactivityOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId())
      {
          case R.id.head_back:
              finish();
              break;
          case R.id.adddayactivity_ok:
              SerializableMap serializableMap=new SerializableMap();
              // Sends back everything the adapter holds now, including days left untouched. For
              // example, picking Monday and Friday returns {"0"=Monday label, "4"=Friday label}.
              serializableMap.setMap(listAdapter.clickmap);
              Bundle bundle=new Bundle();
              bundle.putSerializable("clickmap",serializableMap);
              Intent intent=new Intent();
              intent.putExtras(bundle);
              // The caller receives result code 1 only from this button, since the back button
              // finishes without calling setResult.
              setResult(1, intent);
              finish();
              break;
      }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
