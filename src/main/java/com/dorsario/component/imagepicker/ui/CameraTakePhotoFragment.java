/*
 * Camera screen that turns a shot or a gallery pick into one image Uri returned to its host
 * activity. A taken picture is saved to outputDir/outputFileName. It then goes either to
 * ImageEditBaseFragment for confirmation (request 101) or to the cropper (102). The album button
 * opens SinglePhotoPickerActivity (100), and its single picked image is either returned directly
 * or cropped (103). Arguments read in onCreate decide whether cropping happens and whether the
 * album button only closes this screen.
 */
package com.dorsario.component.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;

import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.camera.CameraBaseFragment;
import com.dorsario.component.camera.PictureSaver;
import com.dorsario.component.imagecroper.PhotoCroperActivity;
import com.dorsario.component.imagepicker.model.ImageEntry;

import java.io.File;
import java.util.List;

/**
 * 相机图片拍摄的fragment
 */
public class CameraTakePhotoFragment extends CameraBaseFragment {

    /**
     * Set from the crop argument; it chooses between the edit screen and the cropper for both
     * camera shots and album picks.
     */
    private boolean cropEnabled;
    /**
     * Holds the entry argument; the value photopicker makes the album button close this screen
     * instead of opening another picker.
     */
    private String entryType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            entryType = args.getString("entry");
            //是否支持裁剪，默认不支持裁剪
            cropEnabled = args.getBoolean("crop", false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        // Returning true after finishing marks the back press as handled.
        return true;
    }

    @Override
    public void onAlbumClick() {
        if ("photopicker".equals(entryType)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Intent intent = new Intent(getActivity(), SinglePhotoPickerActivity.class);
            intent.putExtra("entry", "camera");
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // A cancelled edit re-enables the camera and the shutter button and clears
            // isTakingPhoto, so another picture can be taken.
            if (getActivity() == null || resultCode != Activity.RESULT_OK) {
                setCameraEnabled(true);
                takePhotoButton.setEnabled(true);
                isTakingPhoto = false;
                return;
            }
            // The edit screen's result Intent, which holds the image Uri, is passed on unchanged.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            // Overriding with 0, 0 right after finish suppresses the closing animation.
            getActivity().overridePendingTransition(0, 0);
        } else if (requestCode == 100) {
            if (getActivity() == null || resultCode != Activity.RESULT_OK) {
                return;
            }

            if (!cropEnabled) {
                @SuppressWarnings("unchecked")
                List<ImageEntry> images = (List<ImageEntry>) data.getSerializableExtra("photos");
                // Only a list of exactly one image is accepted; anything else leaves this screen
                // open with no result.
                if (images == null || images.size() != 1) {
                    return;
                }
                ImageEntry imageEntry = images.get(0);
                String path = imageEntry.getPath();
                Intent intent = new Intent();
                // The file path is parsed straight into the result Uri, with no scheme added.
                intent.setData(Uri.parse(path));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            } else {
                @SuppressWarnings("unchecked")
                List<ImageEntry> images = (List<ImageEntry>) data.getSerializableExtra("photos");
                // Without exactly one image, the cropper is started with an empty source path.
                String path = "";
                if (images != null && images.size() == 1) {
                    ImageEntry imageEntry = images.get(0);
                    path = imageEntry.getPath();
                }
                // The crop is written to this fragment's output file, and its result comes back
                // under request 103.
                PhotoCroperActivity.startForResult(path, outputDir + File.separator + outputFileName, 103, this);
            }
        } else if (requestCode == 102) {
            if (getActivity() == null || resultCode != Activity.RESULT_OK) {
                // Same reset as a cancelled edit, because this crop started from a fresh shot.
                setCameraEnabled(true);
                takePhotoButton.setEnabled(true);
                isTakingPhoto = false;
                return;
            }
            returnResult(data);
        } else if (requestCode == 103) {
            if (getActivity() == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            returnResult(data);
        }
    }

    private void returnResult(Intent data) {
        // Only the croper extra is used; if it is missing, the activity stays open and nothing is
        // returned.
        String croper = data.getStringExtra("croper");
        if (croper != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(croper));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // Saving may yield null; the flow then goes on without a path, so the edit screen gets no
        // image and the cropper gets an empty path.
        Uri uri = PictureSaver.getInstance().saveBytes(data, outputDir, outputFileName);
        if (!cropEnabled) {
            Bundle bundle = new Bundle();
            if (uri != null) {
                bundle.putString("image.path", uri.toString());
            }
            // The orientation is passed so the edit screen can rotate its buttons to match.
            bundle.putInt("orien", orientation);
            Intent intent = CommonFragmentActivity.createIntent(getActivity(), bundle, ImageEditBaseFragment.class);
            startActivityForResult(intent, 101); //不进行裁剪
        } else {
            String outputPath = "";
            if (uri != null) {
                outputPath = uri.getPath();
            }
            // The saved file is both source and destination, so cropping overwrites the shot in
            // place.
            PhotoCroperActivity.startForResult(outputPath, outputPath, 102, this);
        }
    }
}
