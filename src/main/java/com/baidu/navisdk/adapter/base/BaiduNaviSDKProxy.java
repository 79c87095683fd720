/*
 * Forwards calls from the app-facing navigation API to the static methods of a stub class that is
 * loaded at runtime through the SDK class loader. init has BaiduNaviSDKLoader load the SDK, loads
 * the stub class into a shared static field, then reflectively calls the stub's own init; each
 * failure along that path is reported to BaiduNaviManager through naviManagerInitFailed. Later
 * calls look up a Method on the stored class, cache it in a shared static map and invoke it with a
 * null receiver, since the targets are static. Until init has loaded the stub class, the
 * forwarding methods do nothing and return null, false or an empty string. Resource path queries
 * and common-module messages bypass the stub and go to PackageUtil and BaiduNaviCommonModule.
 */
package com.baidu.navisdk.adapter.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviCommonModuleController;
import com.baidu.navisdk.adapter.BaiduNaviCommonModule;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.PackageUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaiduNaviSDKStub 的反射代理类
 */
public class BaiduNaviSDKProxy {

    private static final String TAG = "BaiduNaviSDKProxy";

    /**
     * Resolved through the SDK class loader from BaiduNaviSDKLoader, not through the loader of
     * this class.
     */
    private static final String BAIDUNAVIMANAGERSTUB_CLASS = "com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub";
    private static BNOuterTTSPlayerCallback mTTSCallback = null;

    /**
     * Read only by onNaviGuideEnd and notifyOtherAction; while it is null both of those calls do
     * nothing.
     */
    private static BNRouteGuideManager.OnNavigationListener navigationlistener = null;

    // 与com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub相对应的类
    private static Object mBaiduNaviManagerImpl = null;

    // 已查找到的反射方法缓存
    private static Map<String, Object> mMethods = new HashMap<String, Object>();

    /**
     * Same as the full overload with a null TTS handler.
     */
    public static void init(Activity activity, String appFolderName, String appName, String libName, String apiType,
            BNOuterTTSPlayerCallback ttsCallback) {
        init(activity, appFolderName, appName, libName, apiType, ttsCallback, null);
    }

