/*
 * Fragment screen that renames a stored fingerprint record or removes it from the lock and the
 * local database. start packs the record and an add flag into arguments for a title-bar host
 * activity, and onViewCreated reads them back, fills the name field and wires the title bar's back
 * and Save actions. Saving writes the trimmed name through the fingerprint DAO and posts a
 * FingerPrintResult before leaving. Deleting asks for confirmation, shows a spinning waiting
 * dialog, calls LockManager, and on a response deletes the DAO row and posts index 1. Every exit
 * path also posts index 2 with the record when the add flag is set.
 */
package com.dorsario.lock.key.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBFingerPrint;
import com.dorsario.lock.key.results.FingerPrintResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;

public class KeyFingerPrintEdit extends BaseFragment {

    @Bind(R.id.fingerprint_et_content)
    ClearableEditText mFingerprintEtContent;
    @Bind(R.id.tv_desc)
    TextView mTvDesc;
    private DBFingerPrint fingerPrint;

    @Bind(R.id.fingerprint_btn_delete)
    TextView mKFPDeleteBtn;
    @Bind(R.id.fingerprint_ll_delete)
    LinearLayout mFingerprintLlDelete;
    /**
     * True when the record has just been enrolled: the delete row is hidden, and save, the
     * title-bar back and the back key each post an index 2 event carrying the record.
     */
    private boolean isAdd;
    /**
     * The argument keys written here must match those read in onViewCreated; the finger_print_edit
     * title becomes the title-bar text that save quotes in its empty-name hint.
     */
    public static void start(Context context, DBFingerPrint fingerPrint, boolean isAdd){
        Bundle args = new Bundle();
        args.putParcelable("extra.date", fingerPrint);
        args.putBoolean("extra_is_add", isAdd);
        context.startActivity(
                TitleBarFragmentActivity.createIntent(context,
                        context.getString(R.string.finger_print_edit), args, KeyFingerPrintEdit.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_edit, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null record only leaves the field empty here, but save and deleteFingerPrint call
        // methods on it, so a record must be passed for those actions.
        fingerPrint = getArguments().getParcelable("extra.date");
        isAdd = getArguments().getBoolean("extra_is_add");

        if(isAdd){
            mFingerprintLlDelete.setVisibility(View.GONE);
        }else{
            mFingerprintLlDelete.setVisibility(View.VISIBLE);
        }

        mFingerprintEtContent.setText(fingerPrint != null && fingerPrint.getName() != null ?
                fingerPrint.getName() : "");

        AppTitleBar titleBar = getTitleBar();
        // The back handler posts the add-mode event first and then triggers the activity's back
        // navigation itself.
        titleBar.setBackClickListener(this::exitPage);
        titleBar.setRightButton(R.string.save, this::save);
    }

    final boolean exitPage() {
        postEditEvent();
        getActivity().onBackPressed();
        return false;
    }

    /**
     * Example: input "  Thumb " is stored as "Thumb", while input of only spaces trims to "" and
     * shows a toast naming the title, leaving the record untouched.
     */
    final void save(View v) {
        String newName = mFingerprintEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(getString(R.string.common_empty_hint, getTitleBar().getTitle()), getActivity());
            return;
        }
        DisplayUtils.hideKeyboard(getActivity());
        fingerPrint.setName(newName);
        // The record is written with update rather than insert, so its row is expected to exist
        // already.
        DaoManager.getInstance(getActivity()).getFingerPrintDao().update(fingerPrint);

        //EventBus
        FingerPrintResult event = new FingerPrintResult();
        // Outside add mode the event is posted with index and fingerPrint left unset.
        if(isAdd) {
            event.index = 2;
            event.fingerPrint = fingerPrint;
        }
        EventBusHelper.getInstance().post(event);
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls the generated binder's unbind, nulling the four bound view fields.
        ButterKnife.unbind(this);
    }

    /**
     * Only opens the confirmation; nothing is sent to the lock until its positive button is
     * pressed.
     */
    @OnClick(R.id.fingerprint_btn_delete)
     public void onDelete(){
        showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses a waiting dialog left from a delete attempt and posts the add-mode event, then
        // still delegates to the base class for normal key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            postEditEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void postEditEvent() {
        if(isAdd) {
            FingerPrintResult event = new FingerPrintResult();
            event.index = 2;
            event.fingerPrint = fingerPrint;
            EventBusHelper.getInstance().post(event);
        }
    }

    /**
     * Created by showWaitingDialog and null until the first delete attempt; the lock callbacks
     * update these views.
     */
    private TextView deleteStatusText;
    private TextView keepConnectText;
    private Dialog waitingDialog;
    private ImageView loadingIcon;
    private boolean isLoading;


    private void showDialog(){
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getString(R.string.delete_tips));
        dialog.setMessage(getString(R.string.finger_print_hint_delete));
        dialog.setPositiveButton(R.string.update_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyFingerPrintEdit.this.deleteFingerPrint(view);
            }
        });
        dialog.setNegativeButton(R.string.invited_state_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes the fingerprint from the lock and, on success, from the local database.
     *
     * @param v
     */
    private void deleteFingerPrint(View v) {
        showWaitingDialog();
        // The lock is addressed by the record's MAC and slot index; intValue unboxes the index, so
        // a null index throws NullPointerException before any request is made.
        LockManager.getInstance(getContext()).deleteFingerprint(fingerPrint.getMac(), fingerPrint.getIndex().intValue(), new LockCallback() {
            @Override
            public void onResponse(LockResult result) {
                // A detached fragment has no activity, so the result is then ignored; otherwise
                // the work moves to the UI thread because it touches views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteStatusText.setText(R.string.pair_record_hint_delete_success);
                            keepConnectText.setVisibility(View.GONE);
                            // The local row is removed and index 1 posted without a record, then
                            // the screen is left.
                            DaoManager.getInstance(getContext()).getFingerPrintDao().delete(fingerPrint);
                            FingerPrintResult event = new FingerPrintResult();
                            event.index = 1;
                            EventBusHelper.getInstance().post(event);
                            getActivity().onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the waiting dialog is closed and the lock's error code is
                            // turned into a message by LockResult; the database row is kept.
                            keepConnectText.setVisibility(View.GONE);
                            deleteStatusText.setText(R.string.pair_record_hint_delete_faild);
                            waitingDialog.dismiss();
                            ToastUtils.show(LockResult.getErrorMessage(getActivity(), errorCode), getActivity());
                        }
                    });
                }
            }
        });
    }

    /**
     * Each call builds a new dialog and replaces the view fields, so the callbacks always update
     * the most recent dialog.
     */
    private void showWaitingDialog() {
        isLoading = true;
        waitingDialog = new Dialog(getContext(), R.style.MyWidget_CustomDialog);
        View loaddingView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_waiting, null, false);
        waitingDialog.setContentView(loaddingView);
        deleteStatusText = (TextView) loaddingView.findViewById(R.id.dialog_delete);
        keepConnectText = (TextView) loaddingView.findViewById(R.id.keep_connect);

        // Animation
        RotateAnimation mAnimation = new RotateAnimation(0, 350,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingIcon = (ImageView) loaddingView.findViewById(R.id.imageView_loopcicle);
        mAnimation.setDuration(2 * 1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(mAnimation);
        loadingIcon.startAnimation(mAnimation);
        // Outside taps cannot close the dialog; it closes from the error callback or the back-key
        // handling in onKeyDown.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();
    }

}
