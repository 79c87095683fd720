/*
 * Builds the whole screen in code: a top bar with back, title and a done counter, above a
 * three-column grid fed by a MediaStore query for image file paths. Every grid tap goes through
 * onCellClick, which returns a single photo, toggles ticks in mSelected under the mMaxTotal cap,
 * or starts the camera app. The camera app writes into a placeholder MediaStore row whose URI is
 * held in mCaptureUri and kept across recreation. onActivityResult copies that image into an
 * app-owned file and finishes with its path. Every exit with a choice goes through finishWith.
 */
package com.renmevio.healthmanagement.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's photos (newest first), optionally led by a camera cell. SINGLE returns the
 * tapped photo; MULTI ticks up to the maximum and returns them with 完成. A photo taken with the
 * camera app is returned at once, with any ticked ones. The result is RESULT_OK with the local
 * paths under {@link #EXTRA_RESULT}.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_total";

    /**
     * Request code for the camera app, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final String STATE_CAPTURE_URI = "capture_uri";

    private SelectModel mSelectModel;
    private boolean mShowCamera;
    private int mMaxTotal;
    /**
     * Paths from the last loadPhotos, in grid order after any camera cell.
     */
    private final List<String> mPhotos = new ArrayList<>();
    /**
     * Ticked paths in tick order, which is also the order they are returned in; only filled in
     * MULTI.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private TextView mDone;
    private BaseAdapter mAdapter;
    /** Where the camera app writes the photo being taken. */
    private Uri mCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mSelectModel = (SelectModel) intent.getSerializableExtra(EXTRA_SELECT_MODE);
        if (mSelectModel == null) {
            mSelectModel = SelectModel.SINGLE;
        }
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        // Example: an extra of 0 or -2 gives 1, so the counter never shows /0 and the cap still
        // allows one photo.
        mMaxTotal = Math.max(1, intent.getIntExtra(EXTRA_MAX_TOTAL, 1));
        // Restores the placeholder URI if the activity was recreated while the camera app was
        // open, so onActivityResult can still find the photo.
        if (savedInstanceState != null) {
            mCaptureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }

        // 12 dp in pixels; at density 2.0 that is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDone = new TextView(this);
        mDone.setPadding(pad, pad, pad, pad);
        // Ignores taps while nothing is ticked, on top of the disabled state that updateDone sets.
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty()) {
                    finishWith(mSelected);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the weighted title sits in the
        // same place in both modes.
        mDone.setVisibility(mSelectModel == SelectModel.MULTI ? View.VISIBLE : View.INVISIBLE);
        bar.addView(mDone);
        root.addView(bar);

        // Square cells: each is a third of the screen width wide, and that width is also used as
        // its height.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Adds one cell for the camera when it is shown; photoAt handles the shift in
                // positions.
                return mPhotos.size() + (mShowCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return photoAt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new cell and ignores convertView, so a cell's tick always
                // matches mSelected when the cell is drawn.
                FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                String path = photoAt(position);
                // A null from photoAt marks the camera cell.
                if (path == null) {
                    TextView camera = new TextView(PhotoPickerActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setTextColor(Color.WHITE);
                    cell.addView(camera);
                    return cell;
                }
                ImageView image = new ImageView(PhotoPickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(PhotoPagerAdapter.toUri(path), image);
                cell.addView(image);
                // Ticks exist only in MULTI, and their state is read from mSelected each time
                // notifyDataSetChanged redraws the grid.
                if (mSelectModel == SelectModel.MULTI) {
                    TextView tick = new TextView(PhotoPickerActivity.this);
                    boolean selected = mSelected.contains(path);
                    tick.setText(selected ? "✓" : "○");
                    tick.setTextColor(Color.WHITE);
                    tick.setBackgroundColor(selected ? 0xC04CAF50 : 0x60000000);
                    tick.setPadding(pad(), 0, pad(), 0);
                    cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(photoAt(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // loadPhotos calls notifyDataSetChanged on mAdapter, and updateDone writes to mDone, so
        // both calls must come after the adapter and views are set up.
        loadPhotos();
        updateDone();
    }

    private int pad() {
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    /** The photo at a grid position; null for the camera cell. */
    private String photoAt(int position) {
        // Example with the camera cell: position 0 gives null and position 3 gives mPhotos[2];
        // without the camera cell, position 3 gives mPhotos[3].
        if (mShowCamera) {
            return position == 0 ? null : mPhotos.get(position - 1);
        }
        return mPhotos.get(position);
    }

    private void loadPhotos() {
        mPhotos.clear();
        // Asks only for the file-path column, sorted newest first by the date each image was
        // added.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Skips rows whose path is null or whose file no longer exists, so every path
                    // in the grid points at an existing file.
                    if (path != null && new File(path).isFile()) {
                        mPhotos.add(path);
                    }
                }
            } finally {
                // Closed in finally, so a failing read still releases the cursor.
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onCellClick(String path) {
        if (path == null) {
            // In MULTI a photo taken with the camera is returned together with the ticked ones, so
            // at the cap it would go over mMaxTotal; the camera is refused instead.
            if (mSelectModel == SelectModel.MULTI && mSelected.size() >= mMaxTotal) {
                ViewUtil.Toasts(this, "最多选择" + mMaxTotal + "张图片");
            } else {
                takePhoto();
            }
            return;
        }
        if (mSelectModel == SelectModel.SINGLE) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        // Example with mMaxTotal 3 and three photos ticked: tapping a ticked photo unticks it
        // (2/3), while tapping any other photo shows the limit toast and changes nothing.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxTotal) {
            ViewUtil.Toasts(this, "最多选择" + mMaxTotal + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        updateDone();
        // Redraws the grid so the tick marks follow mSelected.
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        // Example: two photos ticked under a cap of 3 shows "完成(2/3)".
        mDone.setText("完成(" + mSelected.size() + "/" + mMaxTotal + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    /**
     * The camera app writes into a new MediaStore entry (no file URI is handed to another app).
     */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The URI is stored before the camera starts, so both onActivityResult and
        // onSaveInstanceState can find the pending row.
        mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mCaptureUri == null) {
            ViewUtil.Toasts(this, "无法保存照片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        // Lets the camera app write to the row through the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the empty row is deleted and the URI is cleared, so a later
            // result is ignored.
            getContentResolver().delete(mCaptureUri, null, null);
            mCaptureUri = null;
            ViewUtil.Toasts(this, "没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and any result that arrives when no capture is pending.
        if (requestCode != REQUEST_CAMERA || mCaptureUri == null) {
            return;
        }
        Uri uri = mCaptureUri;
        // Cleared before any handling, so a repeated result for this code is ignored.
        mCaptureUri = null;
        if (resultCode != RESULT_OK) {
            // A cancelled capture removes the empty placeholder row.
            getContentResolver().delete(uri, null, null);
            return;
        }
        String path = copyToFile(uri);
        if (path == null) {
            ViewUtil.Toasts(this, "无法保存照片");
            return;
        }
        // MULTI returns a copy of the ticked paths with the new photo last, so [a, b] plus c gives
        // [a, b, c]; SINGLE returns only the new photo. Copying leaves mSelected itself unchanged.
        ArrayList<String> result = new ArrayList<>(mSelectModel == SelectModel.MULTI ? mSelected : new ArrayList<String>());
        result.add(path);
        finishWith(result);
    }

    /**
     * Copies the photo into the app's pictures folder; returns its path, or null.
     */
    private String copyToFile(Uri uri) {
        // The app-specific external pictures folder is null when external storage is unavailable;
        // the internal files folder is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and the loop also stops on a 0-byte
                // read.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Any exception deletes the partial file and reports null.
            file.delete();
            return null;
        }
        // An empty file, such as when the camera wrote nothing, also counts as failure.
        return file.length() > 0 ? file.getPath() : null;
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        // A finish without this call, such as through the back button, gives the caller
        // RESULT_CANCELED and no data.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending capture URI, or null when none is pending, for onCreate to restore.
        outState.putParcelable(STATE_CAPTURE_URI, mCaptureUri);
    }
}
