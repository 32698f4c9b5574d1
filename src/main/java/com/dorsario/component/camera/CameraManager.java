/*
 * Owns one android.hardware.Camera and manages its lifecycle. openDriver opens the camera,
 * choosing a back-facing one by default, binds it to a preview surface and applies the
 * CameraConfig settings. startPreview and stopPreview switch preview on and off together with an
 * AutoFocusManager, and releaseCamera tears everything down. The camera, initialized and
 * previewing fields are state shared by the synchronized lifecycle methods, so calls run in the
 * order openDriver, startPreview, then callbacks and capture, then stopPreview and releaseCamera.
 * Parameter reads and writes go through helpers that print and swallow runtime failures.
 */
package com.dorsario.component.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.baselib.util.Logger;

import java.io.IOException;

public class CameraManager {
    private static final String TAG = "CameraManager";
    private Camera camera;
    private AutoFocusManager autoFocusManager;
    /**
     * Set once, on the first openDriver, so CameraConfig reads the camera's capabilities a single
     * time even if the driver is opened again or the camera is reopened.
     */
    private boolean initialized = false;
    private boolean previewing = false;
    /**
     * A value of -1 makes open pick the first back-facing camera. Nothing here changes it, so
     * openDriver always opens with automatic selection.
     */
    private int cameraId = -1;
    private final CameraConfig config;

    public CameraManager(Context context) {
        this.config = new CameraConfig(context);
    }

    /**
     * Reuses an already-open camera and only rebinds the surface, so this can be called again
     * after surface changes. It throws IOException when open finds no usable camera.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        long ts = System.currentTimeMillis();
        if (this.camera == null) {
            this.camera = CameraManager.open(this.cameraId);
            if (this.camera == null) {
                throw new IOException();
            }
        }
        this.camera.setPreviewDisplay(holder);
        if (!this.initialized) {
            this.initialized = true;
            this.config.initFromCamera(this.camera);
        }

        if (AppContextHolder.isDebug()) {
            Logger.i(TAG, "SQY: openDriver.theCamera.openDriver Costs" + (System.currentTimeMillis() - ts));
        }
        // Snapshots the current parameters as a flattened string before applying the config, so a
        // failed apply can be rolled back. A null snapshot means rollback is skipped.
        Camera.Parameters p = this.getParameters();
        String parametersFlattened = p == null ? null : p.flatten();
        try {
            this.config.applyParameters(this.camera, false);
        }
        catch (RuntimeException e) {
            // On failure the snapshot is restored and the config is applied again with its second
            // argument true. If that also throws, the restored parameters stay in place.
            if (parametersFlattened != null) {
                p = this.getParameters();
                p.unflatten(parametersFlattened);
                try {
                    this.setParameters(p);
                    this.config.applyParameters(this.camera, true);
                }
                catch (RuntimeException ignored) {
                    // safe-mode configuration failed too; keep the camera as it is
                }
            }
        }
        if (AppContextHolder.isDebug()) {
            Logger.i(TAG, "SQY: openDriver.theCamera.setPara Costs" + (System.currentTimeMillis() - ts));
        }

    }
    /**
     * With a negative cameraId this scans for the first camera whose facing is 0, the back-facing
     * constant. A non-negative id is treated as an explicit request, and the method returns null
     * instead of falling back when that id does not exist.
     */
    public static Camera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            if (AppContextHolder.isDebug()) {
                Logger.w(TAG, "No cameras!");
            }
            return null;
        } else {
            boolean explicitRequest = cameraId >= 0;
            if (!explicitRequest) {
                int index;
                for(index = 0; index < numCameras; ++index) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(index, cameraInfo);
                    if (cameraInfo.facing == 0) {
                        break;
                    }
                }
                // If no back-facing camera is found, the loop ends with index equal to numCameras.
                // For example, with 2 front cameras cameraId becomes 2, which fails the check
                // below and falls back to camera 0.
                cameraId = index;
            }

            Camera camera = null;
            if (cameraId < numCameras) {
                if (AppContextHolder.isDebug()) {
                    Logger.i(TAG, "Opening camera #" + cameraId);
                }

                camera = Camera.open(cameraId);
            } else {
                // An explicit id at or past numCameras, such as 5 with 2 cameras, yields null
                // rather than a fallback camera.
                if (explicitRequest) {
                    if (AppContextHolder.isDebug()) {
                        Logger.w(TAG, "Requested camera does not exist: " + cameraId);
                    }

                    return null;
                }

                if (AppContextHolder.isDebug()) {
                    Logger.i(TAG, "No camera facing back; returning camera #0");
                }

                camera = Camera.open(0);
            }

            return camera;
        }
    }
    public synchronized boolean isOpen() {
        return this.camera != null;
    }

    public synchronized void releaseCamera() {
        // Stopping preview first also stops autofocus, so the focus manager never touches a
        // released camera.
        stopPreview();
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;

        }
    }

    public synchronized void startPreview() {
        long ts = System.currentTimeMillis();
        // The previewing flag makes repeated calls do nothing, so only one AutoFocusManager runs
        // at a time; a fresh one is created on each start.
        if (this.camera != null && !this.previewing) {
            this.camera.startPreview();

            if(AppContextHolder.isDebug()) {
                Logger.i(TAG, "SQY: startPreview.theCamera.startPreview Costs" + (System.currentTimeMillis() - ts));
            }
            this.previewing = true;
            this.autoFocusManager = new AutoFocusManager(this.camera);
            this.autoFocusManager.start();

            if(AppContextHolder.isDebug()) {
                Logger.i(TAG, "SQY: startPreview new AutoFocusManager Costs" + (System.currentTimeMillis() - ts));
            }
        }

    }

    public synchronized void stopPreview() {
        // Autofocus is stopped before preview so no focus request is issued against a stopped
        // preview.
        if (this.autoFocusManager != null) {
            this.autoFocusManager.stop();
            this.autoFocusManager = null;
        }

        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        // Calls made before startPreview or after stopPreview are dropped, so the callback must be
        // set while preview runs.
        if (this.camera != null && this.previewing) {
            this.camera.setPreviewCallback(callback);
        }

    }

    /**
     * Returns null when the camera rejects the read. The camera field must be non-null, since
     * openDriver is what sets it.
     */
    public Camera.Parameters getParameters() {
        Camera.Parameters p = null;
        try {
            p = camera.getParameters();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        return p;
    }

    public void setParameters(Camera.Parameters p) {
        try {
            camera.setParameters(p);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the picture and preview sizes that CameraConfig computed onto the camera. Nothing
     * happens if the parameters cannot be read, and a rejected write is printed and ignored.
     */
    public void configureSizes() {
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            Point pic = config.getPictureSize();
            parameters.setPictureSize(pic.x, pic.y);
            Point prev = config.getPreviewSize();
            parameters.setPreviewSize(prev.x, prev.y);
            setParameters(parameters);
        }
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    /**
     * 请求聚焦
     */
    public void requestAutoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            // 取消聚焦
            camera.cancelAutoFocus();
            // 请求聚焦
            camera.autoFocus(callback);
        }
    }

}
