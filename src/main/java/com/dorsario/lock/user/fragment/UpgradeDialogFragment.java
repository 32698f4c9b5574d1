/*
 * Shows the upgrade layout as a full-screen dialog: the upgrade button opens a fixed store link
 * through ACTION_VIEW and dismisses, and the delete button only dismisses. Any dismissal not
 * caused by a configuration change finishes the host activity.
 */
package com.dorsario.lock.user.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dorsario.lock.lite.R;

public class UpgradeDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),  R.style.MyWidget_FullscreenDialog);
        dialog.setContentView(R.layout.activity_upgrade);
        dialog.findViewById(R.id.tv_upgradle).setOnClickListener(UpgradeButtonListener.create(this, dialog));
        dialog.findViewById(R.id.btn_delete).setOnClickListener(UpgradeStaticClickListener.create(dialog));
        dialog.setOnDismissListener(UpgradeDismissListener.create(this));

        return dialog;
    }

    /**
     * The link starts first; the dismiss that follows then finishes the activity through
     * onDismiss.
     */
    final void openStoreAndDismiss(Dialog dialog, View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dorsario.lock")));
        dialog.dismiss();
    }

    static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A rotation also dismisses the dialog, so the isChangingConfigurations check keeps it
        // from finishing the activity; the null check covers a fragment no longer attached.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            onDismissed(dialog);
        }
    }

    final void onDismissed(DialogInterface dialog) {
        getActivity().finish();
    }
}
