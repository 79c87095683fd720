/*
 * Robolectric tests for the two drug-manual screens and for the lists that open them: favourites
 * and history by date. open builds a screen with drugId, type_activity and drugManualType extras.
 * heartFull reads the favourite button's background resource, and favourite looks for the drug in
 * page 1 of the server's type-1 record list. tapHeart waits until the server and the icon agree.
 * call and next come from DrugSearchJobsTest: call prepares server records before a screen opens,
 * and next returns the next started intent. loaded reads the activity's mRecordList directly, so
 * list sizes are checked on the data held and not on views.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.activity.fragment.CentralityFragment;
import com.renmevio.healthmanagement.activity.personalcenter.CollcetionActivity;
import com.renmevio.healthmanagement.activity.personalcenter.DrugCollectionsActivity;
import com.renmevio.healthmanagement.bean.HistoricalRecordItemsBeans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static com.renmevio.healthmanagement.TestSupport.field;
import static com.renmevio.healthmanagement.TestSupport.later;
import static com.renmevio.healthmanagement.TestSupport.map;
import static com.renmevio.healthmanagement.activity.activity.DrugSearchJobsTest.call;
import static com.renmevio.healthmanagement.activity.activity.DrugSearchJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two manuals (favourite, 厂家推荐, share, 附近药店, permission denial) and the lists that open them: favourites, history by date. */
@RunWith(RobolectricTestRunner.class)
public class DrugManualJobsTest {

    /**
     * JUnit applies this rule around every test, and each test runs under the account it is given.
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000016", "secret16");

    private static <T extends Activity> T open(Class<T> screen, String drugId, String typeActivity, String manualType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("drugId", drugId);
        intent.putExtra("type_activity", typeActivity);
        intent.putExtra("drugManualType", manualType);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a) {
        return TestSupport.text(a, R.id.drugs_detail);
    }

    private static boolean heartFull(Activity a) {
        // The heart counts as full when its background came from R.mipmap.ok_collection.
        return shadowOf(a.findViewById(R.id.head_collection).getBackground()).getCreatedFromResId() == R.mipmap.ok_collection;
    }

    private static boolean favourite(String drugId) {
        try {
            // Only page 1 of the record list is searched, and the raw response text is matched
            // with contains.
            return TestSupport.call("historical_record", map("id", MyApplication.getUserInfo().getId(), "type", "1", "currentPage", "1"))
                    .contains(drugId);
        } catch (Exception e) {
            // The checked exception is wrapped in an AssertionError, so this method can be used
            // inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** Taps the heart; the server and the icon then agree on the expected state. */
    private static void tapHeart(Activity a, String drugId, boolean expected) {
        a.findViewById(R.id.head_collection).performClick();
        // Waiting on both conditions covers the gap between the server call and the icon update.
        TestSupport.waitFor(() -> favourite(drugId) == expected && heartFull(a) == expected);
    }

