/*
 * Changes a gateway's password using either the current password or an SMS code sent to the
 * logged-in phone. pwdKeyEdit serves both roles, and codeSent, set in onCodeSent, decides whether
 * its text goes to editDevicePassword as the password or as the code. Requesting a code also
 * starts a once-a-second ticker that counts down in oldKeyEdit and then restores it. The new
 * password must pass the minimum-length check in both fields and match its confirmation before
 * anything is sent.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.databinding.GatewayPwdBinding;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.PhoneNumberUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class GateWayPwdFragment extends BaseFragment implements View.OnClickListener {
    private String gatewayId;
    private GatewayPwdBinding binding;
    private LockApiService gatewayService;
    private String password;
    private String code;
    private Subscription countdownSubscription;
    /**
     * Becomes true in onCodeSent and is never set back to false in this class, so once a code has
     * been requested every later save sends the field as a code.
     */
    private boolean codeSent = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gatewayService = ServiceManager.getInstance().getApiService();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gateway_pwd, container,false);
        binding.setClickListener(this);
        gatewayId = getActivity()
                .getIntent()
                .getStringExtra("extra_key");
        getTitleBar().setRightTextRes(R.string.save, GateWayPwdClickListener.create(this));
        return binding.getRoot();
    }

    final void onSaveClick(View v){
        password = binding.pwdKeyEdit.getText().toString();
        code = binding.pwdKeyEdit.getText().toString();
        // Exactly one of password and code is sent and the other is null; after a code request,
        // for example, the text goes out as the code and password is null.
        if (codeSent) {
            password = null;
        } else {
            code = null;
        }

        if(!PhoneNumberUtils.hasMinimumLength(binding.newKeyEdit.getText().toString())){
            ToastUtils.show(getString(R.string.security_newpwd_length),getActivity());
        }else if(!PhoneNumberUtils.hasMinimumLength(binding.renewKeyEdit.getText().toString())){
            ToastUtils.show(getString(R.string.security_newpwd_length),getActivity());
        }else if(!binding.newKeyEdit.getText().toString().equals(binding.renewKeyEdit.getText().toString())){
            ToastUtils.show(getString(R.string.pwd_no_same),getActivity());
        }else{
            subscribe(ServiceManager.getInstance()
                            .getApiService()
                            .editDevicePassword(gatewayId,password,code,binding.newKeyEdit.getText().toString()),
                    GateWayPwdObjectAction.create(this));
        }
    }

    final void onResetSuccess(Object result) {
        Log.i("XYZ", "onClick: "+result);
        // The result is cast to Double and compared with 1; only then is the success toast shown,
        // and a null result shows nothing.
        if(result!=null && (Double)result == 1){
            ToastUtils.show(getString(R.string.save_success), getActivity());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_pwd_forget:
                sendRequest(gatewayService.getPhoneCode(UserSession.getCurrentPhone(getContext())
                        , "86"),GateWayPwdDataAction.create(this), GateWayPwdErrorAction.create(this));
                break;
        }
    }

    final void onCodeSent(Object result) {

        ToastUtils.show(getString(R.string.please_check_code), getContext());
        hideLoading();
        // The field is made focusable, focused and given the keyboard, and its hint is changed so
        // the user types the received code there.
        binding.pwdKeyEdit.setFocusable(true);
        binding.pwdKeyEdit.setFocusableInTouchMode(true);
        binding.pwdKeyEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) binding.pwdKeyEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(binding.pwdKeyEdit, 0);
        binding.pwdKeyEdit.setHint(getString(R.string.gateway_pwd_mobie));
        startCountdown();
        codeSent = true;
    }

    final void onCodeError(Throwable throwable) {
        hideLoading();

        handleError(throwable);
    }

    private void startCountdown() {
        // A running countdown is cancelled first, so a repeated code request restarts the count
        // instead of running two tickers at once.
        if (null != countdownSubscription && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        // interval(0, 1, SECONDS) emits 0 immediately and then 1, 2, 3 and so on each second; no
        // error action is passed.
        countdownSubscription = subscribe(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                GateWayPwdLongAction.create(this),null);
    }

    final void onCountdownTick(Long tick) {
        // Ticks 0 to 59 show 60 down to 1 seconds left (tick 15 shows 45), and tick 60 stops the
        // countdown.
        if (tick == 60L) {
            stopCountdown();
        } else {
            binding.oldKeyEdit.setEnabled(false);
            binding.oldKeyEdit.setText(String.format(getString(R.string.left_time_second), (int) (60L - tick)));
        }
    }

    private void stopCountdown() {
        if (null != countdownSubscription && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }

        // Re-enables oldKeyEdit and restores its label once the count ends.
        binding.oldKeyEdit.setEnabled(true);
        binding.oldKeyEdit.setText(getString(R.string.device_forget_pwd));
    }
}
