/*
 * Avatar picker variant: it turns off album switching, preview and the OK button, and sends any
 * tapped photo straight to the cropper. The camera tile either closes this screen, when the source
 * is camera, or opens CameraTakePhotoFragment, whose returned Uri is also cropped. Cropping uses
 * request code 3 and the camera uses 4.
 */
package com.dorsario.component.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.dorsario.component.AppResources;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.imagecroper.PhotoCroperActivity;
import com.dorsario.component.imagepicker.model.ImageEntry;

/**
 * 头像选择的界面
 */
public class PhotoBrowserActivity extends PhotoPickerActivity {

    @Override
    protected String getPickerTitle() {
        return getString(AppResources.Strings.photo_head_image_title);
    }

    @Override
    protected boolean isAlbumPickerEnabled() {
        return false;
    }

    @Override
    protected boolean isPreviewShown() {
        return false;
    }

    @Override
    protected boolean isOkButtonShown() {
        return false;
    }

    @Override
    public void onItemClick2(int position) {
        // The clicked position counts the camera tile, so it is reduced by one when the album has
        // that tile; example: position 3 with a camera tile picks getPhotos().get(2).
        position = currentAlbum.hasCameraEntry() ? position - 1 : position;
        ImageEntry imgEntry = currentAlbum.getPhotos().get(position);
        String selectPath = imgEntry.getPath();
        // The crop output goes to outputPath, under request code 3.
        PhotoCroperActivity.startForResult(selectPath, outputPath, 3, this);
    }

    @Override
    public void onCameraClick() {
        // A source of camera closes this screen instead of opening another camera screen.
        if ("camera".equals(source)) {
            finish();
        } else {
            try {
                Bundle bundle = new Bundle();
                if (outputPath != null) {
                    bundle.putString("output", outputPath);
                }
                // The entry value photopicker makes the camera screen's album button just finish,
                // which returns to this picker.
                bundle.putString("entry", "photopicker");
                Intent cameraIntent = CommonFragmentActivity.createIntent(this, bundle, CameraTakePhotoFragment.class);
                startActivityForResult(cameraIntent, 4);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // The cropper gets the path of the returned Uri, or an empty path when the camera sent
            // back no Uri.
            String selectPath = (data.getData() != null) ? data.getData().getPath() : "";
            PhotoCroperActivity.startForResult(selectPath, outputPath, 3, this);
        }
    }
}
