/*
 * Shows the key created by pairing and lets the user rename it. startSuccess opens it with the key
 * id, which onViewCreated uses to load the key from KeyDatabase and show its name. Tapping the
 * name opens a single-field editor for a result. A changed, non-empty name is written to the
 * label, KeyDatabase, LockKeyDatabase and LockManager, and a KeyErrorResult event is posted. The
 * confirm button releases LockKeyDatabase and closes the screen.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;

public class KeyPairSuccessFragment extends BaseFragment implements View.OnClickListener {

    private CommonListItemView keyNameView;
    private KeyDatabase keyManager;
    private PairLockResponse pairedKey;

    /**
     * Passes null arguments and puts the key id string in the extra.key_bean intent extra.
     */
    public static void startSuccess(Context context, String key) {
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.pair_title), null,
                KeyPairSuccessFragment.class);
        intent.putExtra("extra.key_bean", key);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_pair_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyNameView = (CommonListItemView) view.findViewById(R.id.pair_rl_key_name);
        keyNameView.setOnClickListener(this);
        view.findViewById(R.id.key_pair_btn_confirm).setOnClickListener(this);
        keyManager = KeyDatabase.getInstance(getContext());
        Bundle bundle = getArguments();
        // Reads the key id from the arguments under the same name startSuccess uses for the intent
        // extra; findById must find the key, since its name is read next.
        pairedKey = keyManager.findById(bundle.getString("extra.key_bean"));

        // A key without a name shows an empty label.
        keyNameView.setRightText(pairedKey.getName() == null ? "" : pairedKey.getName());
    }

    /**
     * Request code handed to the editor screen.
     */
    private final int requestCode = 101;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pair_rl_key_name:
                // 传进去旧名字
                SingleEditorFragment.startForResult(getString(R.string.key_menu_name), pairedKey.getName(), this,
                        requestCode);
                break;
            case R.id.key_pair_btn_confirm:
                // Releases LockKeyDatabase before leaving the screen.
                LockKeyDatabase.getInstance().release();
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The edited text is trimmed first, e.g. '  Front door ' becomes 'Front door'; an
            // empty result or the current name changes nothing.
            String content = data.getStringExtra("extra.content").trim();
            //判断修改后的名字是否和旧的相同
            if(!TextUtils.isEmpty(content) && !content.equals(pairedKey.getName())) {
                // A rename goes in order to the label, the cached key, KeyDatabase and
                // LockKeyDatabase, then LockManager; KeyDatabase and LockManager use getKeyId,
                // while LockKeyDatabase uses getId.
                keyNameView.setRightText(content);

                // 名字已改变，显示去掉前后空格的名字
                pairedKey.setName(content);
                // 修改本地表
                keyManager.updateKeyName(pairedKey.getKeyId(), content);
                // 修改钥匙表
                LockKeyDatabase.getInstance().renameKey(pairedKey.getId(), content);
                LockManager.getInstance(getContext()).updateKeyName(pairedKey.getKeyId(), content);
                // The event carries getId, the same id used for LockKeyDatabase.
                KeyErrorResult keyErrorResult = new KeyErrorResult();
                keyErrorResult.key = new KeyBean();
                keyErrorResult.key.id = pairedKey.getId();
                EventBusHelper.getInstance().post(keyErrorResult);
            }
        }
    }
}
