package com.renmevio.healthmanagement.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.activity.AppIntroductionActivity;
import com.renmevio.healthmanagement.activity.activity.DoctorActivity;
import com.renmevio.healthmanagement.activity.activity.SimpleDrugs_Activity;
import com.renmevio.healthmanagement.activity.alarmclock.MedicationReminderActivity;
import com.renmevio.healthmanagement.activity.healthmanagement.HealthManagementActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.view.dialog.ActionSheetDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static com.renmevio.healthmanagement.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Each test runs against its own server with this phone registered and logged in, so the
     * screen's start-up requests have a user.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000052", "abc123");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedLocationShowsAndSavesTheCityWhichTheNextStartShows() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.6);
        fix.setLongitude(119.0);
        fix.setTime(System.currentTimeMillis());
        // A last known GPS fix, and the geocoder answer AMapLocationClient's geocoder gives for
        // it; for the sub-locality 淳安县 the screen is expected to show and save 淳安.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setSubLocality("淳安县");
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        MainActivity main = start();
        TestSupport.waitFor(() -> "淳安".equals(city(main)));
        assertEquals("淳安", PreferencesUtils.getInstance().getPreferences("save_lasttime_city", ""));

        // With the permission now denied, the next start cannot locate, yet it still shows the
        // city saved by the first start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("淳安", city(start()));
    }

    @Test
    public void noFixShowsNoCityAndKeepsTheSavedOne() {
        PreferencesUtils.getInstance().putPreferences("save_lasttime_city", "北京");
        // Granted, but no last known location is set, so the screen shows the no-city text and the
        // saved city stays as it was.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start();
        TestSupport.waitFor(() -> app.getString(R.string.cp_no_city).equals(city(main)));
        assertEquals("北京", PreferencesUtils.getInstance().getPreferences("save_lasttime_city", ""));
    }

    @Test
    public void deniedLocationShowsTheDialogWhoseButtonFinishes() {
        // The permission is not granted here, so creating the screen asks for fine location.
        MainActivity main = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The mask keeps the low 16 bits of the request code, so the check still holds if higher
        // bits are set.
        assertEquals(114, asked.requestCode & 0xffff);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_msg_request_failed_location), shadowOf(dialog).getMessage().toString());
        // Any cancel now fails the test, so the back press below proves the dialog cannot be
        // cancelled and stays open.
        dialog.setOnCancelListener(d -> { throw new AssertionError("cancelable"); });
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedCityShowsAndIsSavedAndBackPicksNothing() {
        PreferencesUtils.getInstance().putPreferences("save_lasttime_city", "北京");
        MainActivity main = start();
        ChooseCityActivity back = openCities(main);
        // Leaving the chooser with back and handing its result to the home screen leaves the saved
        // 北京 showing.
        back.onBackPressed();
        shadowOf(main).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals("北京", city(main));

        ChooseCityActivity choose = openCities(main);
        ListView cities = findList((ViewGroup) choose.getWindow().getDecorView());
        // Tapping row 1 sets RESULT_OK; that row's city is then expected both on the home screen
        // and in the saved preference.
        cities.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        String picked = (String) cities.getItemAtPosition(1);
        shadowOf(main).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(picked, city(main));
        assertEquals(picked, PreferencesUtils.getInstance().getPreferences("save_lasttime_city", ""));
    }

    @Test
    public void newerVersionOffersTheInstalledMarketsAndOpensTheTappedOne() {
        // 107 is newer than the app's 1.0.6, so the sheet lists both markets by name, in the order
        // they were added.
        backend.server().setLatestVersion(107);
        addMarkets("com.xiaomi.market", "com.huawei.appmarket");
        MainActivity main = start();
        ListView list = waitForSheet();
        assertEquals(2, list.getCount());
        assertEquals("小米应用商店", list.getItemAtPosition(0));
        assertEquals("华为应用商店", list.getItemAtPosition(1));

        // Tapping the second row opens this app's market details link aimed at that market's
        // package and closes the sheet.
        list.performItemClick(null, 1, 1);
        Intent opened = marketIntent(main);
        assertEquals("market://details?id=com.renmevio.healthmanagement", opened.getDataString());
        assertEquals("com.huawei.appmarket", opened.getPackage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionOffersNothing() {
        backend.server().setLatestVersion(106); // 1.0.6
        addMarkets("com.xiaomi.market");
        start();
        assertNull(sheetWithin(1000));
    }

    // Rules the update check rests on.

    @Test
    public void versionNameIsComparedByItsDigitsOnly() {
        // Only the digits of versionName count, so "v1.1.0" reads as 110: 109 brings no sheet and
        // 111 does.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "v1.1.0";
        addMarkets("com.xiaomi.market");
        backend.server().setLatestVersion(109);
        start();
        assertNull(sheetWithin(1000));
        backend.server().setLatestVersion(111);
        start();
        waitForSheet();
    }

    @Test
    public void everyKnownMarketIsNamedAndItsNameLeadsBackToIt() {
        String[] markets = {"com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.baidu.appsearch",
                "com.xiaomi.market", "com.huawei.appmarket", "com.wandoujia.phoenix2", "com.dragon.android.pandaspace",
                "com.hiapk.marketpho", "com.yingyonghui.market", "com.tencent.qqpimsecure", "com.mappn.gfan",
                "com.pp.assistant", "com.oppo.market", "cn.goapk.market", "zte.com.market",
                "com.yulong.android.coolmart", "com.lenovo.leos.appstore", "com.coolapk.market", "org.example.store"};
        // The first 18 packages are known markets and the last one is not; each row is tapped in
        // turn.
        backend.server().setLatestVersion(107);
        addMarkets(markets);
        MainActivity main = start();
        ListView list = waitForSheet();
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < markets.length; i++) {
            names.add(list.getItemAtPosition(i));
            list.performItemClick(null, i, i);
            // a market outside the table has a blank row and leaves the choice to the system
            assertEquals(i < 18 ? markets[i] : null, marketIntent(main).getPackage());
        }
        // All 19 names differ, and the unknown market's name is the empty string.
        assertEquals(markets.length, names.size());
        assertTrue(names.contains(""));
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = start();
        TestSupport.lastStarted(); // drop the location request
        // Tiles and screens pair by index, and lastStarted after each tap returns the screen that
        // tap opened.
        int[] tiles = {R.id.scan_code, R.id.medication_reminder, R.id.healthmanagement, R.id.historical_collection, R.id.view_image};
        Class<?>[] screens = {SimpleDrugs_Activity.class, MedicationReminderActivity.class, HealthManagementActivity.class,
                DoctorActivity.class, AppIntroductionActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), TestSupport.lastStarted());
        }
    }

    private void addMarkets(String... packages) {
        // Each package becomes an activity resolving this APP_MARKET launcher intent, so a query
        // for that intent finds it.
        Intent market = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.APP_MARKET");
        for (String pkg : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        }
    }

    private static ListView waitForSheet() {
        // The sheet counts as shown once the latest dialog is an ActionSheetDialog; its first
        // ListView holds the market rows.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        return findList((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The update sheet shown within the time (the reply of the local stand-in takes milliseconds), or null. */
    private static Dialog sheetWithin(long millis) {
        // Idles in real time for the whole span, then returns the latest dialog, which is null
        // when none was shown.
        TestSupport.settle(millis);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent marketIntent(MainActivity main) {
        Intent opened;
        // Skips started intents until the first ACTION_VIEW; when none is left,
        // getNextStartedActivity gives null and opened.getAction() throws NullPointerException.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(opened.getAction()));
        return opened;
    }

    private static ChooseCityActivity openCities(MainActivity main) {
        main.findViewById(R.id.city_choose_layout).performClick();
        // The tap must start ChooseCityActivity for a result, and the chooser is built from that
        // same intent so its result can be handed back.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChooseCityActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseCityActivity.class, open).setup().get();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity through resume; idling then runs the work posted to the main
        // looper meanwhile.
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String city(MainActivity main) {
        return text(main, R.id.city_choose);
    }

    private static ListView findList(ViewGroup group) {
        // The first ListView found depth first under the given root.
        return TestSupport.find(group, ListView.class, list -> true);
    }
}
