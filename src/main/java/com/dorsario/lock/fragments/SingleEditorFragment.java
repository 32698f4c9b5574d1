/*
 * Single-line text editor shown inside a TitleBarFragmentActivity and started for a result. The
 * static helpers pack an optional starting text, description, input type and maximum length into
 * the arguments, and onViewCreated applies each one that is present. Save returns the trimmed text
 * under "extra.content" with RESULT_OK, while back closes the screen without setting a result.
 */
package com.dorsario.lock.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.lite.R;

/**
 * 单行编辑
 */
@SuppressWarnings("unused")
public class SingleEditorFragment extends BaseFragment implements View.OnClickListener, BackClickListener {

    public static void startForResult(String title, String placeholder, Fragment base, int requestCode) {
        startForResultWithDesc(title, placeholder, null, base, requestCode);
    }

    /**
     * A maxLength of 0 or less adds no length limit.
     */
    public static void startForResultWithLength(String title, int maxLength, String placeholder, Fragment base, int requestCode) {
        startEditorActivity(title, maxLength, placeholder, null, 0, base, requestCode);
    }

    public static void startForResultWithDesc(String title, String placeholder, String desc, Fragment base, int requestCode) {
        startEditorActivity(title, -1, placeholder, desc, 0, base, requestCode);
    }

    /**
     * Each key is written only when its value is given, and the bundle stays null when none are,
     * so the fragment can test keys with containsKey. All the public helpers shown pass inputType
     * 0, so "extra.input" is never set through them.
     */
    private static void startEditorActivity(String title, int maxLength, String placeholder, String desc, int inputType, Fragment base, int requestCode) {
        Bundle arguments = null;
        if (placeholder != null
                || desc != null
                || inputType != 0
                || maxLength > 0) {
            arguments = new Bundle();
            if (placeholder != null) {
                arguments.putString("extra.placeholder", placeholder);
            }
            if (desc != null) {
                arguments.putString("extra.desc", desc);
            }
            if (inputType != 0) {
                arguments.putInt("extra.input", inputType);
            }
            if (maxLength > 0) {
                arguments.putInt("extra.length", maxLength);
            }
        }

        Intent intent = TitleBarFragmentActivity.createIntent(base.getActivity(), title, arguments, SingleEditorFragment.class);
        // Because the fragment's own startActivityForResult is used, the result reaches that
        // fragment with this requestCode.
        base.startActivityForResult(intent, requestCode);
    }

    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The right title-bar button triggers this fragment's onClick, which saves.
        getTitleBar().setRightButton(R.string.save, this);

        editText = (EditText) view.findViewById(R.id.et_content);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String placeholder = arguments.getString("extra.placeholder", null);
            if (!TextUtils.isEmpty(placeholder)) {
                // The placeholder is entered as real text, not a hint, with the cursor placed at
                // its end; null or empty values are skipped.
                editText.setText(placeholder);
                editText.setSelection(placeholder.length());
            }

            String desc = arguments.getString("extra.desc", null);
            // Only null is skipped, so an empty description still makes the description view
            // visible.
            if (desc != null) {
                TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }

            if (arguments.containsKey("extra.input")) {
                editText.setInputType(arguments.getInt("extra.input"));
            }

            // Replaces any filters already on the field with a single length filter.
            if (arguments.containsKey("extra.length")) {
                editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(arguments.getInt("extra.length"))
                });
            }
        }
    }

    /**
     * The text is trimmed before checking, so "  abc " returns "abc". Empty or whitespace-only
     * input shows an error naming the screen title and keeps the editor open.
     */
    @Override
    public void onClick(View view) {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showError(getString(R.string.common_empty_hint, getTitleBar().getTitle()), getActivity());
            return;
        }

        DisplayUtils.hideKeyboard(getActivity());
        Intent data = new Intent();
        data.putExtra("extra.content", content);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Hides the keyboard and finishes without setResult, so the caller receives the activity's
     * default canceled result.
     */
    @Override
    public boolean onBackClick() {
        DisplayUtils.hideKeyboard(getActivity());
        getActivity().finish();
        return true;
    }
}
