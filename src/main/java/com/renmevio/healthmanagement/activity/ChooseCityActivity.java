/*
 * Shows a city picker built in code: a title, a row with the located city, and a list of fixed
 * city names. onCreate builds the views and wires both click paths to backWithCity. It then starts
 * a single location request whose listener fills the top row and sets locateState. Picking from
 * either source ends the screen with RESULT_OK and the city in the "picked_city" extra. The screen
 * registers with AppActivityManager on create and is removed on destroy.
 */
package com.renmevio.healthmanagement.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.choosecity.model.LocateState;
import com.renmevio.healthmanagement.util.choosecity.utils.StringUtils;

/**
 * 选择城市: the located city on top, then the city list (R.array.choose_city_list). A tap returns
 * the city to HomeFragment as RESULT_OK with the extra "picked_city".
 */
public class ChooseCityActivity extends Activity {
    private TextView mLocatedCity;
    /**
     * Starts as LOCATING; only the location listener moves it to SUCCESS or FAILED, and only
     * SUCCESS lets the top row be picked.
     */
    private int locateState = LocateState.LOCATING;
    /**
     * Stays null until a fix succeeds, so the top row's click guard keeps null from being
     * returned.
     */
    private String locatedCity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        AppActivityManager.getAppActivityManager().addActivity(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.plain_title, root, false);
        title.setText("选择城市");
        root.addView(title);

        mLocatedCity = new TextView(this);
        mLocatedCity.setTextSize(16);
        mLocatedCity.setPadding(30, 30, 30, 30);
        mLocatedCity.setText("当前定位城市：定位中…");
        root.addView(mLocatedCity, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final String[] cities = getResources().getStringArray(R.array.choose_city_list);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
        // Height 0 with weight 1 makes the list fill all the space left under the title and the
        // located-city row.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter shows, so the tapped row's text is
                // returned.
                backWithCity(cities[position]);
            }
        });
        // Only a successful fix can be picked; while locating or after a failure a tap does nothing.
        mLocatedCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locateState == LocateState.SUCCESS) {
                    backWithCity(locatedCity);
                }
            }
        });
        locate();
    }

    /**
     * One fix in high-accuracy mode, read the way HomeFragment reads it.
     */
    private void locate() {
        AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With once-location set, the client delivers a single result to the listener below.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result or any nonzero error code counts as a failure and leaves
                // locatedCity unchanged.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    locatedCity = StringUtils.extractLocation(aMapLocation.getCity(), aMapLocation.getDistrict());
                    locateState = LocateState.SUCCESS;
                    mLocatedCity.setText("当前定位城市：" + locatedCity);
                } else {
                    locateState = LocateState.FAILED;
                    mLocatedCity.setText("当前定位城市：定位失败");
                }
            }
        });
        locationClient.startLocation();
    }

    private void backWithCity(String city) {
        Intent data = new Intent();
        data.putExtra("picked_city", city);
        // setResult must come before finish so HomeFragment receives the city with RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here the manager only drops this screen from its stack, because the screen is already
        // finishing or destroyed and is not finished again.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
