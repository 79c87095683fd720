/*
 * Shows the camera preview full screen and runs zxing over each preview frame until one holds a
 * code, then opens the list screen with that code's text and closes. The camera is opened in
 * onResume and released in onPause, while the drawing surface arrives through the SurfaceHolder
 * callbacks. The preview needs both a camera and a holder, so it is started by whichever of
 * onResume and surfaceCreated runs second. The scanned flag makes the first decoded frame the only
 * one acted on, since frames can still arrive before finish takes effect.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.io.IOException;

/**
 * 扫一扫: decodes the camera's preview frames (bar code or QR code). The first code read opens
 * ScanQrcodeListViewActivity with the code as "drugresult" and the "type" this screen was given
 * ("simple" or "complex").
 */
public class ScanQrcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is kept for all frames and reset after each attempt, so nothing from one frame
     * carries into the next.
     */
    private MultiFormatReader reader = new MultiFormatReader();
    /**
     * Becomes true at the first decoded frame; later frames return at once, so only one list
     * screen is started.
     */
    private boolean scanned = false;
    /**
     * Read from the starting intent and forwarded as it is; it is null when the caller set no
     * "type".
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        AppActivityManager.getAppActivityManager().addActivity(this);
        type = getIntent().getStringExtra("type");
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        // The surface does not exist yet; surfaceCreated stores its holder later.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera that is busy or not permitted makes open throw, and the screen then closes with
        // a toast.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            ViewUtil.Toasts(this, "无法打开相机");
            finish();
            return;
        }
        // The callback is set before the preview starts, so the first frames reach onPreviewFrame.
        camera.setPreviewCallback(this);
        // When the surface already exists the preview starts now; otherwise surfaceCreated starts
        // it.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is null here when opening failed. The callback is cleared before release so
        // no frame reaches onPreviewFrame, which reads the camera's parameters, after the camera
        // is gone.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder cleared, a later onResume leaves the preview to surfaceCreated.
        surfaceHolder = null;
    }

    /**
     * Each frame is NV21; its Y plane is the grey image zxing reads. A frame without a code is
     * dropped and the next one tried.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned || data == null) {
            return;
        }
        // An NV21 frame begins with width × height luminance bytes, so a source over the full size
        // with no offset reads the whole frame; false means no horizontal flip.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // When no hints have been set, the reader sets up its full list of formats on the
            // first call and keeps them for later frames.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs after a success and after a failure alike.
            reader.reset();
        }
        scanned = true;
        Log.e("scan", result.getText());
        Intent intent = new Intent(ScanQrcodeActivity.this, ScanQrcodeListViewActivity.class);
        intent.putExtra("drugresult", result.getText());
        intent.putExtra("type", type);
        startActivity(intent);
        // Closing means back from the list screen skips the scanner; onPause then releases the
        // camera.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
