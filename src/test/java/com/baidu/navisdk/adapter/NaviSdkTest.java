/*
 * Robolectric tests of the navigation SDK adapter running without its engine jar. Init is expected
 * to fail after clearing stale resources and creating its folders, the loader and proxy to report
 * no engine, and launchNavigator to refuse fewer than two nodes. A Listener writes every init and
 * TTS callback into the events list, so each test compares the exact calls and their order. One
 * test swaps the loader's static class loader so the proxy reaches the Engine class, and it must
 * restore that field because later tests read it too.
 */
package com.baidu.navisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKLoader;
import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviSdkTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly built Activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one fixed word to events, so a test that expects only "failed" also
     * proves that auth, start and success never fired.
     */
    private class Listener implements BaiduNaviManager.NaviInitListener, BaiduNaviManager.TTSPlayStateListener {
        public void onAuthResult(int status, String msg) { events.add("auth"); }
        public void initStart() { events.add("start"); }
        public void initSuccess() { events.add("success"); }
        public void initFailed() { events.add("failed"); }
        public void playStart() { events.add("playStart"); }
        public void playEnd() { events.add("playEnd"); }
    }

    /** A mounted card (Robolectric's is in a temp folder); unmounted, PackageUtil's card path starts with "null/" in the working folder. */
    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void initClearsStaleResourcesAndFailsWithoutEngineJar() throws Exception {
        // A file named like an engine jar in the current resource folder; init is expected to
        // delete it even though init then fails.
        File stale = new File(activity.getDir("curRes", Context.MODE_PRIVATE), "BaiduNaviSDK_2.0.jar");
        assertTrue(stale.createNewFile());
        // With no engine jar, init reports only initFailed, yet still creates the new, backup and
        // native folders and leaves the SDK marked as not initialized.
        BaiduNaviManager.getInstance().init(activity, "/sdcard", "app", new Listener(), null);
        assertEquals(Collections.singletonList("failed"), events);
        assertFalse(stale.exists());
        assertTrue(new File(PackageUtil.getNewResPath()).isDirectory());
        assertTrue(new File(PackageUtil.getBakResPath()).isDirectory());
        assertTrue(new File(PackageUtil.getNativeSoPath()).isDirectory());
        assertFalse(BaiduNaviManager.isNaviInited());
    }

    @Test
    public void packageUtilPathsAndFlags() {
        PackageUtil.init(activity);
        assertEquals(activity.getDir("curRes", Context.MODE_PRIVATE).getAbsolutePath(), PackageUtil.getCurResPath());
        // The native library folder is the private libs folder with the device ABI appended as a
        // subfolder.
        assertEquals(activity.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + Build.CPU_ABI,
                PackageUtil.getNativeSoPath());
        assertTrue(PackageUtil.getSDCardResPath().endsWith("/baidunavisdk/rar"));
        assertFalse(PackageUtil.getCurResFlag() || PackageUtil.getBakResFlag() || PackageUtil.getNewResFlag());
        // Flags set before unInit are expected to survive the next init, while the backup flag set
        // after unInit is dropped, so after re-init cur and new read true and bak reads false.
        PackageUtil.setCurResFlag(true);
        PackageUtil.setNewResFlag(true);
        PackageUtil.unInit();
        PackageUtil.setBakResFlag(true); // no editor after unInit: ignored
        PackageUtil.init(activity);
        assertTrue(PackageUtil.getCurResFlag() && PackageUtil.getNewResFlag());
        assertFalse(PackageUtil.getBakResFlag());
    }

    @Test
    public void moduleRegistersCallbackThatEngineMessagesReach() throws Exception {
        NaviModuleImpl modules = NaviModuleFactory.getNaviModuleManager();
        assertSame(NaviModuleImpl.getInstance(), modules);
        // The third argument, 2, is the callback type the listener is registered under; the type-2
        // messages below reach it as playStart and then playEnd.
        BaiduNaviCommonModule module = modules.getNaviCommonModule(
                NaviModuleImpl.BNaviCommonModuleConstants.ROUTE_GUIDE_MODULE, activity, 2, new Listener());
        // Asking again with module 0 and a new listener gives back the same module instance.
        assertSame(module, modules.getNaviCommonModule(0, activity, 2, new Listener()));
        assertNull(module.getView());
        assertNull(modules.getView(0));
        BaiduNaviCommonModule.onCommonMessageBack(2, BaiduNaviManager.TTSPlayMsgType.PLAY_START_MSG, 0, 0, null);
        BaiduNaviCommonModule.onCommonMessageBack(2, BaiduNaviManager.TTSPlayMsgType.PLAY_END_MSG, 0, 0, null);
        assertEquals(Arrays.asList("playStart", "playEnd"), events);
        // Type 6 gets a Listener that does not match what that type expects, so dispatching to it
        // must throw SDKListenerMatchingException instead of calling it.
        BNaviCommonModuleController.getInstance().registerCallbackInterface(6, new Listener());
        try {
            BaiduNaviCommonModule.onCommonMessageBack(6, 1, 0, 0, new Bundle());
            throw new AssertionError("listener of the wrong type accepted");
        } catch (BNaviCommonModuleController.SDKListenerMatchingException expected) {
        }
    }

    @Test
    public void launchNavigatorNeedsTwoNodes() {
        BaiduNaviManager manager = BaiduNaviManager.getInstance();
        // Both a null node list and a one-node list are refused.
        assertFalse(manager.launchNavigator(activity, null, 1, true, null));
        assertFalse(manager.launchNavigator(activity, Collections.singletonList(new BNRoutePlanNode()), 1, true, null));
    }

    @Test
    public void loaderAndProxyWithoutEngine() {
        // Without an engine, every step reports that it is absent: load fails with a null context
        // and with PackageUtil initialized, no class loader is kept, the stub does not bind, the
        // version is empty and onCreate gives null.
        assertFalse(BaiduNaviSDKLoader.load(null));
        PackageUtil.init(activity);
        assertFalse(BaiduNaviSDKLoader.load(activity));
        assertNull(BaiduNaviSDKLoader.getSDKClassLoader());
        assertFalse(BaiduNaviSDKProxy.initBaiduNaviSDKStub());
        assertEquals("", BaiduNaviSDKProxy.getCurrentVersion());
        assertNull(BaiduNaviSDKProxy.onCreate(activity, 0));
    }

    @Test
    public void logOnlyWhileSwitchedOn() {
        // Only the message logged while the switch is on reaches ShadowLog, so the tag holds
        // exactly one entry, "on".
        BNOuterLogUtil.setLogSwitcher(false);
        BNOuterLogUtil.d("navi", "off");
        BNOuterLogUtil.setLogSwitcher(true);
        BNOuterLogUtil.d("navi", "on");
        assertEquals(1, ShadowLog.getLogsForTag("navi").size());
        assertEquals("on", ShadowLog.getLogsForTag("navi").get(0).msg);
        assertTrue(BNOuterLogUtil.getLogSwitcher());
    }

    /** Stands in for the engine's BaiduNaviSDKStub, which the SDK jar brings: records what the proxy calls. */
    public static class Engine {
        /**
         * Static, so the proxy's calls to the engine's static methods record into one list that
         * the test then reads.
         */
        static final List<String> calls = new ArrayList<>();
        public static void routeGuideSetVoiceModeInNavi(Integer mode) { calls.add("voice mode " + mode); }
        public static void routeGuideOnDestroy(Integer type) { calls.add("destroy " + type); }
        public static void setModuleParams(Integer module, Integer type, Bundle params) { calls.add("set params"); }
        /**
         * Returns a value built from type, so the test can see that the proxy passes its arguments
         * through and hands the result back.
         */
        public static Object getModuleInfo(Integer module, Integer type, Bundle params) { return "info " + type; }
    }

    @Test
    public void proxyCallsTheEngineMethodOfItsName() {
        // This loader answers the stub's class name with Engine and defers every other name to the
        // test's own loader, so initBaiduNaviSDKStub binds to Engine.
        BaiduNaviSDKLoader.clsLoader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                return name.equals("com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub") ? Engine.class : super.loadClass(name);
            }
        };
        try {
            assertTrue(BaiduNaviSDKProxy.initBaiduNaviSDKStub());
            BaiduNaviSDKProxy.routeGuideSetVoiceModeInNavi(1);
            assertEquals("info 2", BaiduNaviSDKProxy.getModuleInfo(0, 2, new Bundle()));
            // Only the voice-mode call is recorded, because getModuleInfo leaves calls untouched.
            assertEquals(Collections.singletonList("voice mode 1"), Engine.calls);
        } finally {
            // A null-parent loader reaches only bootstrap classes, so loading the stub fails; the
            // init call has to run before the field is cleared, so that later tests again see no
            // engine.
            BaiduNaviSDKLoader.clsLoader = new ClassLoader(null) {}; // finds no engine: the proxy drops it
            BaiduNaviSDKProxy.initBaiduNaviSDKStub();
            BaiduNaviSDKLoader.clsLoader = null;
        }
    }

    @Test
    public void resourceVersionsCompareByNumberPerPart() throws Exception {
        // compareVersion is private and is reached by reflection; it returns true when the first
        // name carries the newer version.
        Method newer = BaiduNaviManager.class.getDeclaredMethod("compareVersion", String.class, String.class);
        newer.setAccessible(true);
        BaiduNaviManager manager = BaiduNaviManager.getInstance();
        // Parts compare as numbers, not text: 10 beats 9 even though "1" sorts before "9", and
        // with equal leading parts 3.0.1 beats 3.0 because it has an extra part.
        assertTrue((Boolean) newer.invoke(manager, "BaiduNaviSDK_Resource_3.10.png", "BaiduNaviSDK_Resource_3.9.png"));
        assertTrue((Boolean) newer.invoke(manager, "BaiduNaviSDK_Resource_3.0.1.png", "BaiduNaviSDK_Resource_3.0.png"));
    }
}
