/*
 * Builds the home screen: it shows a city label, opens feature screens from its tiles, finds the
 * user's city by location and checks the server for a newer app version. When the view is created
 * it requests fine location permission, fills the label from the "save_lasttime_city" preference,
 * wires click listeners and posts the version request. Three paths write that preference and the
 * label: a successful location fix after permission is granted, a city returned by the city picker
 * in onActivityResult, and the default text when either yields nothing. If the server reports a
 * higher version number, the installed market apps are listed in an action sheet, and the chosen
 * one is opened on this app's details page.
 */
package com.renmevio.healthmanagement.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.ChooseCityActivity;
import com.renmevio.healthmanagement.activity.activity.AppIntroductionActivity;
import com.renmevio.healthmanagement.activity.activity.DoctorActivity;
import com.renmevio.healthmanagement.activity.activity.SimpleDrugs_Activity;
import com.renmevio.healthmanagement.activity.alarmclock.MedicationReminderActivity;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthManagementActivity;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionGranted;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.choosecity.utils.StringUtils;
import com.renmevio.healthmanagement.view.banner.RollPagerView;
import com.renmevio.healthmanagement.view.banner.adapter.LoopPagerAdapter;
import com.renmevio.healthmanagement.view.dialog.ActionSheetDialog;
import com.renmevio.healthmanagement.view.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The view fields are assigned in onCreateView and read by bindData, initEvent and the async
 * callbacks, so onCreateView must have run before any of those.
 */
public class HomeFragment extends Fragment {
    //请求码：选择城市
    private static final int REQUEST_CODE_PICK_CITY = 2;

    //显示当前城市
    private TextView mCityChoose;

    /**
     * Clicks go to this layout, not to the text view, which only displays the city.
     */
    private LinearLayout mCityChooseLayout;

    private ImageView mViewImage;

    /**
     * Each of these four tiles gets its own listener in initEvent that starts one activity with a
     * new Intent.
     */
    private LinearLayout mScanCode;
    private LinearLayout mMedicationReminder;
    private LinearLayout mHealthManagement;
    private LinearLayout mHistoricalCollection;

