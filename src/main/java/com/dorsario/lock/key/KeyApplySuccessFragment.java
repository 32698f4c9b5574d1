/*
 * Shows a confirmation screen after a key application. launch stores the message under
 * "extra_data" and opens the host title-bar activity with this fragment. onViewCreated shows that
 * message, and the confirm button closes the host activity.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.lite.R;

public class KeyApplySuccessFragment extends BaseFragment implements View.OnClickListener {
    private TextView messageView;

    /**
     * The message may be null or empty. In that case the layout's own text stays, because
     * onViewCreated only replaces it when the message is non-empty.
     */
    public static void launch(Context context, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", message);
        context.startActivity(
            TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_manage_apply), bundle, KeyApplySuccessFragment.class));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_apply_success, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.apply_success_txt);
        if (!TextUtils.isEmpty(getArguments().getString("extra_data"))) {
            messageView.setText(getArguments().getString("extra_data"));
        }
        view.findViewById(R.id.key_apply_btn_confirm).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Finishing the activity closes the whole host screen, not just this fragment.
            case R.id.key_apply_btn_confirm:
                getActivity().finish();
                break;
        }
    }
}
