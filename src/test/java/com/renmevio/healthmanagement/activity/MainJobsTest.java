/*
 * Robolectric tests that drive MainActivity while the TestSupport.Backend rule is in place. Each
 * test builds the activity through its full lifecycle with setup(). It then acts through clicks,
 * key events, or database and package-manager state prepared beforehand, and checks fragments, tab
 * icons and colours, toasts, alarms, dialogs and started intents. The shadows record toasts,
 * dialogs and started activities in the order the activity produced them, and the checks read them
 * in that order. Several checks first call idle() on the main looper, so fragment transactions and
 * other posted work have run before the assertion.
 */
package com.renmevio.healthmanagement.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.fragment.CentralityFragment;
import com.renmevio.healthmanagement.activity.fragment.HomeFragment;
import com.renmevio.healthmanagement.activity.helper.SQLHelper;
import com.renmevio.healthmanagement.activity.personalcenter.ModifyPhoneActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.renmevio.healthmanagement.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * JUnit applies this rule around every test in the class, and each test runs under the account
     * it is given.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000051", "abc123");

    @Test
    public void tabsCreateEachFragmentOnceThenShowOrHideIt() {
        // setup() runs the whole lifecycle up to resume, so the activity starts with its first tab
        // already shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three clicks go centre, home, centre. If a tab click built a new fragment each time
        // there would be three; the count of two below shows that each fragment is built once and
        // then reused.
        main.findViewById(R.id.centrality_pressed).performClick();
        main.findViewById(R.id.home_pressed).performClick();
        main.findViewById(R.id.centrality_pressed).performClick();
        // Draining the main looper lets any pending fragment transactions run before
        // getFragments() is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        // The list is in the order the fragments were added, so the home fragment, which exists
        // from start-up, comes first and is now hidden.
        assertTrue(fragments.get(0) instanceof HomeFragment && fragments.get(0).isHidden());
        assertTrue(fragments.get(1) instanceof CentralityFragment && !fragments.get(1).isHidden());
        // iconOf compares the resource the drawable came from: the selected tab shows its green
        // icon and the other tab shows its plain icon.
        assertEquals(R.mipmap.icon_person_greed, iconOf(main, R.id.centrality_pressed_imageButton));
        assertEquals(R.mipmap.icon_homepage, iconOf(main, R.id.home_pressed_imageView));
        // The selected tab's label takes unify_title_color and the other label takes view_gray.
        int green = main.getResources().getColor(R.color.unify_title_color);
        assertEquals(green, ((TextView) main.findViewById(R.id.centrality_pressed_textview)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.view_gray),
                ((TextView) main.findViewById(R.id.home_pressed_textview)).getCurrentTextColor());

        main.findViewById(R.id.home_pressed).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // assertSame shows that switching back reuses the same HomeFragment instance rather than
        // building a new one.
        assertSame(fragments.get(0), main.getSupportFragmentManager().getFragments().get(0));
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden());
        assertEquals(R.mipmap.icon_homepage_greed, iconOf(main, R.id.home_pressed_imageView));
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity is started so the test can show that the exit finishes screens other
        // than MainActivity too.
        ChooseCityActivity other = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        // The first Back press only shows the warning toast and leaves the activity running.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2300); // the window closes: the next Back only warns again
        back(main);
        assertFalse(main.isFinishing());
        // This press comes right after the previous warning, inside the two-second window, so it
        // exits.
        back(main);
        assertTrue(main.isFinishing());
        // The other activity is finishing as well, so the exit reaches every open screen and not
        // just MainActivity.
        assertTrue(other.isFinishing());
    }

    @Test
    public void startAsksForTheBatteryWhitelistAndReArmsTheReminders() {
        Context app = RuntimeEnvironment.getApplication();
        // A reminder row is written into the clock table before MainActivity starts. The
        // single-alarm assertion below depends on MainActivity reading this row at start.
        SQLHelper helper = new SQLHelper(app, "healthmanagement.db", null, 1);
        ContentValues row = new ContentValues();
        row.put("cloceday", "2099-12-31");
        row.put("time", "08:00");
        row.put("day", "每天");
        row.put("open", "1");
        row.put("name", "阿莫西林胶囊");
        helper.getWritableDatabase().insert("clock", null, row);
        // The helper is closed before the activity is built, so the inserted row has been written
        // before the activity reads it.
        helper.close();
        // A settings activity is registered that resolves the battery-optimisation request with a
        // package: data scheme. Without it, as the next test shows, no question is asked.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.BatteryOptimization");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose PendingIntent carries the com.loonggg.clock action are counted. A
        // count of exactly one means the single stored row was armed once.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "com.loonggg.clock".equals(shadowOf(a.operation).getSavedIntent().getAction())).count());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Pressing the positive button is expected to open the whitelist request.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Intents started earlier are skipped. If the battery request never appears,
        // getNextStartedActivity() returns null and the loop fails with a NullPointerException.
        while (!Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(opened.getAction())) {
            opened = shadowOf(main).getNextStartedActivity(); // the location request went first
        }
        // The request names this app through a package: URI built from its own package name.
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
    }

    @Test
    public void noWhitelistScreenOnTheDeviceMeansNoQuestion() {
        // No activity here resolves the whitelist request. Robolectric resets its shadow state
        // between tests, so a null dialog means none was shown at this start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFirstPhoneFlagAloneShowsTheModifyRowAndThePasswordRow() {
        // Only the first phone flag is true. The test checks that this alone is enough for the
        // modify label and for the password row to be visible.
        PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.centrality_pressed).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("修改手机号", text(main, R.id.person_phone_textView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.passage_manage).getVisibility());
        TestSupport.lastStarted(); // drop the screens the start opened
        // Tapping the phone row opens ModifyPhoneActivity, because the label reads as the modify
        // action.
        main.findViewById(R.id.binding_phone).performClick();
        assertEquals(ModifyPhoneActivity.class.getName(), TestSupport.lastStarted());
    }

    /**
     * Only an ACTION_DOWN event is sent, so these tests rely on MainActivity acting on key down.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, so tests compare resource
     * ids and not drawable objects.
     */
    private static int iconOf(MainActivity main, int id) {
        Drawable d = ((ImageView) main.findViewById(id)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }
}
