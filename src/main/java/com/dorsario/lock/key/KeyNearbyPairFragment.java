/*
 * Pairs the phone with one lock device, passed in through the fragment arguments, using a
 * six-digit PIN. Typing goes into a single EditText. Each change redraws six slot views, and when
 * the sixth character arrives, pairLock is sent to LockManager with the device, the user's phone,
 * the PIN and the admin checkbox state. LockManager replies through onResponse or onError, which
 * move to the UI thread. On success the fragment saves the key, posts ConfirmResult and a
 * KeyErrorResult holding the new key id, then finishes and opens the success page. Cancelling the
 * loading dialog, or destroying the page, cancels the connection to the device's address.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.ConfirmResult;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

public class KeyNearbyPairFragment extends BaseFragment implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, LockCallback {
    public static final String TAG = KeyNearbyPairFragment.class.getSimpleName();

    private DeviceBean deviceBean;
    private EditText pwdInput;
    private CheckBox adminCheckBox;

    private String pwdText = "";
    /**
     * Holds one entry per PIN slot, in slot order 1 to 6. updatePwdDots indexes it by character
     * position, so it must hold six entries.
     */
    private List<PinDotViews> pinDotList = new ArrayList<>();
    private DBUser currentUser;

    /**
     * Uses the same argument key as KeyNearbyFoundFragment, so either page can pass its DeviceBean
     * straight through.
     */
    public static void launch(Context context, DeviceBean deviceBean) {
        Bundle args = new Bundle();
        args.putParcelable("extra.device_bean", deviceBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context
                , ""
                , args
                , KeyNearbyPairFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_nearby_pair, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        // The current user is read once here, and its phone number is sent with the pairing
        // request.
        currentUser = UserSession.getCurrentUser(getActivity());
        initViews(view);
    }

    private void initViews(View v) {
        deviceBean = getArguments().getParcelable("extra.device_bean");
        if (deviceBean == null) getActivity().finish();
        else {
            v.findViewById(R.id.back).setOnClickListener(this);
            pwdInput = (EditText) v.findViewById(R.id.et_pwd);
            // Every edit in this field runs onTextChanged, which redraws the slots and may submit
            // the PIN.
            pwdInput.addTextChangedListener(this);
            pwdInput.requestFocus();

            // The six slot containers only bring up the keyboard for pwdInput. Typing never goes
            // into the slots themselves.
            v.findViewById(R.id.ll_pwd_1).setOnClickListener(this);
            v.findViewById(R.id.ll_pwd_2).setOnClickListener(this);
            v.findViewById(R.id.ll_pwd_3).setOnClickListener(this);
            v.findViewById(R.id.ll_pwd_4).setOnClickListener(this);
            v.findViewById(R.id.ll_pwd_5).setOnClickListener(this);
            v.findViewById(R.id.ll_pwd_6).setOnClickListener(this);

            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_1),
                    (ImageView) v.findViewById(R.id.iv_pwd_1)));
            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_2),
                    (ImageView) v.findViewById(R.id.iv_pwd_2)));
            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_3),
                    (ImageView) v.findViewById(R.id.iv_pwd_3)));
            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_4),
                    (ImageView) v.findViewById(R.id.iv_pwd_4)));
            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_5),
                    (ImageView) v.findViewById(R.id.iv_pwd_5)));
            pinDotList.add(new PinDotViews((ImageView) v.findViewById(R.id.iv_pwd_star_6),
                    (ImageView) v.findViewById(R.id.iv_pwd_6)));

            adminCheckBox = (CheckBox) v.findViewById(R.id.cb_admin);
            // The admin box starts unchecked. Its state at the moment of submission is passed to
            // pairLock as the boolean argument.
            adminCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.ll_pwd_1:
            case R.id.ll_pwd_2:
            case R.id.ll_pwd_3:
            case R.id.ll_pwd_4:
            case R.id.ll_pwd_5:
            case R.id.ll_pwd_6:
                DisplayUtils.showKeyboard(getActivity(), pwdInput);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        pwdText = s.toString();
        updatePwdDots();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * For a length of 3, slots 0 to 2 show the star and slots 3 to 5 show the empty-slot image.
     * For a length of 0, every slot shows the empty-slot image.
     */
    private void updatePwdDots() {
        int length = pwdInput.getText().length();

        for (int i = 0; i < length; i++) {
            pinDotList.get(i).starView.setVisibility(View.VISIBLE);
            pinDotList.get(i).digitView.setVisibility(View.GONE);
        }
        for (int i = length; i < 6; i++) {
            pinDotList.get(i).starView.setVisibility(View.GONE);
            pinDotList.get(i).digitView.setVisibility(View.VISIBLE);
        }

        // Reaching six characters submits at once, with no confirm step. Deleting a digit and
        // typing another brings the length back to six and submits again.
        if (length == 6) {
            submitPairing();
        }
    }

    private void submitPairing() {
        DisplayUtils.hideKeyboard(getActivity());
        // The loading dialog can be cancelled, and cancelling it calls onCancel with this fragment
        // as the listener.
        showLoadingCancelable(getString(R.string.pairing) + "...", this);

        String authPwd = pwdInput.getText().toString();
        LockManager lockManager = LockManager.getInstance(getContext());
        // The request is built from the scanned device's Bluetooth name and address, the user's
        // phone and the typed PIN. The result comes back through onResponse or onError on this
        // fragment.
        lockManager.pairLock(deviceBean.device.getName()
                , deviceBean.device.getAddress()
                , "+86"
                , currentUser.getPhone()
                , ""
                , authPwd
                , ""
                , adminCheckBox.isChecked()
                , this);
    }

    /**
     * The key from the response is stored first. Then a KeyErrorResult is posted whose key carries
     * only the new key id.
     */
    private void saveKeyAndNotify(PairLockResponse pairLockResponse){
        LockKeyDatabase database = LockKeyDatabase.getInstance();
        database.insertRemoteKey(pairLockResponse);
        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.key = new KeyBean();
        keyErrorResult.key.id = pairLockResponse.getKeyId();
        EventBusHelper.getInstance().post(keyErrorResult);
    }

    @Override
    public void onResponse(LockResult response) {
        // LockManager callbacks are moved onto the UI thread, and they are dropped if the fragment
        // is no longer attached to an activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> onPairSuccess(response));
    }

    /**
     * ConfirmResult is posted before anything else so that an open KeyNearbyFoundFragment closes
     * itself. The response must be a PairLockResponse for the cast below.
     */
    private void onPairSuccess(LockResult response){
        hideLoading();
        EventBusHelper.getInstance().post(new ConfirmResult());
        //保存配对数据到数据库
        saveKeyAndNotify((PairLockResponse) response);
        // finish() only schedules the activity's end, so getActivity() still returns it when the
        // success page is started.
        getActivity().finish();
        KeyNearbyPairSuccessFragment.start(getActivity(), this.deviceBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(int errorCode) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> showPairError(errorCode));
    }

    final void showPairError(int errorCode) {
        hideLoading();
        // The error code is turned into text by LockResult.getErrorMessage and shown as a toast.
        // The typed PIN is left in the field.
        ToastUtils.show(LockResult.getErrorMessage(getContext(), errorCode), getContext());
    }

    @Override
    public void onDestroy() {
        // Any pending connection to this device's address is cancelled whenever the page is
        // destroyed, whether pairing succeeded, failed or was abandoned.
        LockManager lockManager = LockManager.getInstance(getContext());
        lockManager.cancelConnection(deviceBean.device.getAddress());
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ToastUtils.show(getString(R.string.my_query_cancel_ok), getContext());
        LockManager lockManager = LockManager.getInstance(getContext());
        lockManager.cancelConnection(deviceBean.device.getAddress());
    }

    /**
     * Pairs the star image shown for an entered digit with the image shown for an empty slot. The
     * constructor takes the star first and the digit view second.
     */
    class PinDotViews {
        public ImageView digitView;
        public ImageView starView;

        public PinDotViews(ImageView star, ImageView digit) {
            this.digitView = digit;
            this.starView = star;
        }
    }
}
