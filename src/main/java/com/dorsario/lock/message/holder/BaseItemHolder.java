/*
 * Generic over the item type T, so each list can have its own holder subclass. createView must run
 * before bind, because bind fills the views that createView found.
 */
package com.dorsario.lock.message.holder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.Transformation;

/**
 * View holder of one list row: createView inflates the row and finds its views once, bind fills
 * them for an item. The optional transformation is applied to images the row loads.
 */
public abstract class BaseItemHolder<T> {

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(T data, int position, Transformation<Bitmap> transformation);
}
