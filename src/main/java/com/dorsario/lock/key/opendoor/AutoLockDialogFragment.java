/*
 * Shows a dialog for one key that displays whether its lock is open or closed and offers the
 * opposite action. onCreateDialog builds the AutoLockDialog. onActivityCreated then reads the key
 * and its state from the arguments, binds them into that dialog, and subscribes to
 * AutoLockDismissEvent on the shared event bus, so any sender of that event can close the dialog.
 * onDestroyView drops that subscription. The control button calls openLockDirect, and the cancel
 * button disconnects and reports a failure, both through OneKeyManager.
 */
package com.dorsario.lock.key.opendoor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.baselib.event.BusEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

import rx.Subscription;

public class AutoLockDialogFragment extends DialogFragment {
    private Subscription subscription;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AutoLockDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must hold a KeyBean under "key": a missing bundle throws NullPointerException
        // here, and a missing key fails in bindKey at key.name. A missing "isOpen" reads as false,
        // so the dialog then shows the closed state.
        KeyBean key = getArguments().getParcelable("key");
        boolean isOpen = getArguments().getBoolean("isOpen");

        //用传递过来的key初始化AutoLockDialog
        ((AutoLockDialog) getDialog()).bindKey(key, isOpen);

        subscription = EventBusHelper.getInstance().toObservable(AutoLockDismissEvent.class).subscribe(AutoLockDismissAction.create(this));
    }

    final void onDismissEvent(AutoLockDismissEvent event){
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    /**
     * Non-static inner class, so each dialog holds a reference to its fragment. keyBean stays null
     * until bindKey runs, so both button handlers rely on bindKey having been called first.
     */
    public class AutoLockDialog extends Dialog {
        private KeyBean keyBean;

        private TextView infoText;
        private TextView stateText;
        private Button controlButton;
        private Button cancelButton;

        public AutoLockDialog(Context context) {
            super(context, R.style.MyWidget_CustomDialog);
            setContentView(R.layout.dialog_auto_lock_control);

            infoText = (TextView) findViewById(R.id.auto_tv_info);
            stateText = (TextView) findViewById(R.id.auto_tv_state);
            controlButton = (Button) findViewById(R.id.auto_btn_control);
            cancelButton = (Button) findViewById(R.id.btn_cancel);

            OneKeyManager oneKeyManager = OneKeyManager.getInstance(getContext());
            controlButton.setOnClickListener(AutoLockSelectListener.create(this, oneKeyManager));

            cancelButton.setOnClickListener(AutoLockClickListener.create(this, oneKeyManager));
        }

        final void onControlClick(OneKeyManager oneKeyManager, View v){
            oneKeyManager.openLockDirect(keyBean);
            dismiss();
        }

        final void onCancelClick(OneKeyManager oneKeyManager, View v){
            oneKeyManager.disconnectDevice(keyBean);
            oneKeyManager.notifyFailure(-1, getContext().getString(R.string.open_hint_canceled));
            dismiss();
        }

        void bindKey(KeyBean key, boolean isOpen) {
            keyBean = key;
            infoText.setText(key.name);
            if (!isOpen) {
                //目前为关
                controlButton.setText(R.string.auto_btn_open);
                stateText.setText(R.string.auto_state_closed);
            } else {
                //目前为开
                controlButton.setText(R.string.auto_btn_close);
                stateText.setText(R.string.auto_state_opened);
            }
        }
    }


    /**
     * Bus event carrying a key and whether its lock is open. Both fields are final, so each state
     * change needs a new event.
     */
    public static class AutoLockStateEvent implements BusEvent {
        public final KeyBean key;
        public final boolean isOpen;

        public AutoLockStateEvent(KeyBean key, boolean isOpen) {
            this.key = key;
            this.isOpen = isOpen;
        }
    }

    public static  class AutoLockDismissEvent implements BusEvent{}
}
