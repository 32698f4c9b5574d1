/*
 * Base fragment that gates a key task behind SMS code verification. onCreate caches the API
 * service, the current phone number and the country code. showVerifyDialog builds a dialog with a
 * six-digit code field. Tapping the verify button requests a code; on success it shows a hint and
 * starts a 60-second countdown on the button. A complete code is checked with the server; if the
 * check succeeds, the task's onReady runs, the dialog closes and the onVerifyFinished hook fires
 * for subclasses. countdownSubscription is shared between startCountdown and resetButton, and any
 * dismissal of the dialog resets the button through resetButton.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.Dismissible;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.editText.GridPasswordView;
import com.dorsario.component.editText.PasswordType;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.key.listeners.KeyItem;
import com.dorsario.lock.key.utils.DownloadHelper;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class KeyUpAndDownFragment extends BaseFragment implements Dismissible {

    /**
     * Country code from app preferences. It is sent with every code request and every code check.
     */
    protected String mCountryCode;

    protected LockApiService apiService;
    /**
     * Phone number used for SMS. It is reloaded from the session when empty at dialog time, and
     * after request 502 returns RESULT_OK.
     */
    protected String userAccount;
    protected long sendTime;
    /**
     * Active one-second ticker that drives the button label. It is null until the first countdown
     * starts.
     */
    protected Subscription countdownSubscription;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = ServiceManager.getInstance().getApiService();
        userAccount= UserSession.getCurrentPhone(getContext());
        mCountryCode= AppPreferences.getCountry(getContext()).countryCode;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }
    // 输入验证码对话框
    protected void showVerifyDialog(final DownloadHelper.DownloadHelperTask task) {
        final KeyItem dialog = new KeyItem(getContext());
        dialog.setContentView(R.layout.dialog_verify_sms);
        View close = dialog.findViewById(R.id.iv_close_dialog);
        close.setOnClickListener(v -> dismissDialog(dialog, v));
        final TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView message = (TextView) dialog.findViewById(R.id.tv_message);
        // If onCreate found no phone, the session is read again here so a code request can still
        // be sent.
        if (TextUtils.isEmpty(userAccount)) {
            userAccount = UserSession.getCurrentPhone(getContext());
        }
        final GridPasswordView edit = (GridPasswordView) dialog.findViewById(R.id.gpv_passwordType);
        final Button verify = (Button) dialog.findViewById(R.id.btn_verify);
        verify.setOnClickListener(v -> onRequestCodeClick(verify, message, edit, v));
        edit.setPasswordVisibility(true);
        edit.setPasswordType(PasswordType.NUMBER);
        // Six indicator views, one per code digit. The password listener highlights them as digits
        // arrive.
        final List<View> v = Arrays.asList(dialog.findViewById(R.id.item_1), dialog.findViewById(R.id.item_2), dialog.findViewById(R.id.item_3), dialog.findViewById(R.id.item_4), dialog.findViewById(R.id.item_5), dialog.findViewById(R.id.item_6));
        edit.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
            @Override
            public void onPasswordInput(String psw) {
                // Example: with "123" entered, items 0 to 2 are selected and items 3 to 5 are
                // cleared.
                for (int i = 0; i < v.size(); i++) {
                    View view = v.get(i);
                    if (i < psw.length()) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
            }

            @Override
            public void onPasswordComplete(String psw) {
                // Type "0" must match the type passed when the code was requested in
                // onRequestCodeClick.
                verifyCode(userAccount, psw, "0", task, title, message, verify,dialog);
            }
        });
        // Touches outside the dialog do not close it. The dismiss listener restores the verify
        // button whatever closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(verify, dialogInterface));
        dialog.show();
    }

    static void dismissDialog(KeyItem dialog,View v){dialog.dismiss();}
    /**
     * Each tap requests a new code with type "0" and clears any digits already typed.
     */
    void onRequestCodeClick(Button verify,TextView message,GridPasswordView edit,View v){
        requestCode(userAccount, "0", verify, message);
        edit.clearPassword();
    }
    void onDialogDismissed(Button verify,DialogInterface dialog){resetButton(verify);}
    private void verifyCode(String phone,String psw,String type,DownloadHelper.DownloadHelperTask task,
                            final TextView title,final TextView message,Button verify,KeyItem dialog){
        // On success, finishVerify runs. On failure, the title is hidden and a red retry message
        // is shown, and the dialog stays open so the user can type again.
        sendRequest(apiService.checkValiCode(phone,mCountryCode,type,psw),
                response -> onVerifySuccess(task, dialog, response), ex -> showVerifyError(title, message, ex));
    }
    void onVerifySuccess(DownloadHelper.DownloadHelperTask task, KeyItem dialog, String response){finishVerify(task, dialog);}
    void showVerifyError(final TextView title,final TextView message,Throwable ex){
        title.setVisibility(View.INVISIBLE);
        message.setText(R.string.verify_code_error_please_retry);
        message.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red50));
    }

    // 启动短信倒计时
    protected void startCountdown(final String phone, final Button verify) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        } else {
            if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) countdownSubscription.unsubscribe();
            // interval emits 0, 1, 2 and so on, once per second, with the first value emitted at
            // once. It keeps ticking until the subscription is cancelled.
            countdownSubscription = subscribeRequest(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                    second -> updateCountdown(verify, second), KeyUpAndDownFragment::logError);
        }

    }
    void updateCountdown(Button verify,Long second){
        // Example: tick 0 shows 60, tick 59 shows 1, and tick 60 re-enables the button and stops
        // the ticker through resetButton.
        if (second == 60L) {
            resetButton(verify);
        } else {
            verify.setEnabled(false);
            verify.setText(String.format(getString(R.string.left_time), (int) (60L - second)));
        }
    }

    /**
     * Hook for subclasses. It runs after the task has been told it is ready and the dialog has
     * been dismissed.
     */
    protected void onVerifyFinished() {

    }


    static void logError(Throwable ex){Logger.debug("", ex.getMessage());}


    /**
     * Order: the task is notified first, then the dialog is dismissed, which also resets the
     * button through the dismiss listener, then the hook runs.
     */
    private void finishVerify(DownloadHelper.DownloadHelperTask task, KeyItem dialog) {
        task.onReady();
        dialog.dismiss();
        onVerifyFinished();
    }

    /**
     * An empty phone shows a toast and sends no request.
     */
    protected void requestCode(String phone, String type, final Button verify, final TextView message) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        } else {
            // On success, the message names the phone and the countdown starts. On failure, the
            // button is re-enabled and the error goes to handleError.
            sendRequest(buildSendCodeRequest(phone, type),
                    resp -> showSentHint(message, verify, resp), ex -> onSendFailed(verify, ex));
        }

    }
    void showSentHint(TextView message,Button verify,String resp){
        message.setText(String.format(getString(R.string.sms_send_to_phone), userAccount));
        startCountdown(userAccount, verify);
    }
    void onSendFailed(Button verify,Throwable ex){
        resetButton(verify);
        handleError(ex);
    }

    /**
     * Only builds the observable and does not subscribe; requestCode hands it to sendRequest.
     */
    public Observable<ApiResponse<String>> buildSendCodeRequest(String phone, String type) {
        return apiService.getValiCode(phone, mCountryCode, type);
    }

    /**
     * Callable when no countdown exists, because the null and unsubscribed checks skip the cancel.
     */
    protected void resetButton(final Button verify) {
        verify.setEnabled(true);
        verify.setText(R.string.retry_to_get_verify_code);
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 502:
                    userAccount=UserSession.getCurrentPhone(getContext());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts two endless 600 ms slides. The first view moves right by its own width; verify slides
     * in from one width to its left. Both restart each cycle, and because fillAfter is false the
     * views return to place when the animation stops.
     */
    protected void shakeViews(final View view, final View verify) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setFillAfter(false);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        TranslateAnimation animation1=new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        animation1.setFillAfter(false);
        animation1.setDuration(600);
        animation1.setRepeatMode(Animation.RESTART);
        animation1.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
        verify.startAnimation(animation1);
    }

}