    /**
     * Steps run in order: load the SDK, load the stub class, send the old-shell and log settings,
     * then call the stub's init; a failed step logs and calls naviManagerInitFailed instead of
     * continuing.
     */
    public static void init(Activity activity, String appFolderName, String appName, String libName, String apiType,
            BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler) {

        mTTSCallback = ttsCallback;

        // Only when the SDK loads is the stub class looked up, because initBaiduNaviSDKStub needs
        // the loader that this call prepares.
        boolean loadSuccess = BaiduNaviSDKLoader.load(activity);

        if (loadSuccess) {
            boolean bootJarResult = initBaiduNaviSDKStub();

            if (bootJarResult) {
                // Both calls go through reflectWithParams, which needs mBaiduNaviManagerImpl set
                // by the previous step, so they must come after initBaiduNaviSDKStub; they reach
                // the stub before its init runs.
                setIsUsingOldShell();
                setLogSwitcher(BNOuterLogUtil.getLogSwitcher());

                // Cached under the bare name "init", which stays apart from the "name_count" keys
                // that reflectWithParams uses.
                Method initMtd = (Method) mMethods.get("init");
                if (initMtd == null) {

                    try {
                        // getMethod matches exact parameter types, so the stub's init must declare
                        // boxed Boolean and Handler in this order.
                        initMtd = ((Class) mBaiduNaviManagerImpl).getMethod("init", ClassLoader.class, Activity.class,
                                String.class, String.class, String.class, String.class, ClassLoader.class,
                                Boolean.class, Handler.class);
                        if (initMtd != null) {
                            mMethods.put("init", initMtd);
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        BNOuterLogUtil.d(TAG, e.toString());
                        naviManagerInitFailed();
                        return;
                    }
                }

                if (initMtd != null) {
                    try {

                        // With a TTS callback the stub gets true and a null handler; without one
                        // it gets false and the caller's handler, so ttsHandler only reaches the
                        // stub when ttsCallback is null.
                        if (ttsCallback != null) {
                            // Passes two loaders: the one that loaded this proxy class and the SDK
                            // loader held by BaiduNaviSDKLoader.
                            initMtd.invoke(null, BaiduNaviSDKProxy.class.getClassLoader(), activity, appFolderName,
                                    appName, libName, apiType, BaiduNaviSDKLoader.clsLoader, true, null);
                        } else {
                            initMtd.invoke(null, BaiduNaviSDKProxy.class.getClassLoader(), activity, appFolderName,
                                    appName, libName, apiType, BaiduNaviSDKLoader.clsLoader, false, ttsHandler);
                        }

                    } catch (Exception e) {
                        // Reflection errors and any exception thrown inside the stub's init arrive
                        // here wrapped, and count as an init failure.
                        e.printStackTrace();
                        BNOuterLogUtil.d(TAG, e.toString());
                        naviManagerInitFailed();
                    }
                } else {
                    BNOuterLogUtil.d(TAG, "can not find method init() in the class BaiduNaviSDKStub");
                    naviManagerInitFailed();
                }
            } else {
                BNOuterLogUtil.d(TAG, "load class BaiduNaviSDKStub : " + bootJarResult);
                naviManagerInitFailed();
            }
        } else {
            BNOuterLogUtil.d(TAG, "load sdk jar : " + loadSuccess);
            naviManagerInitFailed();
        }
    }

    /**
     * Returns true once the stub class has been loaded through the SDK loader; a missing loader
     * returns false without touching the field.
     */
    public static boolean initBaiduNaviSDKStub() {
        if (BaiduNaviSDKLoader.getSDKClassLoader() == null) {
            return false;
        }
        try {
            mBaiduNaviManagerImpl = BaiduNaviSDKLoader.getSDKClassLoader().loadClass(BAIDUNAVIMANAGERSTUB_CLASS);
        } catch (Exception e) {
            // Clearing the field on failure makes every forwarding method treat the stub as
            // absent.
            mBaiduNaviManagerImpl = null;
            BNOuterLogUtil.d(TAG, e.toString());
        }

        return mBaiduNaviManagerImpl != null;
    }

    public static boolean isNaviInited() {

        // A null result (stub not loaded, method missing or invoke throwing) becomes false; a
        // non-null result is cast, so the stub method must return a Boolean.
        Object retObj = reflectWithParams("isNaviInited", true);
        if (retObj != null) {
            return (Boolean) (retObj);
        } else {
            BNOuterLogUtil.d(TAG, "refect error:isNaviInited()");
        }

        return false;
    }

    public static boolean isNaviSoLoadSuccess() {
        // Same null-to-false handling as isNaviInited.
        Object retObj = reflectWithParams("isNaviSoLoadSuccess", true);
        if (retObj != null) {
            return (Boolean) (retObj);
        } else {
            BNOuterLogUtil.d(TAG, "refect error:isNaviSoLoadSuccess()");
        }

        return false;

    }

    public static void uninit() {
        // The stub's return value is discarded.
        reflectWithParams("uninit", false);
    }

    public static boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int locationType,
            boolean needJumpWhenAuthFailed) {
        // Overload without an event listener, so setIsOldLaunch is not sent.
        return launchNavigator(activity, nodes, locationType, needJumpWhenAuthFailed, null);
    }

