/*
 * Sets up the app process once at start: it initializes the speech, xUtils, map, preferences and
 * image-loading libraries, builds the location client and the WeChat API object, then starts
 * TraceServiceImpl through DaemonEnv. Other code reads these results through static fields and
 * getters, so they are filled only after onCreate has run. The user info is held in memory only
 * and stays null until setUserInfo is called.
 */
package com.renmevio.healthmanagement;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.amap.api.location.AMapLocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renmevio.healthmanagement.bean.UserInfoBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.service.TraceServiceImpl;
import com.renmevio.healthmanagement.service.xdandroid.DaemonEnv;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * Application context returned by getContext; null until onCreate assigns it.
     */
    private static Context context;
    private static UserInfoBean userInfo;
    private static AMapLocationClient mLocationClient;
    public static IWXAPI mWeixinAPI;
    public static final boolean DEVELOPER_MODE = false;
    public Vibrator mVibrator;

    /**
     * App启动时加载
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 讯飞语音初始化，id为注册应用后分配的值。
         */
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        x.Ext.init(this);
        SDKInitializer.initialize(getApplicationContext());
        // Runs before any activity starts, so later PreferencesUtils.getInstance calls, such as
        // MainActivity's login flag read, find the instance created here.
        PreferencesUtils.createInstance(this);
        initImageLoader(getApplicationContext());
        context = getApplicationContext();
        mLocationClient = new AMapLocationClient(this);
        registerToWX();
        initImageLoader(getApplicationContext());
        // Set log level.
        BNOuterLogUtil.setLogSwitcher(true);

        DaemonEnv.initialize(this, TraceServiceImpl.class, 360000);
        // Cleared before the start call below, so a stop flag left true does not carry into this
        // start.
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
    }

    /**
     * 初始化图片加载器
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // NORM_PRIORITY is 5, so image threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by an MD5 hash of the image URI, and the cap below is
        // 52,428,800 bytes.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recent display request first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 开发调试模式打开日志输出
        config.writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 将该app注册到微信
     */

    private void registerToWX() {
        // The true argument turns on signature checking; registerApp then registers the same app
        // id with WeChat.
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");

    }

    public static Context getContext() {
        return context;
    }

    public static AMapLocationClient getAMapLocationClient() {
        return mLocationClient;
    }

    public static UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the shared user info seen by every caller of getUserInfo; passing null clears it.
     */
    public static void setUserInfo(UserInfoBean userInfo) {
        MyApplication.userInfo = userInfo;
    }

}