    /**
     * Set by getCity, either to the application-wide client from MyApplication or to one created
     * here; the listener attached to it writes to mCityChoose.
     */
    private AMapLocationClient mLocationClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The status bar colour and the activity's slide transition are applied each time the view is
     * created, not only once per fragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //通知栏颜色
        MainUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.unify_title_color));
        //页面切换动画
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        View homeView;
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing the container still lets the root's layout params take effect.
        homeView = inflater.inflate(R.layout.fragment_home, container, false);

        //初始控件
        //1.标题
        mCityChoose = homeView.findViewById(R.id.city_choose);
        mCityChooseLayout = homeView.findViewById(R.id.city_choose_layout);
        mViewImage = homeView.findViewById(R.id.view_image);

        //2.点击部分
        mScanCode = homeView.findViewById(R.id.scan_code);
        mMedicationReminder = homeView.findViewById(R.id.medication_reminder);
        mHealthManagement = homeView.findViewById(R.id.healthmanagement);
        mHistoricalCollection = homeView.findViewById(R.id.historical_collection);

        // This view is what onViewCreated receives, so every lookup above is done before
        // permissions are requested and listeners are bound.
        return homeView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The code 114 must equal the value in @PermissionGranted on onLocationPermissionGranted,
        // since that annotation is the only link from this request to getCity.
        FePermissions.with(this)
                .permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .rationaleMessage(getResources().getString(R.string.permission_rationale_location))
                .requestCode(114)
                .request();

        // bindData runs before any location result, so the label first shows the saved city and a
        // later fix may overwrite it.
        bindData();   //数据绑定
        initEvent();

        // Only starts the HTTP request; its outcome is handled later in the callback, and nothing
        // here waits for it.
        getVersionUpdate();//SDK唤起跳转应用市场更新

    }

    /**
     * 初始化组件数据
     */
    private void bindData() {
        //上次显示的城市
        String lastTimeCity = PreferencesUtils.getInstance().getPreferences("save_lasttime_city", getResources().getString(R.string.cp_no_city));
        // With no saved value, for example on first launch, the cp_no_city string is shown.
        mCityChoose.setText(lastTimeCity);
    }

    //轮播图适配器
    private class ImageLoopAdapter extends LoopPagerAdapter {

        /**
         * getView indexes this array directly, so positions must stay below getRealCount, which is
         * 1 here.
         */
        int[] imgs = {
                R.mipmap.banner_img1
        };

        public ImageLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A fresh ImageView per page that fills the container; CENTER_CROP trims any overflow
            // instead of leaving bars.
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setImageResource(imgs[position]);
            return view;
        }

        @Override
        public int getRealCount() {
            return imgs.length;
        }
    }

    /**
     * 绑定控件事件
     */
    private void initEvent() {

        // Using the fragment's startActivityForResult, not the activity's, routes the picked city
        // back to this fragment's onActivityResult under REQUEST_CODE_PICK_CITY.
        mCityChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动选择城市Activity
                startActivityForResult(new Intent(getContext(), ChooseCityActivity.class), REQUEST_CODE_PICK_CITY);
            }
        });

        mViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AppIntroductionActivity.class);
                startActivity(intent);
            }
        });

        mScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SimpleDrugs_Activity.class);
                intent.putExtra("ScanMode", 768);
                startActivity(intent);
            }
        });
        //用药提醒
        mMedicationReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), MedicationReminderActivity.class);
                startActivity(intent);
            }
        });
        //健康管理
        mHealthManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HealthManagementActivity.class);
                startActivity(intent);
            }
        });
        //历史采集
        mHistoricalCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DoctorActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     *检查版本
     */
    private void getVersionUpdate(){
        // The two string resources are joined with no separator added, so any slash between host
        // and path has to come from the resources.
        String versionUrl = getResources().getString(R.string.url_head)+getResources().getString(R.string.url_appversion);
        RequestParams params = new RequestParams(versionUrl);
        // Only the connect timeout is set from Contents.POSTTIMEOUT.
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw response is logged at error level on every success.
                Log.e("result",result+"");
                if(result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Taking toString of the value lets both a numeric 200 and a string "200"
                        // match below; a missing key throws JSONException, which the catch
                        // absorbs.
                        String code = jsonObject.get("code").toString();
                        //成功请求应用商店
                        final String[] marketNames;
                        // Any other code ends the check without a prompt.
                        if("200".equals(code)){
                            //服务器返回数据
                            String data = jsonObject.get("data").toString();
                            // 获取PackageManager的实例
                            final PackageManager pm = getActivity().getPackageManager();
                            // 获得PackageInfo
                            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
                            // Worked example: a versionName of "v1.2.3" becomes "123" after the
                            // two replacements and gives 123; server data "124" gives 124, and 124
                            // > 123 shows the prompt.
                            String versionName = pi.versionName;
                            // Only a lowercase "v" is removed; any other non-digit left over makes
                            // Integer.valueOf below throw NumberFormatException, which the catch
                            // absorbs, so no prompt appears.
                            versionName = versionName.replace("v","");
                            versionName = versionName.replace(".","");
                            int serverVersionNumber = Integer.valueOf(data).intValue();
                            int localVersionNumber = Integer.valueOf(versionName).intValue();
                            //判断是否需要跳转
                            if(serverVersionNumber>localVersionNumber){
                                // An ACTION_MAIN intent with the APP_MARKET category matches the
                                // launchable activities of installed market apps.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory("android.intent.category.APP_MARKET");
                                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

                                // With no matching apps, nothing is shown even though a newer
                                // version exists.
                                int size = infos.size();
                                if(size>0){
                                    ArrayList<String> marketNameList = new ArrayList<String>();
                                    for(int i=0;i<size;i++){
                                        // The package of each matched activity is used, so a
                                        // market with several matching activities adds its name
                                        // more than once.
                                        String packageName = infos.get(i).activityInfo.packageName;
                                        // Each package is turned into a display name; packages not
                                        // in getMarketName's table become null entries in the list.
                                        marketNameList.add(getMarketName(packageName));
                                    }
                                    //所有应用商店
                                    marketNames = marketNameList.toArray(new String[marketNameList.size()]);
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        // The dialog is built inside runOnUiThread, which needs
                                        // the fragment's context to be an Activity, so it is shown
                                        // from the main thread whatever thread delivers the
                                        // callback.
                                        @Override
                                        public void run() {
                                            //显示所有的应用商店
                                            final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), marketNames, null);
                                            // The "\r\n" puts the title on two lines, at 14.5sp.
                                            dialog.title("更新提示\r\n请选择更新平台").titleTextSize_SP(14.5f).show();
                                            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                                                //选择打开指定应用商店app跳转及下载
                                                @Override
                                                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // The tapped name is mapped back to a package, so
                                                    // this depends on getMarketName and getMarketPackage
                                                    // being exact inverses.
                                                    openMarket(marketNames[position]);
                                                    // The sheet is dismissed only after openMarket has
                                                    // started the market activity.
                                                    dialog.dismiss();
                                                }
                                            });

                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Covers JSON errors, a missing package, non-numeric versions and a null
                        // activity alike: the trace is printed and no prompt is shown.
                        e.printStackTrace();
                    }

                }
            }

            // Network errors, cancellation and completion are all ignored, so a failed check is
            // invisible to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

        });
    }

    /**
     * 根据包名获取应用商店中文描述
     */
    private String getMarketName(String packageName){
        // Stays null for any package not listed below.
        String packageNameCh = null;
        if ("com.tencent.android.qqdownloader".equals(packageName)) {
            packageNameCh = "腾讯应用宝";
        }else if("com.qihoo.appstore".equals(packageName)) {
            packageNameCh = "360手机助手";
        }else if("com.baidu.appsearch".equals(packageName)) {
            packageNameCh = "百度手机助手";
        }else if("com.xiaomi.market".equals(packageName)) {
            packageNameCh = "小米应用商店";
        }else if("com.huawei.appmarket".equals(packageName)) {
            packageNameCh = "华为应用商店";
        }else if("com.wandoujia.phoenix2".equals(packageName)) {
            packageNameCh = "豌豆荚";
        }else if("com.dragon.android.pandaspace".equals(packageName)) {
            packageNameCh = "91手机助手";
        }else if("com.hiapk.marketpho".equals(packageName)) {
            packageNameCh = "安智应用商店";
        }else if("com.yingyonghui.market".equals(packageName)) {
            packageNameCh = "应用汇";
        }else if("com.tencent.qqpimsecure".equals(packageName)) {
            packageNameCh = "QQ手机管家";
        }else if("com.mappn.gfan".equals(packageName)) {
            packageNameCh = "机锋应用市场";
        }else if("com.pp.assistant".equals(packageName)) {
            packageNameCh = "PP手机助手";
        }else if("com.oppo.market".equals(packageName)) {
            packageNameCh = "OPPO应用商店";
        }else if("cn.goapk.market".equals(packageName)) {
            packageNameCh = "GO市场";
        }else if("zte.com.market".equals(packageName)) {
            packageNameCh = "中兴应用商店";
        }else if("com.yulong.android.coolmart".equals(packageName)) {
            packageNameCh = "宇龙Coolpad应用商店";
        }else if("com.lenovo.leos.appstore".equals(packageName)) {
            packageNameCh = "联想应用商店";
        }else if("com.coolapk.market".equals(packageName)) {
            packageNameCh = "cool市场";
        }
        // Each name returned here must appear in getMarketPackage with the same package, or the
        // reverse lookup after a tap fails.
        return packageNameCh;
    }

    /**
     * 根据包名唤起访问应用商店
     */
    private void openMarket(String marketName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The details id is this literal package string, not the value read from getPackageName in
        // getVersionUpdate.
        Uri uri = Uri.parse("market://details?id=" + "com.renmevio.healthmanagement");
        intent.setData(uri);
        // If getMarketPackage returns null, setPackage(null) lifts the package restriction and the
        // system may resolve the intent to any app that handles market URIs.
        intent.setPackage(getMarketPackage(marketName));
        startActivity(intent);
    }

    /**
     * 根据应用商店中文描述获取应用商店包名
     */
    private String getMarketPackage(String marketName){
        // Stays null for any name not listed below.
        String packageNameEn = null;
        if ("腾讯应用宝".equals(marketName)) {
            packageNameEn = "com.tencent.android.qqdownloader";
        }else if("360手机助手".equals(marketName)) {
            packageNameEn = "com.qihoo.appstore";
        }else if("百度手机助手".equals(marketName)) {
            packageNameEn = "com.baidu.appsearch";
        }else if("小米应用商店".equals(marketName)) {
            packageNameEn = "com.xiaomi.market";
        }else if("华为应用商店".equals(marketName)) {
            packageNameEn = "com.huawei.appmarket";
        }else if("豌豆荚".equals(marketName)) {
            packageNameEn = "com.wandoujia.phoenix2";
        }else if("91手机助手".equals(marketName)) {
            packageNameEn = "com.dragon.android.pandaspace";
        }else if("安智应用商店".equals(marketName)) {
            packageNameEn = "com.hiapk.marketpho";
        }else if("应用汇".equals(marketName)) {
            packageNameEn = "com.yingyonghui.market";
        }else if("QQ手机管家".equals(marketName)) {
            packageNameEn = "com.tencent.qqpimsecure";
        }else if("机锋应用市场".equals(marketName)) {
            packageNameEn = "com.mappn.gfan";
        }else if("PP手机助手".equals(marketName)) {
            packageNameEn = "com.pp.assistant";
        }else if("OPPO应用商店".equals(marketName)) {
            packageNameEn = "com.oppo.market";
        }else if("GO市场".equals(marketName)) {
            packageNameEn = "cn.goapk.market";
        }else if("中兴应用商店".equals(marketName)) {
            packageNameEn = "zte.com.market";
        }else if("宇龙Coolpad应用商店".equals(marketName)) {
            packageNameEn = "com.yulong.android.coolmart";
        }else if("联想应用商店".equals(marketName)) {
            packageNameEn = "com.lenovo.leos.appstore";
        }else if("cool市场".equals(marketName)) {
            packageNameEn = "com.coolapk.market";
        }
        return packageNameEn;
    }

    /**
     * 选择城市执行页面刷新操作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled pick or a null Intent leave both the label and the
        // preference unchanged.
        if (requestCode == REQUEST_CODE_PICK_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String city = data.getStringExtra("picked_city");
                    //判断是否为空
                    if (city == null || "".equals(city)) {
                        // An empty or missing pick resets only the label; the stored preference is
                        // kept, so the next bindData shows the previously saved city again.
                        mCityChoose.setText(getResources().getString(R.string.cp_no_city));
                    } else {
                        //存入数据
                        PreferencesUtils.getInstance().putPreferences("save_lasttime_city", city);
                        // Saving here lets bindData restore this pick on the next launch.
                        mCityChoose.setText(city);
                    }
                }
            }
        }
    }

    /**
     * 0.定位
     */
    @PermissionGranted(114)
    public void onLocationPermissionGranted() {
        // getCity is started on a new thread rather than on the thread that delivers the
        // permission result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCity();
            }
        }).start();

    }

    /**
     * Asks for one high-accuracy fix; the result arrives later in the listener, not as a return
     * value.
     */
    private void getCity() {

        //获取地图定位客户端
        mLocationClient = MyApplication.getAMapLocationClient();
        // When MyApplication has no client, a new one is made with the fragment's context and kept
        // only in mLocationClient.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getContext());
        }
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        locationOption.setOnceLocation(true);
        // Options and listener are set before startLocation; with setOnceLocation(true) a single
        // fix is requested.
        mLocationClient.setLocationOption(locationOption);
        //设置定位回调
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location is ignored, leaving whatever the label shows.
                if (aMapLocation != null) {
                    // Error code 0 is the success case; any other code shows the default text and
                    // keeps the saved preference.
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析aMapLocation获取相应内容。
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        // StringUtils.extractLocation combines city and district into one string,
                        // which is both displayed and saved, replacing a city from bindData or the
                        // picker.
                        String location = StringUtils.extractLocation(city, district);
                        mCityChoose.setText(location);
                        PreferencesUtils.getInstance().putPreferences("save_lasttime_city", location);
                    } else {
                        mCityChoose.setText(getResources().getString(R.string.cp_no_city));
                    }
                }
            }
        });
        // Starts the request; nothing in this method waits for the fix.
        mLocationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base handling runs before FePermissions processes the same result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The callback shows a dialog that cannot be cancelled; its positive button finishes the
        // host activity, and no listener is attached to the neutral settings button here.
        FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults, (deniedRequestCode, deniedPermissions, deniedResults, deniedMessage) -> {
            new PermissionSettingDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.permission_msg_request_failed_location))
                    .setNeutralText(getResources().getString(R.string.permission_text_go_setting))
                    .setPositiveText(getResources().getString(R.string.permission_text_i_know))
                    .setPositiveListener(view -> getActivity().finish())
                    .build().show();
        });
    }


}
