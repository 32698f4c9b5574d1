package com.dorsario.component.imagepicker.core;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The image loader of the picker screens: Glide bound to the activity, so loads stop with it.
 */
public class PhotoLoaderUtil {

    public static RequestManager getLoader(Activity activity) {
        return Glide.with(activity);
    }
}
