/*
 * Runs the check-record jobs end to end against the test backend: adding a record with a category,
 * date, hospital and uploaded photo, then browsing records by year, date and image with preview,
 * multi-select and delete. Records are either entered through AddFileQueryActivity or filed
 * straight on the server with TestSupport.call, then read back through the same endpoints. Each
 * next screen is built from the intent the previous one started, so its extras carry over. Server
 * replies arrive asynchronously, so steps wait with TestSupport.waitFor or settle, and cell lays
 * the grid out again before each view lookup.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.bean.QueryFileQueryDetailIsCheckBean;
import com.renmevio.healthmanagement.photopicker.PhotoPickerTest;
import com.renmevio.healthmanagement.photopicker.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.renmevio.healthmanagement.TestSupport.field;
import static com.renmevio.healthmanagement.TestSupport.map;
import static com.renmevio.healthmanagement.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unchecked casts cover the Gson maps and lists and the list read by reflection.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class CheckRecordJobsTest {

    /**
     * The rule provides the server for the account shown, and records and uploads made here go to
     * it. The tests read the userId from MyApplication.getUserInfo().
     */
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000081", "secret81");

    @Before
    public void setUp() {
        // External storage starts mounted because the photo flow saves files there; one test
        // unmounts it to make saving fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The grid cell at a position, as laid out on screen. */
    static View cell(GridView grid, int position) {
        // Idling the main looper first lets posted adapter updates land. The fixed 960 px width
        // and 4000 px height lay out every row so that child views exist. The index is shifted by
        // the first visible position because getChildAt counts only the children on screen.
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 960, 4000);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static String label(GridView grid, int position) {
        return text(cell(grid, position), R.id.filelist_folderName);
    }

    static CheckBox box(View view) {
        return view.findViewById(R.id.checkbox_delete);
    }

    /** A check record filed straight on the server, with these image paths. */
    private static void record(String date, String... paths) throws Exception {
        List<Object> items = new ArrayList<>();
        for (String path : paths) {
            items.add(map("imgPath", path, "type", "2"));
        }
        // Filing through the endpoint skips the add screen and the upload, so the image paths need
        // not be real uploads.
        TestSupport.call("appUserArchivesadd", map("userId", MyApplication.getUserInfo().getId(), "type", "1",
                "checkDate", date, "hospitalName", "医院", "items", items));
    }

    static Map<String, Object> reply(String endpoint, Object... keysAndValues) throws Exception {
        // Gson reads the reply into plain maps and lists, with numbers as doubles.
        return new Gson().fromJson(TestSupport.call(endpoint, map(keysAndValues)), Map.class);
    }

    static int status(String url) {
        // Checked IO errors are rethrown unchecked so that status can run inside waitFor lambdas.
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AddFileQueryActivity openAddScreen() {
        // The add screen is built from the intent FileQueryActivity started, the same way a user
        // tap would open it.
        Activity fileQuery = Robolectric.buildActivity(FileQueryActivity.class).setup().get();
        fileQuery.findViewById(R.id.filequery_add).performClick();
        return Robolectric.buildActivity(AddFileQueryActivity.class, shadowOf(fileQuery).getNextStartedActivity()).setup().get();
    }

    /** Fills one field of the form as a user does: 0 category (放射项目), 1 check date (today), 2 hospital. */
    private static void fill(AddFileQueryActivity add, int field) {
        if (field == 0) {
            // Item 1 of the category dialog's list is picked.
            add.findViewById(R.id.addfilequery_choicecategory).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        } else if (field == 1) {
            add.findViewById(R.id.addfilequery_checkdate).performClick();
            // Finishing the date dialog without changing anything keeps today's date.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        } else {
            ((EditText) add.findViewById(R.id.addfilequery_et_hospital)).setText("人民医院");
        }
    }

    /** Adds a photo through the picker; answers the uploads' server paths the screen keeps. */
    private List<String> uploaded(AddFileQueryActivity add) throws Exception {
        add.findViewById(R.id.addfilequery_addpoto).performClick();
        PhotoPickerTest.pick(add, 1);
        // One thumbnail in the picture row shows that the pick was accepted.
        assertEquals(1, ((LinearLayout) add.findViewById(R.id.addfilequery_ly_pic)).getChildCount());
        // The list is read by reflection and is the screen's own object, so later uploads still
        // show up in it. The wait covers the upload finishing in the background.
        List<String> paths = (List<String>) field(add, AddFileQueryActivity.class, "imagelist");
        TestSupport.waitFor(() -> !paths.isEmpty());
        return paths;
    }

    /** Job 1: category, date, hospital, one photo uploaded at once; save files the record and closes the screen. */
    @Test
    public void newCheckRecordIsSavedWithItsPhoto() throws Exception {
        PhotoPickerTest.devicePhoto("check.jpg");
        AddFileQueryActivity add = openAddScreen();
        for (int field = 0; field < 3; field++) {
            fill(add, field);
        }
        // The date is read back from the screen because it is today's date and so changes from run
        // to run.
        String date = text(add, R.id.addfilequery_tv_checkdate);
        List<String> paths = uploaded(add);
        // HTTP 200 on the returned path shows that the photo really reached the server.
        assertEquals(200, status(paths.get(0)));

        add.findViewById(R.id.addfilequery_save).performClick();
        // The save has finished once the screen finishes, which happens after the server answers.
        TestSupport.waitFor(add::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The folder query by year lists the record's day. That day's id then fetches the detail,
        // which is checked for hospital, date, type and image path.
        List<Map<String, Object>> days = (List<Map<String, Object>>) reply("appUserArchivesfolder", "mold", "time",
                "year", date.substring(0, 4), "userId", MyApplication.getUserInfo().getId()).get("data");
        Map<String, Object> record = (Map<String, Object>) reply("appUserArchivesdetail", "id", days.get(0).get("id")).get("data");
        assertEquals(Arrays.asList("人民医院", date, "2"), Arrays.asList(record.get("hospitalName"), record.get("checkDate"), record.get("type")));
        assertEquals(paths.get(0), ((List<Map<String, Object>>) record.get("images")).get(0).get("imgPath"));
    }

    /** Job 1's checks: each missing field toasts in order; leaving without saving deletes the uploaded image. */
    @Test
    public void missingFieldsToastAndLeavingDeletesTheUpload() throws Exception {
        PhotoPickerTest.devicePhoto("check.jpg");
        AddFileQueryActivity add = openAddScreen();
        String[] toasts = {"请选择类别", "请选择检查日期", "请输入就诊医院名字", "至少添加一张图片"};
        // Save is pressed before each field is filled, so the toasts name the first missing field
        // in order. After the three fields are filled, only the photo is missing.
        for (int field = 0; field < toasts.length; field++) {
            add.findViewById(R.id.addfilequery_save).performClick();
            assertEquals(toasts[field], ShadowToast.getTextOfLatestToast());
            if (field < 3) {
                fill(add, field);
            }
        }

        String path = uploaded(add).get(0);
        // Leaving without saving makes the screen delete its upload, so the path turns 404.
        add.onBackPressed();
        TestSupport.waitFor(() -> status(path) == 404);
        assertTrue(add.isFinishing());
    }

    /** Job 2: years, that year's dates, the record's images; a tap previews; a checked image is deleted. */
    @Test
    public void archiveByYearDateAndImagesWithPreviewAndDelete() throws Exception {
        String a = "http://localhost:18765/files/a.jpg", b = "http://localhost:18765/files/b.jpg";
        // Both records share path a, and the years 2025 and 2026 give two tiles.
        record("2025-03-02", a, b);
        record("2026-01-05", a);

        Activity fileQuery = Robolectric.buildActivity(FileQueryActivity.class).setup().get();
        fileQuery.findViewById(R.id.filequery_query).performClick();
        Activity years = Robolectric.buildActivity(QueryFileQueryActivity.class, shadowOf(fileQuery).getNextStartedActivity()).setup().get();
        GridView yearGrid = years.findViewById(R.id.queryfilelist_gridview);
        TestSupport.waitFor(() -> yearGrid.getAdapter().getCount() == 2);
        // Years are listed newest first, so position 1 is 2025.
        assertEquals(Arrays.asList("2026", "2025"), Arrays.asList(label(yearGrid, 0), label(yearGrid, 1)));

        yearGrid.performItemClick(cell(yearGrid, 1), 1, 1);
        Activity dates = Robolectric.buildActivity(QueryFileQueryOneClassifyActivity.class, shadowOf(years).getNextStartedActivity()).setup().get();
        GridView dateGrid = dates.findViewById(R.id.queryfilelist_gridview);
        // The date screen sets its adapter only once its reply arrives, hence the null check.
        TestSupport.waitFor(() -> dateGrid.getAdapter() != null && dateGrid.getAdapter().getCount() == 1);
        assertEquals("2025-03-02", label(dateGrid, 0));

        dateGrid.performItemClick(cell(dateGrid, 0), 0, 0);
        Activity detail = Robolectric.buildActivity(QueryFileQueryDetailActivity.class, shadowOf(dates).getNextStartedActivity()).setup().get();
        GridView images = detail.findViewById(R.id.filedetail_gridview);
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 2);

        // Tapping the second image opens a preview holding all of the record's images, with that
        // position as the current item.
        cell(images, 1).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(a, b), preview.intent.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));
        assertEquals(1, preview.intent.getIntExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, -1));

        detail.findViewById(R.id.head_edit).performClick();
        // The wait after entering edit mode lets the grid show both images again before a box is
        // ticked.
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 2);
        box(cell(images, 0)).performClick();
        detail.findViewById(R.id.delete_medicationfile_gridview).performClick();
        // the screen reloads the record from the server
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 1 && !box(cell(images, 0)).isChecked());
        // Image a was deleted, so b is the only one left.
        assertEquals(b, ((QueryFileQueryDetailIsCheckBean.DataBean) images.getAdapter().getItem(0)).imgPath);
        // Ticking select-all on the single row sets up the state quickReloadUnderSelectAll
        // expects.
        box(detail.findViewById(R.id.checkbox_delete_layout)).performClick();
        quickReloadUnderSelectAll(detail, images);
    }

    /** Rules: select-all and the row checks stay in step; delete sends only the checked rows' ids. */
    @Test
    public void selectAllFollowsTheRowsAndDeleteSendsTheCheckedIdsOnly() throws Exception {
        // Two records share 2025, so the years screen shows two tiles: 2025 first, then 2024.
        for (String date : new String[]{"2024-05-01", "2025-06-01", "2025-07-01"}) {
            record(date, "http://localhost:18765/files/x.jpg");
        }
        Activity years = Robolectric.buildActivity(QueryFileQueryActivity.class).setup().get();
        GridView grid = years.findViewById(R.id.queryfilelist_gridview);
        CheckBox all = years.findViewById(R.id.checkbox_delete_layout).findViewById(R.id.checkbox_delete);
        // Edit mode is entered first, so the check boxes are in play when the rows load.
        years.findViewById(R.id.head_edit).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);

        all.performClick();
        assertTrue(box(cell(grid, 0)).isChecked() && box(cell(grid, 1)).isChecked());
        // Unticking one row clears select-all but leaves the other row ticked; ticking it back
        // sets select-all again.
        box(cell(grid, 0)).performClick();
        assertFalse(all.isChecked() || box(cell(grid, 0)).isChecked());
        assertTrue(box(cell(grid, 1)).isChecked());
        box(cell(grid, 0)).performClick();
        assertTrue(all.isChecked());
        cell(grid, 0).performClick(); // a tap on the tile toggles it too
        assertFalse(all.isChecked() || box(cell(grid, 0)).isChecked());

        // Only row 1 (2024) is still ticked, so only its id is sent and 2025 remains.
        years.findViewById(R.id.delete_medicationfile_gridview).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1); // reloaded from the server
        assertEquals("2025", label(grid, 0));
        all.performClick();
        quickReloadUnderSelectAll(years, grid);
    }

    /**
     * With 全选 ticked on one row, 完成 and 编辑 at once: the two reloads show the row once, unticked;
     * ticking it keeps 全选, and a tap on 全选 then unticks both.
     */
    static void quickReloadUnderSelectAll(Activity screen, GridView grid) {
        CheckBox all = box(screen.findViewById(R.id.checkbox_delete_layout));
        // Two quick taps leave edit mode and enter it again, starting two reloads whose replies
        // may land in either order.
        screen.findViewById(R.id.head_edit).performClick();
        screen.findViewById(R.id.head_edit).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        TestSupport.settle(300); // the other reply lands too
        // Both reloads have landed, yet the row must appear once, not twice.
        assertEquals(1, grid.getAdapter().getCount());
        // The reloaded row starts unticked, so ticking the only row sets select-all.
        box(cell(grid, 0)).performClick();
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(all.isChecked() || box(cell(grid, 0)).isChecked());
    }

    /** Rule: a photo that cannot be saved (storage gone) is not uploaded, nor the earlier photo in its place. */
    @Test
    public void photoThatCannotBeSavedIsNotUploaded() throws Exception {
        PhotoPickerTest.devicePhoto("check.jpg");
        AddFileQueryActivity add = openAddScreen();
        List<String> paths = uploaded(add);
        // With storage unmounted, the second photo cannot be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        add.findViewById(R.id.addfilequery_addpoto).performClick();
        PhotoPickerTest.pick(add, 1);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(300);
        // The paths list still holds only the first upload: nothing new was added, not even the
        // earlier photo a second time.
        assertEquals(1, paths.size());
    }
}
