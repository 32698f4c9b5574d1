/*
 * Binds a list of ImageEntry to square grid cells of two kinds, chosen per position by
 * getItemViewType, so the grid recycles each kind only into its own kind. Photo cells are
 * PhotoItem views bound to the entry's image, its checked flag and a click listener that receives
 * the position. The selection and click listeners passed in are shared by every cell.
 */
package com.dorsario.component.imagepicker.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.dorsario.component.imagepicker.model.ImageEntry;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the picker. An entry with an empty path is the camera cell, which calls
 * SelectionListener.onCameraClick; every other entry is a PhotoItem with its check box.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    /**
     * The same list object as passed in. Changes to it show only after notifyDataSetChanged or
     * setItems.
     */
    private List<ImageEntry> items;
    private final RequestManager loader;
    private final PhotoItem.SelectionListener selectionListener;
    private final PhotoItem.ItemClickListener itemClickListener;

    public PhotoGridAdapter(Context context, List<ImageEntry> items, RequestManager loader,
                            PhotoItem.SelectionListener selectionListener, PhotoItem.ItemClickListener itemClickListener) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<ImageEntry>();
        this.loader = loader;
        this.selectionListener = selectionListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows list; the adapter keeps the list itself, not a copy.
     */
    public void setItems(List<ImageEntry> list) {
        this.items = list != null ? list : new ArrayList<ImageEntry>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the order of the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null path and an empty path both count as empty, so either one gives the camera cell.
        return TextUtils.isEmpty(getItem(position).getPath()) ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageEntry entry = getItem(position);
        // The cell side is the grid width split across its columns: 1080 px over 4 columns gives
        // 270 by 270. Under any other parent, or while the grid has no width yet, size stays 0 and
        // the cell keeps its own layout parameters.
        int size = parent.getWidth() > 0 && parent instanceof android.widget.GridView
                ? parent.getWidth() / Math.max(1, ((android.widget.GridView) parent).getNumColumns()) : 0;
        if (getItemViewType(position) == TYPE_CAMERA) {
            ImageView camera = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            camera.setScaleType(ImageView.ScaleType.CENTER);
            if (size > 0) {
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            loader.load(R.drawable.photo_picker_camera).into(camera);
            // The listener is set on every bind, whether the view is new or recycled.
            camera.setOnClickListener(v -> selectionListener.onCameraClick());
            return camera;
        }
        PhotoItem item = convertView instanceof PhotoItem ? (PhotoItem) convertView : new PhotoItem(context, selectionListener);
        if (size > 0) {
            item.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        item.setImageDrawable(entry);
        // Checked state and click position are rebound each time, because a recycled PhotoItem
        // still shows the state and position of the last entry it held.
        item.setSelected(entry.isChecked());
        item.setOnClickListener(itemClickListener, position);
        return item;
    }
}
