/*
 * Robolectric tests that drive the medication-file screens against the server of a
 * TestSupport.Backend rule built with a fixed account. Each test starts HealthManagementActivity,
 * clicks its medication file entry and builds MedicationFile from the intent that click started.
 * Grids fill asynchronously, so each step polls the adapter count with TestSupport.waitFor before
 * reading cells. Cells, checkboxes, labels and raw server replies go through helpers shared with
 * CheckRecordJobsTest. The first test files a photo through the picker and follows it into
 * MedicationFileDetail and the preview; the second seeds folders on the server through file and
 * deletes a selection of them.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.bean.MedicationFileDetailIsCheckBean;
import com.renmevio.healthmanagement.photopicker.PhotoPickerTest;
import com.renmevio.healthmanagement.photopicker.PhotoPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.cell;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.status;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.box;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.label;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.reply;
import static com.renmevio.healthmanagement.TestSupport.map;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicationFileJobsTest {

    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend("13800000082", "secret82");

    /**
     * Job 3: the add tile (last) uploads a picked photo into today's folder; the folder opens its
     * images; a tap previews them; in edit mode ticking the one image ticks 全选, and delete empties
     * the folder on the server.
     */
    @Test
    public void photoIsFiledInTodaysFolderAndDeletedFromIt() throws Exception {
        // Done before any screen opens, so that the picker started from the add tile has a photo
        // to choose.
        PhotoPickerTest.devicePhoto("pill.jpg");
        Activity health = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        health.findViewById(R.id.medication_file).performClick();
        Activity folders = Robolectric.buildActivity(MedicationFile.class, shadowOf(health).getNextStartedActivity()).setup().get();
        GridView grid = folders.findViewById(R.id.medicationfiledetail_gridview);
        // An account with no folders still shows one cell, the add tile, with the no-record text
        // visible, so a count of 1 means the empty load has finished.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, folders.findViewById(R.id.no_record_tv).getVisibility());

        // While there are no folders the add tile is cell 0. Once a folder exists the grid holds
        // the folder and then the tile, a count of 2.
        cell(grid, 0).performClick();
        PhotoPickerTest.pick(folders, 1);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // The server files the upload under the current day, so the new folder's label must equal
        // today's date in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, label(grid, 0));

        // Goes through the GridView's item-click listener, which opens the folder; the started
        // intent is then used to build MedicationFileDetail.
        grid.performItemClick(cell(grid, 0), 0, 0);
        Activity detail = Robolectric.buildActivity(MedicationFileDetail.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        GridView images = detail.findViewById(R.id.medicationfiledetail_gridview);
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 1);
        // The path comes from the adapter's bean, and fetching it from the backend shows the
        // upload was really stored.
        String path = ((MedicationFileDetailIsCheckBean.DataBean) images.getAdapter().getItem(0)).imgPath;
        assertEquals(200, status(path)); // the uploaded file, served back

        // A click on the cell view itself starts the preview for a result, with this one path as
        // the photo list.
        cell(images, 0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(path), preview.intent.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));

        // Edit mode reloads the images, so the count is awaited again before the cell is looked
        // up.
        detail.findViewById(R.id.head_edit).performClick();
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 1);
        // With a single image, ticking it must also tick the select-all box in
        // checkbox_delete_layout.
        box(cell(images, 0)).performClick();
        assertTrue(box(detail.findViewById(R.id.checkbox_delete_layout)).isChecked());
        CheckRecordJobsTest.quickReloadUnderSelectAll(detail, images);
        box(cell(images, 0)).performClick();
        detail.findViewById(R.id.delete_medicationfile_gridview).performClick();
        // Deleting the only image brings back the no-record text, and the 404 that follows shows
        // the file is gone from the server and not just from the grid.
        TestSupport.waitFor(() -> detail.findViewById(R.id.no_record_tv).getVisibility() == View.VISIBLE);
        assertEquals(404, status(path));
    }

    /**
     * Job 4: in edit mode 全选 ticks every folder; two of three folders (photos of three days) are
     * ticked and deleted with their images; 删除 with nothing ticked sends nothing.
     */
    @Test
    public void checkedFoldersAreDeletedWithTheirImages() throws Exception {
        // Three day folders are seeded on the server, the first holding two images, so the list
        // shows three folders plus the add tile, a count of 4.
        file("2026-12-01", "a1.jpg", "a2.jpg");
        file("2026-12-02", "b.jpg");
        file("2026-12-03", "c.jpg");
        Activity health = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        health.findViewById(R.id.medication_file).performClick();
        Activity folders = Robolectric.buildActivity(MedicationFile.class, shadowOf(health).getNextStartedActivity()).setup().get();
        GridView grid = folders.findViewById(R.id.medicationfiledetail_gridview);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 4);
        folders.findViewById(R.id.head_edit).performClick();
        // Entering edit mode shows a loading dialog. Any later request would show a new one, so
        // this reference is kept to prove that a delete sends nothing.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        // Folders are listed newest first.
        assertEquals("2026-12-03|2026-12-02|2026-12-01", label(grid, 0) + "|" + label(grid, 1) + "|" + label(grid, 2));

        // The first click on select-all ticks every folder, and the second clears them all.
        box(folders.findViewById(R.id.checkbox_delete_layout)).performClick();
        assertTrue(box(cell(grid, 0)).isChecked() && box(cell(grid, 1)).isChecked() && box(cell(grid, 2)).isChecked());
        box(folders.findViewById(R.id.checkbox_delete_layout)).performClick();
        assertFalse(box(cell(grid, 0)).isChecked() || box(cell(grid, 1)).isChecked() || box(cell(grid, 2)).isChecked());
        folders.findViewById(R.id.delete_medicationfile_gridview).performClick();
        // The latest dialog is still the same object, so no loading dialog and therefore no
        // request followed the empty delete.
        assertSame(loading, ShadowDialog.getLatestDialog()); // no request

        // Ticks the newest and the oldest folder and leaves the middle one.
        box(cell(grid, 0)).performClick();
        box(cell(grid, 2)).performClick();
        folders.findViewById(R.id.delete_medicationfile_gridview).performClick();
        // A count of 2 is the remaining folder plus the add tile.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("2026-12-02", label(grid, 0));
        // Asks the server directly for this user's type 1 folders; only the middle one is left, so
        // the deletion reached the server.
        List<?> left = (List<?>) reply("appUserImagesfolder", "userId", MyApplication.getUserInfo().getId(), "type", "1").get("data");
        assertEquals(1, left.size());
        assertEquals("2026-12-02", ((java.util.Map<?, ?>) left.get(0)).get("folderName"));
    }

    /** Photos filed straight on the server on that day, as the add tile files them. */
    private void file(String day, String... paths) throws Exception {
        // Sets the day the server files under, so every add below lands in that day's folder.
        backend.server().setToday(day);
        for (String path : paths) {
            // One add call per path, each carrying a single item of type 1, the same type the
            // folder query in the second test asks for.
            TestSupport.call("appUserImagesadd", map("userId", MyApplication.getUserInfo().getId(),
                    "items", Arrays.asList(map("imgPath", path, "type", "1"))));
        }
    }
}