    public static boolean launchNavigator(Activity mActivity, List<BNRoutePlanNode> locationNode, int locationType,
            boolean needJumpWhenAuthFailed, final BaiduNaviManager.NavEventListener navEventListener) {

        // A route needs a start and an end: a null list or a one-node list returns false without
        // touching the stub.
        if (locationNode == null || locationNode.size() <= 1) {
            return false;
        }

        if (mBaiduNaviManagerImpl != null) {
            // The listener itself never reaches the stub; its only effect is to send
            // setIsOldLaunch before the launch.
            if (navEventListener != null) {
                setIsOldLaunch();
            }

            Method launchNavigatorMtd = (Method) mMethods.get("launchNavigator");
            if (launchNavigatorMtd == null) {

                try {
                    // Looked up once, then cached under "launchNavigator"; a missing method
                    // returns false on every call since nothing is cached.
                    launchNavigatorMtd = ((Class) mBaiduNaviManagerImpl).getMethod("launchNavigator", ClassLoader.class,
                            List.class, Activity.class, Integer.class, Boolean.class);
                    if (launchNavigatorMtd != null) {
                        mMethods.put("launchNavigator", launchNavigatorMtd);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                    return false;
                }
            }

            if (launchNavigatorMtd != null) {
                try {
                    // locationType and the flag are boxed to Integer and Boolean to match the
                    // lookup; the result is cast to Boolean, and an invoke failure falls through
                    // to false.
                    return (Boolean) launchNavigatorMtd.invoke(null, BNRoutePlanNode.class.getClassLoader(),
                            locationNode, mActivity, locationType, needJumpWhenAuthFailed);
                } catch (Exception e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                }
            }
        }

        return false;
    }

    /**
     * Relays the end of guidance to the registered listener, if any.
     */
    public static void onNaviGuideEnd() {
        if (navigationlistener != null) {
            navigationlistener.onNaviGuideEnd();
        }
    }

    /**
     * Passes the action and its arguments through unchanged to the listener.
     */
    public static void notifyOtherAction(Integer actionType, Integer arg1, Integer arg2, Object o) {
        if (navigationlistener != null) {
            navigationlistener.notifyOtherAction(actionType, arg1, arg2, o);
        }
    }

    public static void routeGuideForceQuitNaviWithoutDialog() {
        reflectWithParams("routeGuideForceQuitNaviWithoutDialog", false);
    }

    public static void routeGuideSetVoiceModeInNavi(Integer mode) {
        // The mode is boxed to Integer, so the stub method must take an Integer.
        reflectWithParams("routeGuideSetVoiceModeInNavi", false, mode);
    }

    /**
     * Returns the stub's Boolean result, or false when the stub is absent, the method is missing
     * or the call throws.
     */
    public static boolean routeGuideResetEndNodeInNavi(BNRoutePlanNode endnode) {
        Method routeGuideResetEndNodeInNaviMtd = (Method) mMethods.get("routeGuideResetEndNodeInNavi");

        if (mBaiduNaviManagerImpl != null) {
            if (routeGuideResetEndNodeInNaviMtd == null) {
                try {
                    // Declared with an Object parameter, so any node type is accepted by the
                    // lookup, with this proxy's class loader passed first.
                    routeGuideResetEndNodeInNaviMtd = ((Class) mBaiduNaviManagerImpl).getMethod(
                            "routeGuideResetEndNodeInNavi", ClassLoader.class, Object.class);
                    if (routeGuideResetEndNodeInNaviMtd != null) {
                        mMethods.put("routeGuideResetEndNodeInNavi", routeGuideResetEndNodeInNaviMtd);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                    return false;
                }
            }
            if (routeGuideResetEndNodeInNaviMtd != null) {

                try {
                    return (Boolean) routeGuideResetEndNodeInNaviMtd.invoke(null,
                            BNRoutePlanNode.class.getClassLoader(), endnode);
                } catch (Exception e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                }
            }
        }

        return false;
    }

    public static void routeGuideShowCustomizedLayer(Boolean show) {
        // The stub method must take a boxed Boolean.
        reflectWithParams("routeGuideShowCustomizedLayer", false, show);
    }

    /**
     * Sends the items to the stub; nothing is returned, and failures are only logged.
     */
    public static void routeGuideSetCustomizedLayerItems(List<BNRouteGuideManager.CustomizedLayerItem> items) {
        Method setCustomizedLayerItemsMtd = (Method) mMethods.get("routeGuideSetCustomizedLayerItems");

        if (mBaiduNaviManagerImpl != null) {
            if (setCustomizedLayerItemsMtd == null) {
                try {
                    // Unlike the other explicit lookups, the list comes first and the class loader
                    // second.
                    setCustomizedLayerItemsMtd = ((Class) mBaiduNaviManagerImpl).getMethod(
                            "routeGuideSetCustomizedLayerItems", List.class, ClassLoader.class);
                    if (setCustomizedLayerItemsMtd != null) {
                        mMethods.put("routeGuideSetCustomizedLayerItems", setCustomizedLayerItemsMtd);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                    return;
                }
            }
            if (setCustomizedLayerItemsMtd != null) {

                try {
                    setCustomizedLayerItemsMtd.invoke(null, items,
                            BNRouteGuideManager.CustomizedLayerItem.class.getClassLoader());
                } catch (Exception e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                }
            }
        }
    }

    // 按方法名和参数个数（最多3个）反射调用 BaiduNaviSDKStub 的静态方法，方法按 "名称_参数个数" 缓存
    private static Object reflectWithParams(String methodName, Boolean hasReturnObj, Object... objParams) {
        // Returns null when the stub is absent, when more than three arguments are given, on any
        // failure, and always when hasReturnObj is false.
        if (mBaiduNaviManagerImpl != null) {
            if (objParams.length <= 3) {
                // The key joins name and argument count, for example setModuleParams with three
                // arguments is cached as "setModuleParams_3", so one name can cache several
                // arities.
                Method mtd = (Method) mMethods.get((methodName + "_" + objParams.length));
                if (mtd == null) {
                    try {
                        switch (objParams.length) {
                            case 0:
                                mtd = ((Class) mBaiduNaviManagerImpl).getMethod(methodName);
                                break;
                            case 1:
                                // Parameter types come from each argument's runtime class, so a
                                // null argument throws a NullPointerException that this method
                                // does not catch; primitives arrive boxed, so the stub must
                                // declare Integer or Boolean, and a subclass instance will not
                                // match a method declared with its superclass.
                                mtd = ((Class) mBaiduNaviManagerImpl).getMethod(methodName, objParams[0].getClass());
                                break;
                            case 2:
                                mtd = ((Class) mBaiduNaviManagerImpl).getMethod(methodName, objParams[0].getClass(),
                                        objParams[1].getClass());
                                break;
                            case 3:
                                mtd = ((Class) mBaiduNaviManagerImpl).getMethod(methodName, objParams[0].getClass(),
                                        objParams[1].getClass(), objParams[2].getClass());
                                break;
                            default:
                                break;
                        }
                    } catch (NoSuchMethodException e) {
                        // A failed lookup is not cached, so it is retried and logged on every
                        // call.
                        e.printStackTrace();
                        BNOuterLogUtil.d(TAG, e.toString());
                        return null;
                    }
                    if (mtd != null) {
                        mMethods.put((methodName + "_" + objParams.length), mtd);
                    }
                }

                if (mtd == null) {
                    BNOuterLogUtil.d(TAG, "SDK has no such Method exception");
                } else {

                    try {
                        switch (objParams.length) {
                            case 0:
                                // Without a requested return value the result is dropped and the
                                // method falls through to return null.
                                if (!hasReturnObj) {
                                    mtd.invoke(null);
                                } else {
                                    return mtd.invoke(null);
                                }
                                break;
                            case 1:
                                if (!hasReturnObj) {
                                    mtd.invoke(null, objParams[0]);
                                } else {
                                    return mtd.invoke(null, objParams[0]);
                                }
                                break;
                            case 2:
                                if (!hasReturnObj) {
                                    mtd.invoke(null, objParams[0], objParams[1]);
                                } else {
                                    return mtd.invoke(null, objParams[0], objParams[1]);
                                }
                                break;
                            case 3:
                                if (!hasReturnObj) {
                                    mtd.invoke(null, objParams[0], objParams[1], objParams[2]);
                                } else {
                                    return mtd.invoke(null, objParams[0], objParams[1], objParams[2]);
                                }
                                break;
                            default:
                                BNOuterLogUtil.d(TAG, "use reflectWithoutParam method with more than 3 params error");
                                return null;
                        }

                    } catch (Exception e) {
                        // Exceptions thrown by the stub arrive wrapped from invoke and are only
                        // logged.
                        e.printStackTrace();
                        BNOuterLogUtil.d(TAG, e.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the BaiduNaviManager singleton through getInstance and calls its non-public initFailed,
     * made accessible first; any reflection failure is only logged.
     */
    private static void naviManagerInitFailed() {
        try {
            Class cl = Class.forName("com.baidu.navisdk.adapter.BaiduNaviManager");
            if (cl != null) {
                Method metGetObject = cl.getMethod("getInstance");
                Object obj = metGetObject.invoke(null);

                Method metIniFailed = cl.getDeclaredMethod("initFailed");
                metIniFailed.setAccessible(true);
                metIniFailed.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BNOuterLogUtil.d(TAG, e.toString());
        }
    }

    private static void naviManagerInitSuccess() {
        try {
            Class cl = Class.forName("com.baidu.navisdk.adapter.BaiduNaviManager");
            if (cl != null) {
                Method metGetObject = cl.getMethod("getInstance");
                Object obj = metGetObject.invoke(null);

                Method metInitSuccess = cl.getDeclaredMethod("initSuccess");
                metInitSuccess.setAccessible(true);
                metInitSuccess.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BNOuterLogUtil.d(TAG, e.toString());
        }
    }

    // package.
    public static void setNewResFlag(Boolean isNew) {
        // These package calls use PackageUtil directly and work whether or not the stub is loaded.
        PackageUtil.setNewResFlag(isNew);
    }

    public static String getNewResPath() {
        return PackageUtil.getNewResPath();
    }

    public static String getSDCardResPath() {
        return PackageUtil.getSDCardResPath();
    }

    public static String getCurResPath() {
        return PackageUtil.getCurResPath();
    }

    // UI.
    public static View onCreate(Activity activity, Integer type) {
        // Returns the View the stub builds for this activity and type, or null when the stub is
        // absent, the lookup fails or the call throws.
        Method onCreateMtd = (Method) mMethods.get("onCreate");

        if (mBaiduNaviManagerImpl != null) {
            if (onCreateMtd == null) {
                try {
                    onCreateMtd = ((Class) mBaiduNaviManagerImpl).getMethod("onCreate", Activity.class, Integer.class);
                    if (onCreateMtd != null) {
                        mMethods.put("onCreate", onCreateMtd);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                    return null;
                }
            }
            if (onCreateMtd != null) {

                try {
                    return (View) onCreateMtd.invoke(null, activity, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    BNOuterLogUtil.d(TAG, e.toString());
                }
            }
        }

        return null;
    }

    public static void onResume(Integer type) {
        // The lifecycle calls forward the page type as one Integer; each name is cached separately
        // with suffix "_1".
        reflectWithParams("onResume", false, type);
    }

    public static void onStart(Integer type) {
        reflectWithParams("onStart", false, type);
    }

    public static void onPause(Integer type) {
        reflectWithParams("onPause", false, type);
    }

    public static void onStop(Integer type) {
        reflectWithParams("onStop", false, type);
    }

    public static void onDestroy(Integer type) {
        reflectWithParams("onDestroy", false, type);
    }

    public static void onBackPressed(Integer type) {
        // Looks up "onBackPress" with one argument, cached as "onBackPress_1"; the two-argument
        // overload looks up "onBackPressed", so the two reach different stub methods.
        reflectWithParams("onBackPress", false, type);
    }

    public static void onConfigurationChanged(Integer type, Configuration newConfig) {
        // The lookup uses the runtime class of newConfig, which must match the stub's declared
        // parameter type exactly.
        reflectWithParams("onConfigurationChanged", false, type, newConfig);
    }

    public static Object onCommonMessageBack(Integer type, Integer what, Integer arg1, Integer arg2, Bundle data)
            throws BNaviCommonModuleController.SDKListenerMatchingException {

        // Handled by BaiduNaviCommonModule without the stub, and its listener-matching exception
        // is passed on to the caller.
        return BaiduNaviCommonModule.onCommonMessageBack(type, what, arg1, arg2, data);
    }

    // Navi setting.
    public static void onBackPressed(Integer type, Boolean quitConfirm) {
        // Looked up as "onBackPressed" with Integer and Boolean parameters.
        reflectWithParams("onBackPressed", false, type, quitConfirm);
    }

    public static void setModuleParams(Integer moduleType, Integer paramsType, Bundle bundle) {
        // For example setModuleParams(1, 2, bundle) looks up a stub method taking Integer, Integer
        // and the bundle's runtime class, cached as "setModuleParams_3".
        reflectWithParams("setModuleParams", false, moduleType, paramsType, bundle);
    }

    public static Object getModuleInfo(Integer moduleType, Integer paramsType, Bundle bundle) {
        // Returns whatever the stub returns, or null when the stub is absent or the call fails.
        return reflectWithParams("getModuleInfo", true, moduleType, paramsType, bundle);
    }

    public static void setLogSwitcher(Boolean on) {
        // Called from init before the stub's init, with the value held by BNOuterLogUtil.
        reflectWithParams("setLogSwitcher", false, on);
    }

    public static void setIsUsingOldShell() {
        reflectWithParams("setIsUsingOldShell", false);
    }

    public static void setIsOldLaunch() {
        reflectWithParams("setIsOldLaunch", false);
    }

    public static void setVoiceMode(Integer voiceMode) {
        reflectWithParams("setVoiceMode", false, voiceMode);
    }

    public static void setShowTotalRoadConditionBar(Integer type) {
        reflectWithParams("setShowTotalRoadConditionBar", false, type);
    }

    public static void setDayNightMode(Integer dayNightMode) {
        reflectWithParams("setDayNightMode", false, dayNightMode);
    }

    public static void setPowerSaveMode(Integer isEnable) {
        reflectWithParams("setPowerSaveMode", false, isEnable);
    }

    public static void setNaviSdkParam(Bundle naviSdkParams) {
        reflectWithParams("setNaviSdkParam", false, naviSdkParams);
    }

    public static void setIsAutoQuitWhenArrived(boolean isAutoQuit) {
        // The primitive is boxed when passed as a vararg, so the stub must declare a Boolean
        // parameter.
        reflectWithParams("setIsAutoQuitWhenArrived", false, isAutoQuit);
    }

    public static void setRealRoadCondition(Integer showRealRoad) {
        reflectWithParams("setRealRoadCondition", false, showRealRoad);
    }

    public static void setHudState(boolean enable) {
        // Boxed to Boolean like setIsAutoQuitWhenArrived.
        reflectWithParams("setHudState", false, enable);
    }

    /**
     * Not cached: the method is looked up on every call. An absent stub gives an empty string,
     * while a lookup or invoke failure gives null.
     */
    public static String getCurrentVersion() {
        if (mBaiduNaviManagerImpl != null) {
            try {
                Method initMtd = ((Class) mBaiduNaviManagerImpl).getMethod("getCurrentVersion");
                if (initMtd != null) {
                    return (String) initMtd.invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return "";
    }

}
