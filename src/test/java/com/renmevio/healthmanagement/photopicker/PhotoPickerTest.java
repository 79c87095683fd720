/*
 * Drives PhotoPickerActivity and PhotoPreviewActivity under Robolectric, using photos put into
 * Robolectric's media provider. devicePhoto adds a MediaStore row and writes a real JPEG at its
 * _data path. startPicker opens the picker in multi-select mode with the camera cell shown and a
 * given maximum. find locates the grid, the buttons and the counter in the view tree. The picker
 * returns its chosen paths as a string list under select_result, and pick replays a picker that a
 * host started and hands the result back to that host.
 */
package com.renmevio.healthmanagement.photopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renmevio.healthmanagement.TestSupport;
import com.renmevio.healthmanagement.intent.PhotoPickerIntent;
import com.renmevio.healthmanagement.intent.PhotoPreviewIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** A photo on the device: a MediaStore row (Robolectric's media provider) and the file at its _data path. */
    public static File devicePhoto(String name) throws Exception {
        // The provider fills in the _data path on insert; the query reads it back so the JPEG is
        // written at exactly the path the picker later returns.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // The provider's path can point into folders that do not exist yet, and mkdirs creates
        // them so the write does not fail.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg());
        Thread.sleep(1100); // date_added is in seconds: keeps "newest first" apart
        return file;
    }

    private static byte[] jpeg() {
        // A 40x40 red bitmap compressed at quality 90 gives real JPEG bytes; the tests use only
        // their presence and length, not the picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Runs the picker the host started: ticks the cells, taps 完成, hands the result to the host. */
    public static void pick(Activity host, int... cells) {
        // The host must already have called startActivityForResult; building the picker from that
        // same intent gives it the host's options.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class, null);
        for (int cell : cells) {
            // Cell numbers are adapter positions; when the host shows the camera cell, position 0
            // is the camera and photos start at 1.
            grid.performItemClick(null, cell, cell);
        }
        find(picker.getWindow().getDecorView(), TextView.class, "完成").performClick();
        // receiveResult delivers the picker's result code and data to the host's onActivityResult,
        // the way the system would after the picker finishes.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static <T extends View> T find(View view, Class<T> type, String textPrefix) {
        // A null prefix accepts any view of the type; otherwise the view is cast to TextView and
        // its text must start with the prefix, so an empty prefix accepts every TextView.
        return TestSupport.find(view, type, v -> textPrefix == null || ((TextView) v).getText().toString().startsWith(textPrefix));
    }

    private static Activity startPicker(int max) {
        PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setMaxTotal(max);
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
    }

    /** Lists the photos newest first after the camera cell, keeps to the maximum, returns the ticked path. */
    @Test
    public void listsDevicePhotosKeepsTheMaximumAndReturnsTheChosenPath() throws Exception {
        File older = devicePhoto("older.jpg");
        File newer = devicePhoto("newer.jpg");
        Activity picker = startPicker(1);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class, null);
        // 3 is the camera cell at 0 plus the two photos; getItem gives a path, with newer before
        // older because devicePhoto set their date_added values more than a second apart.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newer.getPath(), grid.getAdapter().getItem(1));
        assertEquals(older.getPath(), grid.getAdapter().getItem(2));

        grid.performItemClick(null, 1, 1);
        // A second tick would go past the maximum of 1, so it is refused with a toast and only the
        // newer photo stays selected.
        grid.performItemClick(null, 2, 2);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        find(picker.getWindow().getDecorView(), TextView.class, "完成").performClick();

        assertEquals(Arrays.asList(newer.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    /** The camera cell hands a new MediaStore entry to the camera app; its photo comes back as a file. */
    @Test
    public void cameraPhotoIsReturned() throws Exception {
        Activity picker = startPicker(1);
        // Position 0 is the camera cell.
        find(picker.getWindow().getDecorView(), GridView.class, null).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the uri the picker made for the new photo; the test has to
        // serve content there before the result comes back.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera app stand-in: the photo it writes is what the picker then reads at that uri.
        byte[] bytes = jpeg();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(output, () -> new ByteArrayInputStream(bytes));
        // RESULT_OK with an empty intent: the picker reads the photo from the output uri, not from
        // the result data.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(1, result.size());
        // An equal length shows that the returned file holds the bytes served for the uri.
        assertEquals(bytes.length, new File(result.get(0)).length());
    }

    /** The preview opens on the given item of the given paths and pages through them. */
    @Test
    public void previewPagesThroughThePathsFromTheGivenItem() {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(RuntimeEnvironment.getApplication(), 1);
        // One remote path and two local ones; the counter shows the position plus one over the
        // list size, so item 1 reads 2/3.
        intent.setPhotoPaths(new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "http://localhost/b.jpg", "/sdcard/c.jpg")));
        intent.setCurrentItem(1);
        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        ViewPager pager = find(preview.getWindow().getDecorView(), ViewPager.class, null);
        // The empty prefix accepts any TextView; the assertions below depend on the one found
        // being the counter.
        TextView counter = find(preview.getWindow().getDecorView(), TextView.class, "");

        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        // Paging to item 2 must update the counter to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }
}
