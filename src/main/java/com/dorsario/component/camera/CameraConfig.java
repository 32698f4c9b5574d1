package com.dorsario.component.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Chooses the preview and picture sizes for the screen and applies them with a focus mode.
 */
public class CameraConfig {
    private final Context context;
    private Point screenResolution;
    private Point previewSize;
    private Point pictureSize;

    public CameraConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the camera's sizes once: the preview size whose shape is closest to the screen's (in
     * portrait, the camera's long side runs along the screen's height), and the largest picture
     * size of nearly the same shape.
     */
    public void initFromCamera(Camera camera) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        float screenRatio = Math.max(screenResolution.x, screenResolution.y)
                / (float) Math.max(1, Math.min(screenResolution.x, screenResolution.y));
        previewSize = closest(parameters.getSupportedPreviewSizes(), screenRatio, false);
        float previewRatio = previewSize.x / (float) Math.max(1, previewSize.y);
        pictureSize = closest(parameters.getSupportedPictureSizes(), previewRatio, true);
    }

    private static Point closest(List<Camera.Size> sizes, float ratio, boolean preferLargest) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float r = Math.max(size.width, size.height) / (float) Math.max(1, Math.min(size.width, size.height));
                float diff = Math.abs(r - ratio);
                boolean better = diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && best != null && preferLargest
                        && size.width * size.height > best.width * best.height);
                if (best == null || better) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best == null ? new Point(640, 480) : new Point(best.width, best.height);
    }

    /**
     * Sets the sizes and a focus mode. In safe mode only the sizes are set, for drivers that
     * rejected the full set.
     */
    public void applyParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        if (!safeMode) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.x, previewSize.y);
        }
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.x, pictureSize.y);
        }
        camera.setParameters(parameters);
        // The sensor is mounted landscape; portrait screens turn the preview by 90 degrees.
        if (screenResolution != null && screenResolution.y > screenResolution.x) {
            camera.setDisplayOrientation(90);
        }
    }

    public Point getPictureSize() {
        return pictureSize;
    }

    public Point getPreviewSize() {
        return previewSize;
    }
}
