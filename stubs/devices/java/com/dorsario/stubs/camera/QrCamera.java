package com.dorsario.stubs.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's back camera and the screen surface its preview is drawn on: a test
 * installs it with {@code @Config(shadows = QrCamera.class)}, calls {@link #install()} and then
 * holds a QR code in front of the scanner with {@link #show(Activity, String)}: the code is made
 * from the text with ZXing and handed to the app's preview callback as NV21 frames, the format
 * the camera delivers by default.
 */
@Implements(Camera.class)
public class QrCamera extends ShadowCamera {

    private static Camera lastOpened;

    /** One camera, facing back. */
    public static void install() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        lastOpened = null;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        lastOpened = ShadowCamera.open(cameraId);
        return lastOpened;
    }

    /**
     * Brings up the preview surfaces of the screen (as the window system does once the screen is
     * drawn) and holds a QR code with this text before the open camera for a few frames.
     */
    public static void show(Activity screen, String text) {
        surfacesReady(screen);
        if (lastOpened == null) {
            throw new IllegalStateException("the app opened no camera");
        }
        ShadowCamera camera = Shadow.extract(lastOpened);
        if (!camera.isPreviewing()) {
            throw new IllegalStateException("the camera is not previewing");
        }
        Camera.Size size = lastOpened.getParameters().getPreviewSize();
        camera.invokePreviewCallback(frame(text, size.width, size.height));
    }

    /** The window system has made the screen's preview surfaces. */
    public static void surfacesReady(Activity screen) {
        surfacesCreated(screen.getWindow().getDecorView());
    }

    private static void surfacesCreated(View v) {
        if (v instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfacesCreated(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** An NV21 frame: the QR code black on white in the middle of the luminance plane, no colour. */
    static byte[] frame(String text, int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        int left = (width - m.getWidth()) / 2;
        int top = (height - m.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left;
                int my = y - top;
                boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                nv21[y * width + x] = (byte) (black ? 16 : 235);
            }
        }
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
