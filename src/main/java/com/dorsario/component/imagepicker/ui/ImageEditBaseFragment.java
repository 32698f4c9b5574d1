/*
 * Preview screen shown after a camera shot, displaying the saved image with cancel and done
 * buttons. Arguments supply the image path and an orientation in degrees that rotates both
 * buttons. Done returns the path as the activity's result Uri. Cancel finishes without setting a
 * result.
 */
package com.dorsario.component.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nineoldandroids.view.ViewHelper;
import com.dorsario.component.AppResources;
import com.dorsario.component.base.BaseFragment;

/**
 * 图片编辑
 */
public class ImageEditBaseFragment extends BaseFragment {

    private ImageView saveImageView;
    private ImageView cancelButton;
    private ImageView doneButton;
    /**
     * Rotation in degrees applied to both buttons; it stays 0 unless the orien argument gives
     * another value.
     */
    private int orientation = 0;
    private String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.camera_edit_image_base_fragment, container, false);
        initViews(view);

        Bundle args = getArguments();
        if (getArguments() != null) {
            orientation = args.getInt("orien", 0);
            imagePath = args.getString("image.path");
            if (imagePath != null) {
                // Glide.with(this) ties the load to this fragment's lifecycle, and dontAnimate
                // drops the fade-in.
                Glide.with(this).load(imagePath).dontAnimate().into(saveImageView);
            }
        }
        // Rotation is applied here, after the orientation argument has been read.
        ViewHelper.setRotation(cancelButton, orientation);
        ViewHelper.setRotation(doneButton, orientation);

        return view;
    }

    private void initViews(View view) {
        saveImageView = (ImageView) view.findViewById(AppResources.Id.camera_save_image);
        cancelButton = (ImageView) view.findViewById(AppResources.Id.camera_edit_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        doneButton = (ImageView) view.findViewById(AppResources.Id.camera_edit_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    // imagePath is parsed as it is, so the caller gets back the same string it
                    // passed in image.path.
                    intent.setData(Uri.parse(imagePath));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        ViewHelper.setRotation(cancelButton, orientation);
        ViewHelper.setRotation(doneButton, orientation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released in onDestroyView so the fragment holds no references to them once its
        // view is gone.
        saveImageView = null;
        doneButton = null;
        cancelButton = null;
    }

}
