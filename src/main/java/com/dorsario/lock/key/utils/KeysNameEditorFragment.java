/*
 * A single-field editor screen, opened through TitleBarFragmentActivity, for renaming a key.
 * launch packs the key bean and an optional length limit into arguments. onViewCreated pre-fills
 * the field with the key's saved display name and applies any input type, length or description
 * from the arguments. Save trims the text, rejects empty input with a toast, and otherwise returns
 * the updated bean under "extra.keybean" with RESULT_OK.
 */
package com.dorsario.lock.key.utils;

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
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

public class KeysNameEditorFragment extends BaseFragment implements View.OnClickListener, BackClickListener {

    private EditText nameEditor;
    private KeyBean keyBean;

    public static void launch(String title, int length,
                              KeyBean bean, Fragment fragment, int reqCode) {
        // An input type of 0 means no "extra.input" argument is set, so the editor keeps its
        // layout's default input type.
        startEditor(title, length, bean, 0, fragment, reqCode);
    }

    private static void startEditor(String title, int length,
                                    KeyBean bean, int inputType, Fragment fragment, int reqCode) {
        Bundle args = null;
        // Arguments are created only when there is something to pass; with no bean, no input type
        // and no length limit, the activity gets null args.
        if (bean != null || inputType != 0 || length > 0) {
            args = new Bundle();
            if (bean != null) {
                args.putParcelable("extra.placeholder", bean);
            }
            if (inputType != 0) {
                args.putInt("extra.input", inputType);
            }
            if (length > 0){
                args.putInt("extra.length", length);
            }
        }
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getActivity(), title, args, KeysNameEditorFragment.class);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setRightButton(R.string.save, this);
        nameEditor = (EditText) view.findViewById(R.id.et_content);
        Bundle args = getArguments();
        if (args != null) {
            keyBean = args.getParcelable("extra.placeholder");
            if (keyBean != null) {
                // Starts from the saved display name rather than the bean's own name, and puts the
                // cursor at the end of the text.
                String name = KeyShortcutHelper.getStoredName(getContext(), keyBean);
                nameEditor.setText(name);
                if (name != null) {
                    nameEditor.setSelection(name.length());
                }
            }

            // The description row stays hidden unless the arguments carry "extra.desc".
            String desc = args.getString("extra.desc",null);

            if (desc != null){
                TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }
            if (args.containsKey("extra.input")) {
                nameEditor.setInputType(args.getInt("extra.input"));
            }
            if (args.containsKey("extra.length")) {
                // Replaces any filters set by the layout with a single length filter.
                InputFilter.LengthFilter filter = new InputFilter.LengthFilter(args.getInt("extra.length"));
                nameEditor.setFilters(new InputFilter[]{filter});
            }
        }

    }

    @Override
    public void onClick(View v) {
        String name = nameEditor.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // The empty-input hint uses the title bar text, so it names whatever field the caller
            // titled the screen with.
            String hint = getString(R.string.common_empty_hint, getTitleBar().getTitle());
            ToastUtils.show(hint, getActivity());
        } else {
            // If the editor was opened without a bean, the trimmed name is not stored anywhere,
            // and the result extra is null.
            if (keyBean != null) {
                keyBean.name = name;
            }
            DisplayUtils.hideKeyboard(getActivity());
            Intent intent = new Intent();
            intent.putExtra("extra.keybean", keyBean);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackClick() {
        DisplayUtils.hideKeyboard(getActivity());
        getActivity().finish();
        return true;
    }
}