    @Test
    public void simpleManual() {
        SimpleDrugsActivity a = open(SimpleDrugsActivity.class, "YP0002", "historical", null);
        // Waits for the simple manual's dosage text to arrive before looking at the heart.
        TestSupport.waitFor(() -> text(a).contains("一日2次"));
        assertFalse(heartFull(a));
        tapHeart(a, "YP0002", true);
        tapHeart(a, "YP0002", false);

        a.findViewById(R.id.manufacturers_recommend).performClick();
        assertEquals("亲,我们研发中!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) sheet.getContentView()).getChildAt(0).performClick(); // 微信好友
        // No app on the test device handles the first share option, so the screen shows a toast
        // and closes the sheet.
        assertEquals("请先安装微信再重试", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        a.findViewById(R.id.nearby_drugstore).performClick();
        // The intent is taken before the location state is prepared, and is then used to build the
        // map screen.
        Intent nearby = next();
        Application app = RuntimeEnvironment.getApplication();
        // The permission, an enabled GPS provider and a last known fix of 30.5, 114.25 are
        // prepared so the map screen can read a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.25);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A handler for geo: view intents is registered, so the map screen's intent resolves on
        // the test device.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        Activity map = Robolectric.buildActivity(MapNearbyDrugstoreActivity.class, nearby).setup().get();
        // The URI is built from the last known fix: latitude 30.5 and longitude 114.25 give
        // geo:30.5,114.25 followed by the pharmacy query.
        assertEquals("geo:30.5,114.25?q=药店", next().getData().toString());
        // Once it has handed off to the maps handler, the map screen finishes itself.
        assertTrue(map.isFinishing());
    }

    @Test
    public void professionalManualAndRefusedPermission() throws Exception {
        // The drug is favourited before the screen opens, so the heart must start full.
        call("collect", null, "YP0003");
        DrugInstructionsActivity a = open(DrugInstructionsActivity.class, "YP0003", "drugcolleciton", null);
        TestSupport.waitFor(() -> text(a).contains("【成份】") && heartFull(a));
        tapHeart(a, "YP0003", false);

        // Replays a denied READ_PHONE_STATE answer for request code 110.
        a.onRequestPermissionsResult(110, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes after the positive button, possibly through posted work, so the test
        // waits for it.
        TestSupport.waitFor(a::isFinishing);
    }

    private static int rows(Activity a) {
        // Reports 0 while the adapter is still unset, so it can be polled before the first load.
        return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getItemCount();
    }

    @Test
    public void favouritesFromThePersonalCentre() throws Exception {
        call("detail1", "1", "YP0004");
        call("detail1", "2", "YP0005");
        call("collect", null, "YP0004", "YP0005");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is placed in a plain FragmentActivity. commitNow() adds it at once, so its
        // buttons can be clicked on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CentralityFragment()).commitNow();
        host.findViewById(R.id.mycollcetion).performClick();
        Intent intent = next();
        assertEquals(CollcetionActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(CollcetionActivity.class, intent).setup().get().findViewById(R.id.drugs_details).performClick();
        DrugCollectionsActivity favs = Robolectric.buildActivity(DrugCollectionsActivity.class, next()).setup().get();
        later();
        TestSupport.waitFor(() -> rows(favs) == 2);

        later();
        // Row 0 is YP0005, the second drug set up, so the newest record comes first.
        list(favs).findViewHolderForAdapterPosition(0).itemView.performClick();
        intent = next();
        assertEquals(CollectionDrugsDetileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("YP0005", intent.getStringExtra("drugId"));
        CollectionDrugsDetileActivity manual = Robolectric.buildActivity(CollectionDrugsDetileActivity.class, intent).setup().get();
        // YP0005 was set up with "2" and its manual shows the 【成份】 section.
        TestSupport.waitFor(() -> text(manual).contains("【成份】") && heartFull(manual));
        tapHeart(manual, "YP0005", false);

        ((SwipeRefreshLayout.OnRefreshListener) field(favs.findViewById(R.id.swipe_container), SwipeRefreshLayout.class, "mListener")).onRefresh();
        TestSupport.waitFor(() -> rows(favs) == 1);
    }

    @Test
    public void manualTypeOneIsSimpleOtherIsProfessionalNoneIsNothing() {
        // Manual type "1" shows the usage section without 【成份】, and type "3" shows 【成份】.
        CollectionDrugsDetileActivity simple = open(CollectionDrugsDetileActivity.class, "YP0006", "drugcolleciton", "1");
        TestSupport.waitFor(() -> text(simple).contains("【用法用量】") && !text(simple).contains("【成份】"));
        CollectionDrugsDetileActivity other = open(CollectionDrugsDetileActivity.class, "YP0006", "drugcolleciton", "3");
        TestSupport.waitFor(() -> text(other).contains("【成份】"));
        CollectionDrugsDetileActivity none = open(CollectionDrugsDetileActivity.class, "YP0006", "drugcolleciton", null);
        // The latest dialog is captured right after this screen opens, so the wait watches this
        // screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        // With no manual type, the loading dialog closes and the text stays empty.
        assertEquals("", text(none));
    }

    /**
     * Twelve drug ids, YP0001 to YP0012, enough for three pages of five.
     */
    private static final String[] ALL = {"YP0001", "YP0002", "YP0003", "YP0004", "YP0005", "YP0006",
            "YP0007", "YP0008", "YP0009", "YP0010", "YP0011", "YP0012"};

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    private static int loaded(Activity a) {
        // The list is read from the activity's own class field. It gives 0 while the field is
        // still null.
        List<?> items = (List<?>) field(a, a.getClass(), "mRecordList");
        return items == null ? 0 : items.size();
    }

    private static View cell(Activity a, String day) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches parts of the text, so a search for "1" also finds "11" or
        // "21". The filter keeps only an exact match with a Date tag, the day cell. get() throws
        // if no cell matches.
        a.findViewById(R.id.calendar_view).findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(v -> v.getTag() instanceof Date && ((TextView) v).getText().toString().equals(day)).findFirst().get();
    }

    private static TextView tab(Activity a) {
        // The first child of the menu's first child is the tab label, which shows the chosen date.
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.dropDownMenu)).getChildAt(0)).getChildAt(0);
    }

    /** Drop-down, a click (or long click) on the day, OK. */
    private static void pick(Activity a, Calendar day, boolean longClick) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
        tab(a).performClick();
        View c = cell(a, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // performClick and performLongClick return true only when a listener handled the click, so
        // both ways of picking a day are checked.
        assertTrue(longClick ? c.performLongClick() : c.performClick());
        assertEquals(date, TestSupport.text(a, R.id.textview));
        a.findViewById(R.id.ok).performClick();
        // After OK, the tab shows the date followed by " ▾".
        assertEquals(date + " ▾", tab(a).getText().toString());
    }

    @Test
    public void historyByDateFromThePersonalCentre() throws Exception {
        // Two drugs are recorded on the server before the screen opens, and the day's list is
        // expected to show both.
        call("detail1", "1", "YP0001", "YP0002");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CentralityFragment()).commitNow();
        host.findViewById(R.id.historical_record).performClick();
        Intent intent = next();
        assertEquals(HistoricalRecordActivity.class.getName(), intent.getComponent().getClassName());
        HistoricalRecordActivity a = Robolectric.buildActivity(HistoricalRecordActivity.class, intent).setup().get();
        later();
        TestSupport.waitFor(() -> loaded(a) == 2);

        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // Picks the 1st of this month, or the 2nd when today is the 1st, so it is always a
        // different day in the same month. On the 15th, for example, it picks the 1st.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        pick(a, other, true);
        // Nothing was recorded on that day, so the empty text shows.
        TestSupport.waitFor(() -> a.findViewById(R.id.recycler_view_empty).getVisibility() == View.VISIBLE);
        pick(a, today, false);
        TestSupport.waitFor(() -> loaded(a) == 2);

        later();
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent manual = next();
        assertEquals(SimpleDrugsActivity.class.getName(), manual.getComponent().getClassName());
        // Row 0 is YP0002, the later of the two records, and it opens the simple manual.
        assertEquals("YP0002", manual.getStringExtra("drugId"));

        tab(a).performClick();
        // With the drop-down open, the first Back only closes the calendar, and the second Back
        // finishes the screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertFalse(a.findViewById(R.id.calendar_view).isShown());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Pages of 5, list two rows high: 8 rows below the last visible wait, 7 load the next page; up to totalResult. */
    @Test
    @Config(qualifiers = "h150dp")
    public void favouritesLoadMoreAtSevenRowsBelowTheLastVisible() throws Exception {
        call("collect", null, ALL);
        ActivityController<DrugCollectionsActivity> screen = Robolectric.buildActivity(DrugCollectionsActivity.class).setup();
        DrugCollectionsActivity a = screen.get();
        later();
        // Page 1 brings 5 rows. With fewer than 7 rows below the last visible one, a second page
        // follows without any scroll, giving 10.
        TestSupport.waitFor(() -> loaded(a) == 5);
        later();
        TestSupport.waitFor(() -> loaded(a) == 10);
        later();
        // With the 150 dp height two rows are visible, positions 0 and 1. Of 10 rows, 8 lie below
        // position 1, so no load starts.
        assertEquals(1, ((LinearLayoutManager) list(a).getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(10, list(a).getAdapter().getItemCount());
        // Scrolling one row makes position 2 the last visible one, which leaves 7 rows below it
        // and loads page 3.
        list(a).scrollBy(0, list(a).getChildAt(0).getHeight());
        later();
        TestSupport.waitFor(() -> loaded(a) >= 12);
        later();
        HashSet<String> ids = new HashSet<>();
        for (Object item : (List<?>) field(a, DrugCollectionsActivity.class, "mRecordList")) {
            ids.add(((HistoricalRecordItemsBeans) item).getDrugId());
        }
        assertEquals(12, loaded(a));
        // All 12 favourites are loaded, each exactly once, so the pages did not overlap or repeat.
        assertEquals(12, ids.size());

        screen.pause().resume(); // back from a manual: page 1 again
        later();
        // After resume the list is reloaded from page 1, so it holds 5 rows again.
        TestSupport.waitFor(() -> loaded(a) == 5);
    }

    /** Rule: with no favourites the spinner stops over the empty text; a row tapped while the list reloads opens nothing. */
    @Test
    public void favouritesNoneStopsTheSpinnerAndARowTappedWhileReloadingOpensNothing() throws Exception {
        DrugCollectionsActivity a = Robolectric.buildActivity(DrugCollectionsActivity.class).setup().get();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        later();
        // The wait ends once the empty text is visible, and the spinner must already have stopped
        // by then.
        TestSupport.waitFor(() -> a.findViewById(R.id.recycler_view_empty).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());

        call("collect", null, "YP0004");
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener");
        pull.onRefresh();
        TestSupport.waitFor(() -> rows(a) == 1);
        later();
        // The row view is captured before the second refresh, so the tap lands while the list
        // reloads.
        View row = list(a).findViewHolderForAdapterPosition(0).itemView;
        pull.onRefresh();
        row.performClick();
        // A null next intent means the tap opened nothing.
        assertNull(next());
        // When the reload ends, the one favourite is shown again.
        TestSupport.waitFor(() -> rows(a) == 1);
    }

    /** Rule: a row tapped while the picked day's list is on its way opens nothing. */
    @Test
    public void historyRowTappedWhileADayReloadsOpensNothing() throws Exception {
        call("detail1", "1", "YP0001");
        HistoricalRecordActivity a = Robolectric.buildActivity(HistoricalRecordActivity.class).setup().get();
        later();
        TestSupport.waitFor(() -> loaded(a) == 1);
        later();
        // The row is captured before today is picked again, so the tap comes while that day's list
        // is loading.
        View row = list(a).findViewHolderForAdapterPosition(0).itemView;
        tab(a).performClick();
        a.findViewById(R.id.ok).performClick(); // today again
        row.performClick();
        assertNull(next());
        // Once the day's list is back, it again holds the single record.
        TestSupport.waitFor(() -> loaded(a) == 1);
    }
}
