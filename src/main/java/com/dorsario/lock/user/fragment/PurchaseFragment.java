/*
 * Inflates the purchase layout and hands the created view to bindViews; onClick switches on the
 * clicked view id.
 */
package com.dorsario.lock.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.lite.R;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the base fragment's setup is finished before any
        // views are bound.
        bindViews(view);
    }

    public void bindViews(View view) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}
