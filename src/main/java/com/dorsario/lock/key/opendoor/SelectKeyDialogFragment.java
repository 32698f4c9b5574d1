/*
 * Shows a bottom dialog for choosing which key to open. Once the dialog exists, onActivityCreated
 * wires cancel to report a failure to OneKeyManager, and wires a key tap to open that key and
 * close the dialog. It then splits the keys passed under "extra.key_bean" into grouped keys and
 * the rest, sorts each list and hands both to the dialog.
 */
package com.dorsario.lock.key.opendoor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.listeners.EffectiveKeysDialog;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectKeyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new EffectiveKeysDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        final EffectiveKeysDialog effectiveKeysDialog = (EffectiveKeysDialog) getDialog();
        //如果弹出框被取消，需要通知开门流程
        effectiveKeysDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OneKeyManager.getInstance(getActivity()).notifyFailure(-1, getString(R.string.no_select_key));
            }
        });
        effectiveKeysDialog.setOnKeyClickListener(new EffectiveKeysDialog.OnKeyClickListener() {
            @Override
            public void onKeyClick(KeyBean key) {
                OneKeyManager.getInstance(getActivity()).openKey(key);
                effectiveKeysDialog.dismiss();

            }
        });

        int styleAnim = R.style.BottomDialogAnimation;
        effectiveKeysDialog.getWindow().setWindowAnimations(styleAnim);

        //获取传递过来的key list
        KeyBean[] keys = (KeyBean[]) getArguments().getParcelableArray("extra.key_bean");

        List<KeyBean> groupKeys = new ArrayList<KeyBean>();
        List<KeyBean> effectiveKeys = new ArrayList<KeyBean>();
        for (KeyBean key : keys) {
            //遍历所有的key，将类型为集团和楼栋的key提取出来，一起用tag显示
            if (key.type == 5 || key.type == 95) {
                if (key.groupId > 0) {
                    groupKeys.add(key);
                } else {
                    effectiveKeys.add(key);
                }
            } else {
                effectiveKeys.add(key);
            }
        }
        Collections.sort(groupKeys, new KeyBean.GroupKeyComparator());
        Collections.sort(effectiveKeys, new KeyBean.KeyComparator());
        EffectiveKeysAdapter adapter = new EffectiveKeysAdapter(getContext());
        adapter.setKeys(effectiveKeys);
        effectiveKeysDialog.setKeys(groupKeys);
        effectiveKeysDialog.updateListVisibility(adapter);
        effectiveKeysDialog.setKeyAdapter(adapter);

    }
}
