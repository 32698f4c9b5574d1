/*
 * Inflates the layout resource passed in by the caller, reading its id back from the fragment
 * arguments when the view is created; a flag and a spring system are reset each time a view is
 * created.
 */
package com.dorsario.lock.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SpringSystem;
import com.dorsario.lock.lite.R;

public class GuideFragment extends Fragment {

    private int layoutRes;
    private SpringSystem springSystem;
    boolean guideShown;

    /**
     * Puts the layout id in the argument bundle under "param1", so the id is still there when the
     * system recreates the fragment from its arguments.
     */
    public static GuideFragment newInstance(int layoutRes) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("param1", layoutRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on the arguments that newInstance sets; a fragment made with the plain
        // constructor has no arguments, and this call then fails.
        layoutRes = getArguments().getInt("param1");
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideShown = false;
        springSystem = SpringSystem.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (layoutRes == R.layout.layout_guide1 && !guideShown) {
        }
    }
}
