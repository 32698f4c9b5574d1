package com.dorsario.component.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsario.component.camera.CameraManager;
import com.dorsario.lock.lite.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera and returns its text in the "qrcode_result" extra with
 * RESULT_OK. Back returns RESULT_CANCELED.
 */
public class QrcodeScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_RESULT = "qrcode_result";

    private CameraManager cameraManager;
    private SurfaceHolder surfaceHolder;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean decoding;
    private volatile boolean done;

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), QrcodeScannerActivity.class), requestCode);
    }

    public static void startScan(Fragment fragment, int requestCode) {
        startForResult(fragment, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText(R.string.qrcode_scan_hint);
        hint.setTextColor(0xffffffff);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(hint, hintParams);
        setContentView(root);
        cameraManager = new CameraManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (surfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        stopCamera();
        decodeThread.quit();
        super.onPause();
    }

    private void startCamera() {
        try {
            cameraManager.openDriver(surfaceHolder);
            cameraManager.startPreview();
            cameraManager.setPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopCamera() {
        cameraManager.setPreviewCallback(null);
        cameraManager.stopPreview();
        cameraManager.releaseCamera();
    }

    /**
     * Each preview frame is decoded on the decode thread; frames arriving meanwhile are skipped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || done || data == null) {
            return;
        }
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decodeHandler.post(() -> {
            String text = decode(data, width, height);
            decoding = false;
            if (text != null && !done) {
                done = true;
                runOnUiThread(() -> deliver(text));
            }
        });
    }

    /**
     * The text of the QR code in an NV21 frame, or null when the frame holds none.
     */
    static String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void deliver(String text) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
