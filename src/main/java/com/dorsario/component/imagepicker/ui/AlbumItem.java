/*
 * Renders one album row, with a cover image, a check indicator, a name and a count inflated from a
 * layout. bind copies an AlbumEntry into those views. The cover is loaded with Glide from the
 * entry's cover thumbnail. The count excludes the camera slot and is followed by a unit string.
 * The indicator is shown only while the album is checked.
 */
package com.dorsario.component.imagepicker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.component.AppResources;
import com.dorsario.component.imagepicker.model.AlbumEntry;

public class AlbumItem extends LinearLayout {

    private ImageView albumImageView;
    private ImageView indexImageView;
    private TextView nameTextView;
    private TextView countTextView;

    public AlbumItem(Context context) {
        this(context, null);
    }

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true places the layout's children inside this LinearLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(AppResources.Layout.layout_album, this, true);
        albumImageView = (ImageView) findViewById(AppResources.Id.iv_album_la);
        indexImageView = (ImageView) findViewById(AppResources.Id.iv_index_la);
        nameTextView = (TextView) findViewById(AppResources.Id.tv_name_la);
        countTextView = (TextView) findViewById(AppResources.Id.tv_count_la);
    }

    /**
     * The style argument is dropped; the call goes through the two-argument constructor so
     * inflation still happens.
     */
    public AlbumItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setAlbumImage(String imgPath) {
        Glide.with(getContext())
                .load("file://" + imgPath)
                .placeholder(AppResources.Drawable2.album_item_placeholder)
                .into(albumImageView);
    }

    public void bind(AlbumEntry entry) {
        setAlbumImage(entry.getRecent());
        setName(entry.getName());
        setCount(entry.getCount());
        setIndexVisible(entry.isChecked());
    }

    public void setName(CharSequence name) {
        nameTextView.setText(name);
    }

    public void setCount(int count) {
        // Example: a count of 12 shows 12 followed directly by the unit text, with no space.
        countTextView.setText(count + getContext().getString(AppResources.Strings.photo_unit));
    }

    public void setIndexVisible(boolean visible) {
        if (visible) {
            indexImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE lets the row take back the indicator's space.
            indexImageView.setVisibility(View.GONE);
        }
    }
}
