package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.cell;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.status;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.box;
import static com.renmevio.healthmanagement.activity.healthmanagement.CheckRecordJobsTest.label;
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
        PhotoPickerTest.devicePhoto("pill.jpg");
        Activity health = Robolectric.buildActivity(HealthManagementActivity.class).setup().get();
        health.findViewById(R.id.medication_file).performClick();
        Activity folders = Robolectric.buildActivity(MedicationFile.class, shadowOf(health).getNextStartedActivity()).setup().get();
        GridView grid = folders.findViewById(R.id.medicationfiledetail_gridview);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, folders.findViewById(R.id.no_record_tv).getVisibility());

        cell(grid, 0).performClick();
        PhotoPickerTest.pick(folders, 1);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, label(grid, 0));

        grid.performItemClick(cell(grid, 0), 0, 0);
        Activity detail = Robolectric.buildActivity(MedicationFileDetail.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        GridView images = detail.findViewById(R.id.medicationfiledetail_gridview);
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 1);
        String path = ((MedicationFileDetailIsCheckBean.DataBean) images.getAdapter().getItem(0)).imgPath;
        assertEquals(200, status(path)); // the uploaded file, served back

        cell(images, 0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(path), preview.intent.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));

        detail.findViewById(R.id.head_edit).performClick();
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 1);
        box(cell(images, 0)).performClick();
        assertTrue(box(detail.findViewById(R.id.checkbox_delete_layout)).isChecked());
        detail.findViewById(R.id.delete_medicationfile_gridview).performClick();
        TestSupport.waitFor(() -> detail.findViewById(R.id.no_record_tv).getVisibility() == View.VISIBLE);
        assertEquals(404, status(path));
    }
}
