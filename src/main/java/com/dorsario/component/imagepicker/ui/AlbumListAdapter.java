/*
 * Supplies album rows to a list view: each row is an AlbumItem, created on first use and
 * afterwards reused and rebound to the AlbumEntry at the requested position.
 */
package com.dorsario.component.imagepicker.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.imagepicker.model.AlbumEntry;
import com.dorsario.component.ptr.adapter.BaseListAdapter;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseListAdapter<AlbumEntry>{

    public AlbumListAdapter(Context context, ArrayList<AlbumEntry> entries) {
        super(entries);
        this.mContext = context;
    }

    private Context mContext;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItem v;
        if (convertView == null) {
            v = new AlbumItem(mContext);
            convertView = v;
        } else {
            // Every view this getView returns is an AlbumItem, so a recycled convertView can be
            // cast back.
            v = (AlbumItem) convertView;
        }
        AlbumEntry item = getItem(position);
        v.bind(item);
        return convertView;
    }
}
