/*
 * Grid cell for one photo, showing its thumbnail, a checkbox and a selected background, and
 * passing taps and check changes to listeners. When the user checks the box, the change goes
 * through SelectionListener.canSelect, which may refuse it. setSelected and refreshCheckedState
 * change the box without asking. setImageDrawable must be called before any check change, because
 * the handlers read imageEntry.
 */
package com.dorsario.component.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dorsario.component.AppResources;
import com.dorsario.component.imagepicker.model.ImageEntry;

public class PhotoItem extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView photoImageView;
    private ImageView backgroundImageView;
    private CheckBox checkBox;
    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;
    private int position;
    private ImageEntry imageEntry;
    /**
     * True while setSelected changes the box, so onCheckedChanged accepts that change without
     * asking the listener.
     */
    private boolean isUpdatingSelection;

    /**
     * Private so that every instance gets a SelectionListener and the inflated layout.
     */
    private PhotoItem(Context context) {
        super(context);
    }

    public PhotoItem(Context context, SelectionListener listener) {
        this(context);
        LayoutInflater.from(context).inflate(AppResources.Layout.layout_photoitem, this, true);
        this.selectionListener = listener;
        setOnClickListener(this);
        photoImageView = (ImageView) findViewById(AppResources.Id.iv_photo);
        backgroundImageView = (ImageView) findViewById(AppResources.Id.iv_photo_bg);
        checkBox = (CheckBox) findViewById(AppResources.Id.cb_photo);
        // The checkbox shows only inside a PhotoPickerActivity that allows album picking; in any
        // other context it keeps the layout's visibility.
        if (context instanceof Activity && context instanceof PhotoPickerActivity) {
            if (((PhotoPickerActivity) context).isAlbumPickerEnabled()) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // When canSelect refuses, the box is set back; that call re-enters this method with the
        // opposite value, which canSelect is asked about again.
        if (isUpdatingSelection || selectionListener.canSelect(imageEntry, buttonView, isChecked)) {
            setBackgroundVisible(isChecked);
            imageEntry.setChecked(isChecked);
        } else {
            buttonView.setChecked(!isChecked);
        }
    }

    private void setBackgroundVisible(boolean visible) {
        if (visible) {
            backgroundImageView.setVisibility(View.VISIBLE);
        } else {
            backgroundImageView.setVisibility(View.GONE);
        }
    }

    public void refreshCheckedState() {
        // Acts only when the box and the entry disagree, then syncs both the box and the
        // background to the entry.
        if (checkBox.isChecked() != imageEntry.isChecked()) {
            setCheckedNoNotify(imageEntry.isChecked());
            setBackgroundVisible(imageEntry.isChecked());
        }
    }

    private void setCheckedNoNotify(boolean value) {
        // The listener is detached during the change, so syncing from the model neither calls
        // canSelect nor writes back to the entry.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(this);
    }

    public void setImageDrawable(ImageEntry entry) {
        this.imageEntry = entry;
        // Loads the thumbnail as a local file, or the full path when no thumbnail is set.
        Glide.with(getContext())
                .load("file://" + entry.getThumbnailPath())
                .placeholder(AppResources.Drawable2.photo_item_placeholder)
                .into(photoImageView);
    }

    @Override
    public void setSelected(boolean selected) {
        if (imageEntry != null) {
            isUpdatingSelection = true;
            // Unlike refreshCheckedState, this keeps the listener attached, so the background and
            // the entry's check flag are updated too.
            checkBox.setChecked(selected);
            isUpdatingSelection = false;
        }
    }

    public void setOnClickListener(ItemClickListener listener, int position) {
        this.itemClickListener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Taps pass the position given in setOnClickListener, which PhotoBrowserActivity
            // shifts to account for the camera tile.
            itemClickListener.onItemClick2(position);
        }
    }

    public interface SelectionListener {
        /**
         * Returns whether a check change may go ahead; returning false makes the cell undo the
         * change.
         */
        boolean canSelect(ImageEntry entry, CompoundButton buttonView, boolean isChecked);

        void onCameraClick();
    }

    public interface ItemClickListener {
        void onItemClick2(int position);
    }
}
