/*
 * Builds the camera screen in code and ties the camera's life to both the fragment and the preview
 * surface. The camera opens only when the surface exists, the fragment is resumed and
 * cameraEnabled is set, so whichever of onResume and surfaceCreated comes last opens it. onPause
 * and surfaceDestroyed both close it. The shutter hands the capture to CameraManager with this
 * fragment as picture callback. The device rotation is recorded from OrientationTracker while
 * resumed, and back, close and album taps go to the abstract methods.
 */
package com.dorsario.component.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * A full-screen camera: the preview, a shutter button, an album button and a close button.
 * Arguments: "output" is the file the photo is saved to (default: the cache picture in the app's
 * cache). Subclasses decide what happens with the picture, the album button and back.
 */
public abstract class CameraBaseFragment extends BaseFragment implements SurfaceHolder.Callback,
        Camera.PictureCallback, OrientationTracker.OrientationListener, BackClickListener {

    protected View takePhotoButton;
    /**
     * Set when a capture starts and not cleared here; while set, it blocks further shutter taps.
     */
    protected boolean isTakingPhoto;
    protected String outputDir;
    protected String outputFileName;
    /**
     * The device rotation when the photo was taken: 0, 90 or -90.
     */
    protected int orientation;

    /**
     * Created in onCreate and used by every later camera step.
     */
    private CameraManager cameraManager;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Cleared by setCameraEnabled(false); while cleared, onResume and surfaceCreated do not open
     * the camera.
     */
    private boolean cameraEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getArguments() != null ? getArguments().getString("output") : null;
        // A given output path is split into its directory and file name. Without one, the picture
        // goes to the app's cache directory under PictureSaver's file name.
        if (!TextUtils.isEmpty(output)) {
            File file = new File(output);
            outputDir = file.getParent();
            outputFileName = file.getName();
        } else {
            outputDir = getActivity().getCacheDir().getAbsolutePath();
            outputFileName = PictureSaver.getPictureFileName();
        }
        cameraManager = new CameraManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(0xff000000);
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        ImageButton shutter = new ImageButton(getActivity());
        shutter.setImageResource(android.R.drawable.ic_menu_camera);
        shutter.setOnClickListener(v -> takePhoto());
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = margin;
        root.addView(shutter, shutterParams);
        takePhotoButton = shutter;

        ImageButton album = new ImageButton(getActivity());
        album.setImageResource(android.R.drawable.ic_menu_gallery);
        album.setOnClickListener(v -> onAlbumClick());
        FrameLayout.LayoutParams albumParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        albumParams.bottomMargin = margin;
        albumParams.leftMargin = margin;
        root.addView(album, albumParams);

        ImageView close = new ImageView(getActivity());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> onBackPressed());
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        closeParams.topMargin = margin;
        closeParams.leftMargin = margin;
        root.addView(close, closeParams);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation updates arrive only while resumed; the listener is removed again in onPause.
        OrientationTracker.getInstance(getActivity()).addListener(this);
        // The surface may not exist yet, in which case surfaceCreated opens the camera later.
        if (surfaceHolder != null && cameraEnabled) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        OrientationTracker.getInstance(getActivity()).removeListener(this);
        // Closing on pause releases the camera whenever the fragment leaves the foreground, and
        // onResume opens it again.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            cameraManager.openDriver(surfaceHolder);
            cameraManager.startPreview();
        } catch (IOException | RuntimeException e) {
            // Open and preview failures are shown as a toast with the exception message, and the
            // screen stays up without a preview.
            ToastUtils.show(e.getMessage(), getActivity());
        }
    }

    private void closeCamera() {
        cameraManager.stopPreview();
        cameraManager.releaseCamera();
    }

    /**
     * Starts or stops the preview, for example while another screen shows the taken photo.
     */
    protected void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        if (enabled) {
            if (surfaceHolder != null && isResumed()) {
                openCamera();
            }
        } else {
            // Disabling only stops the preview. The camera itself is released by closeCamera on
            // pause or on surface loss.
            cameraManager.stopPreview();
        }
    }

    private void takePhoto() {
        // Taps are ignored while a capture is running or when the camera is not open. The button
        // stays disabled after a capture starts.
        if (isTakingPhoto || !cameraManager.isOpen()) {
            return;
        }
        isTakingPhoto = true;
        takePhotoButton.setEnabled(false);
        cameraManager.takePicture(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // isResumed stops a surface created while paused from opening the camera; onResume does
        // that later.
        if (cameraEnabled && isResumed()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    @Override
    public void onRotationChanged(int rotation, int previousRotation) {
        // Only the new rotation is kept; the previous one is not used.
        orientation = rotation;
    }

    @Override
    public boolean onBackClick() {
        // The host's back click and the close icon both end in onBackPressed.
        return onBackPressed();
    }

    /**
     * Back was pressed; returns true when handled.
     */
    public abstract boolean onBackPressed();

    /**
     * The album button was tapped.
     */
    public abstract void onAlbumClick();
}
