/*
 * Edits one name. The screen starts with the text passed under "extra.content", a clear icon
 * empties the field, and the title-bar "完成" action checks the trimmed text. The text is then
 * returned to the caller under the same "extra.content" key with RESULT_OK. The caller picks the
 * request code in launch and reads the result in its own onActivityResult.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.lite.R;

/**
 * 修改名称
 */
public class KeyModifyNameFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEdit;

    //==============================================================================================
    // Static methods
    //==============================================================================================

    /**
     * 打开名称修改页面，name为初始显示的名称
     */
    public static void launch(BaseFragment source, String name, int request) {
        Context context = source.getContext();
        Bundle args = new Bundle();
        // The same key is read back in onViewCreated for the initial text and written in
        // submitName for the result.
        args.putString("extra.content", name);

        source.startActivityForResult(TitleBarFragmentActivity.createIntent(context, "名称修改",
                args, KeyModifyNameFragment.class), request, args);
    }

    //==============================================================================================
    // TerminusFragment methods
    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_modify_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.et_name);
        // A null argument string leaves the field empty; the user must then type a name before
        // "完成" is accepted.
        nameEdit.setText(getArguments().getString("extra.content"));

        view.findViewById(R.id.iv_clear).setOnClickListener(this);

        getTitleBar().setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }

    //==============================================================================================
    // View.OnClickListener
    //==============================================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                nameEdit.setText("");
                break;
        }
    }


    //==============================================================================================
    // Update Name
    //==============================================================================================
    private void submitName() {
        String name = nameEdit.getText().toString().trim();
        // Trimming first means a name of only spaces counts as empty; the hint is built from the
        // title bar's title, here "名称修改".
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getString(R.string.common_empty_hint, getTitleBar().getTitle()), getActivity());
            return;
        }

        // The keyboard is hidden before finishing, and the trimmed name, not the raw text, is what
        // is returned.
        DisplayUtils.hideKeyboard(getActivity());
        Intent output = new Intent();
        output.putExtra("extra.content", name);
        getActivity().setResult(Activity.RESULT_OK, output);
        getActivity().finish();
    }

}
