/*
 * Screen that enrols an NFC card on a lock identified by its MAC. launch puts the MAC in the
 * arguments and opens this fragment inside a title-bar activity. The add request starts as soon as
 * the view exists. A successful response only sets isSuccess; pressing the complete button then
 * posts SimpleResult before going back. An error hides the loading indicator and shows a failure
 * toast.
 */
package com.dorsario.lock.key.cardManager;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.key.results.SimpleResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;

public class KeyCardAdd extends BaseFragment {

    public static void launch(Context ctx, String mac) {
        Bundle bundle = new Bundle();
        // This key must match the one read in onViewCreated.
        bundle.putString("extra_mac", mac);
        ctx.startActivity(TitleBarFragmentActivity.createIntent(ctx,
                ctx.getString(R.string.key_menu_card_add), bundle, KeyCardAdd.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_card_add, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addCard(getArguments().getString("extra_mac"));
        getTitleBar().setRightTextRes(R.string.btn_complete, v -> onCompleteClick(v));
    }

    /**
     * Set by the LockManager response callback and read by the complete button. It stays false
     * until a response arrives, so leaving before then posts nothing.
     */
    boolean isSuccess = false;

    final void onCompleteClick(View v) {
        if ( isSuccess ){
            EventBusHelper.getInstance().post(new SimpleResult());
        }
        getActivity().onBackPressed();

    }

    private void addCard(String mac) {
        LockManager.getInstance(getContext()).addNfcCard(mac, new LockCallback() {
            @Override
            public void onResponse(LockResult result) {
                isSuccess = true;
            }

            @Override
            public void onError(int code) {

                // getActivity returns null once the fragment is detached, and the toast is then
                // skipped. runOnUiThread moves the view work onto the main thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override public void run() {
                                    hideLoading();
                                    ToastUtils.show(getString(R.string.key_menu_card_fail), getContext());
                                }
                            }
                    );

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Consumes the back key by finishing the host activity directly, so SimpleResult is never
     * posted on this path.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }
        return false;
    }

}
