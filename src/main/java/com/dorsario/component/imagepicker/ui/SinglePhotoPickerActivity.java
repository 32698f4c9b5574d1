/*
 * Turns the picker into a one-tap chooser: tapping a photo cell finishes at once with a one-item
 * "photos" list, and the OK and preview buttons are hidden.
 */
package com.dorsario.component.imagepicker.ui;

import android.content.Intent;

import com.dorsario.component.AppResources;
import com.dorsario.component.imagepicker.model.ImageEntry;

import java.util.ArrayList;

public class SinglePhotoPickerActivity extends PhotoPickerActivity {

    @Override
    protected String getPickerTitle() {
        return getString(AppResources.StringRes.single_photo_picker_title);
    }

    @Override
    public void onItemClick2(int position) {
        // Same camera-cell offset as the parent: position 1 maps to photo 0 when the album has a
        // camera entry.
        int index = currentAlbum.hasCameraEntry() ? position - 1
                : position;
        ImageEntry image = currentAlbum.getPhotos().get(index);
        ArrayList<ImageEntry> images = new ArrayList<>();
        // A new ImageEntry built from the path is returned, not the album's own entry.
        images.add(new ImageEntry(image.getPath()));
        Intent intent = new Intent();
        intent.putExtra("photos", images);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isAlbumPickerEnabled() {
        return false;
    }

    @Override
    protected boolean isOkButtonShown() {
        return false;
    }

    @Override
    protected boolean isPreviewShown() {
        return false;
    }
}
