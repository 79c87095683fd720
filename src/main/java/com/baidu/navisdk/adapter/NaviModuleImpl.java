/*
 * Keeps one BaiduNaviCommonModule per module type in a static map and re-initialises it on each
 * request. getNaviCommonModule creates and caches a module the first time a type is asked for,
 * then passes the activity and callback to initModule on every call. getView only reads that
 * cache, so it returns null for a type that has never been requested through getNaviCommonModule.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

public class NaviModuleImpl {

    public interface BNaviCommonModuleConstants {
        public static final int ROUTE_GUIDE_MODULE = 0; // 导航界面模块
    }

    private static NaviModuleImpl instance = new NaviModuleImpl();

    public static NaviModuleImpl getInstance() {
        return instance;
    }

    /**
     * Static, so every caller shares one cache for the whole process; it is a plain HashMap with
     * no locking around it.
     */
    static private HashMap<Integer, BaiduNaviCommonModule> mHashMap = new HashMap<>();

    public View getView(int mouduleType) {
        if(null != mHashMap.get(mouduleType)) {
            return mHashMap.get(mouduleType).getView();
        }
        return null;
    }

    /**
     * 获取不同类型UI模块
     *
     * @param moduleType         根据模块的类型,获取module
     * @param mActivity          调用模块的Activity
     * @param callbackType       回调类型
     * @param mBNaviBaseCallback 回调接口
     */
    public BaiduNaviCommonModule getNaviCommonModule(int moduleType, Activity mActivity, int callbackType,
                                                     BNaviBaseCallback mBNaviBaseCallback) {
        BaiduNaviCommonModule mBaiduNaviCommonModule = null;
        if (mHashMap.containsKey(moduleType)) {
            mBaiduNaviCommonModule = mHashMap.get(moduleType);
        }
        // Also covers a key that is present but mapped to null, so the caller always gets a
        // non-null module back.
        if (mBaiduNaviCommonModule == null) {
            mBaiduNaviCommonModule = new BaiduNaviCommonModule();
            mHashMap.put(moduleType, mBaiduNaviCommonModule);
        }
        // Runs for cached modules too, so a second request with another activity or callback
        // re-initialises the same object instead of making a new one.
        mBaiduNaviCommonModule.initModule(moduleType, mActivity, callbackType, mBNaviBaseCallback);
        return mBaiduNaviCommonModule;
    }
}
