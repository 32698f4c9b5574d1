/*
 * Runs the key application form for one house. It shows the house address and, when needed, a
 * masked householder phone with four digit boxes, and it sends one of two application requests.
 * The caller passes a RegionVillageBean through start, and onActivityCreated reads it into
 * regionVillage; submitting and updateSubmitState both need it. Text watchers on the name box and
 * digit boxes call updateSubmitState to enable or disable the submit button. Server replies arrive
 * through the action and error-handler objects in onApplySuccess, onAuditSubmitted, onApplyError
 * or onSubmitError. On success the activity finishes with RESULT_OK and a success page opens.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.key.bean.RegionVillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.bean.IntegralBean;

public class CheckPhoneFragment extends BaseFragment implements BackClickListener{
    private static final String EXTRA_DATA = "extra_data";
    private RegionVillageBean regionVillage;

    /**
     * Opens this fragment inside CommonFragmentActivity with an empty title, since onViewCreated
     * builds its own title bar. The caller gets the result for requestCode, which is RESULT_OK
     * only after a successful application.
     */
    public static void start(Fragment fragment, RegionVillageBean regionVillageBean,int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_DATA, regionVillageBean);
        fragment.startActivityForResult(CommonFragmentActivity.createIntent(fragment.getContext(), "",
                arguments, CheckPhoneFragment.class),requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.check_phone_fragment_layout, container, false);
    }

    private TextView villageInfoTv;
    private TextView label1Tv;
    private TextView label2Tv;
    private RelativeLayout phoneLayout;
    private TextView phone1Tv;
    private TextView phone2Tv;
    private EditText applyNameEt;
    private EditText phoneDigit1Et;
    private EditText phoneDigit2Et;
    private EditText phoneDigit3Et;
    private EditText phoneDigit4Et;
    private HaloButton submitButton;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppTitleBar appTitleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        // The title is wrapped in a white ForegroundColorSpan over its whole length so it stays
        // readable on the transparent title bar set below.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.key_empty_btn_apply));
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appTitleBar.setTitle(builder);
        appTitleBar.setBackClickListener(this);
        appTitleBar.setBackgroundColor(Color.TRANSPARENT);
        label1Tv = (TextView) view.findViewById(R.id.label_1);
        label2Tv = (TextView) view.findViewById(R.id.label_2);

        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_layout);
        applyNameEt = (EditText) view.findViewById(R.id.applyNameEt);
        // Only the name box has this watcher without focus moves; any edit re-evaluates whether
        // submit is allowed.
        applyNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        phoneDigit1Et = (EditText) view.findViewById(R.id.et_1);
        // The digit boxes form a chain: text in a box moves focus forward, and clearing a box
        // moves focus back. Box 1 has no previous box and box 4 has no next box.
        phoneDigit1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    phoneDigit2Et.requestFocus();
                }
                updateSubmitState();
            }
        });
        phoneDigit2Et = (EditText) view.findViewById(R.id.et_2);
        phoneDigit2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    phoneDigit3Et.requestFocus();
                }else{
                    phoneDigit1Et.requestFocus();
                }
                updateSubmitState();
            }
        });
        phoneDigit3Et = (EditText) view.findViewById(R.id.et_3);
        phoneDigit3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s.toString())){
                    phoneDigit4Et.requestFocus();
                }else{
                    phoneDigit2Et.requestFocus();
                }
                updateSubmitState();

            }
        });
        phoneDigit4Et = (EditText) view.findViewById(R.id.et_4);
        phoneDigit4Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
                if(TextUtils.isEmpty(s.toString())){
                    phoneDigit3Et.requestFocus();
                }
            }
        });
        submitButton = (HaloButton) view.findViewById(R.id.halo_button);

        // The button starts disabled and is enabled only by updateSubmitState once the required
        // fields are filled.
        submitButton.setOnClickListener(CheckPhoneClickListener.create(this));
        submitButton.setEnabled(false);
        villageInfoTv = (TextView) view.findViewById(R.id.villageInfoTv);
        phone1Tv = (TextView) view.findViewById(R.id.phone_1);
        phone2Tv = (TextView) view.findViewById(R.id.phone_2);
    }

    final void onSubmitClick(View view) {
        submitApply();
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        showWaiting();
        // With applyWithPhone the request carries the four typed digits joined in order, for
        // example 1, 2, 3, 4 gives "1234", not the full number. Without it the request carries an
        // address built from village, building and floor names. Each path uses its own success and
        // error handlers.
        if(regionVillage.applyWithPhone) {
            String phone = phoneDigit1Et.getText().toString() + phoneDigit2Et.getText().toString() + phoneDigit3Et.getText().toString() + phoneDigit4Et.getText().toString();
            sendRequest(ServiceManager.getInstance().getDeviceService().applyKeyWithPhone(regionVillage.id,
                    regionVillage.buildingId,
                    regionVillage.floorId,
                    regionVillage.houseId,
                    phone,
                    applyNameEt.getText().toString()),
                    CheckPhoneIntegralAction.create(this),
                    CheckPhoneErrorHandler.create(this));
        }else{
            String address = regionVillage.name + regionVillage.buildingName + "-" + regionVillage.floorName;
            sendRequest(ServiceManager.getInstance().getDeviceService().applyKey(regionVillage.id,
                    regionVillage.buildingId,
                    regionVillage.floorId,
                    regionVillage.houseId,
                    address,
                    applyNameEt.getText().toString()),
                    CheckPhoneAuditAction.create(this),
                    CheckPhoneErrorAction.create(this));
        }
    }

    private boolean applySucceeded;

    /**
     * Adds the returned score to the stored points total; for example score "5" and a stored 20
     * give 25. A score that Integer.valueOf cannot parse, such as null or non-numeric text, is
     * caught and logged, the total stays unchanged, and the success flow still runs.
     */
    final void onApplySuccess(IntegralBean integralBean) {
        try {
            int count = Integer.valueOf(integralBean.score);
            AppPreferences.setIntegralValue(count + AppPreferences.getIntegralValue(getActivity()), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoading();
        // Sets RESULT_OK before finishing so the caller that used startActivityForResult sees the
        // success.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        KeyApplySuccessFragment.launch(getContext(), getString(R.string.apply_sucess_get_the_my_key));
        applySucceeded = true;
        Analytics.onEvent(getActivity(),"Click_autentication", "认证成功");
    }

    /**
     * A TaskException shows its own desc text; any other error shows a generic retry message. The
     * form stays open so the user can submit again.
     */
    final void onApplyError(Throwable e) {
        applySucceeded = false;
        hideLoading();
        if (e instanceof TaskException) {
            ToastUtils.show(((TaskException) e).desc, getActivity());
        } else {
            ToastUtils.show(getString(R.string.request_failed_please_try_again_later), getActivity());
        }
    }

    /**
     * Handles the reply to the plain address application. It adds points like onApplySuccess, but
     * the success page shows a review-pending message instead.
     */
    void onAuditSubmitted(IntegralBean integralBean) {
        hideLoading();
        try {
            int count = Integer.valueOf(integralBean.score);
            AppPreferences.setIntegralValue(count + AppPreferences.getIntegralValue(getActivity()), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        applySucceeded = true;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        KeyApplySuccessFragment.launch(getContext(), getString(R.string.audit_need_3_5_working_days));
    }

    /**
     * Shows the same messages as onApplyError and also prints the stack trace.
     */
    final void onSubmitError(Throwable throwable) {
        applySucceeded = false;
        hideLoading();
        if (throwable instanceof TaskException) {
            ToastUtils.show(((TaskException) throwable).desc, getActivity());
        } else {
            ToastUtils.show(getString(R.string.request_failed_please_try_again_later), getActivity());
        }
        throwable.printStackTrace();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // boxes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // regionVillage is set here, so updateSubmitState and submitApply must not run before this
        // callback.
        regionVillage = getArguments().getParcelable(EXTRA_DATA);
        villageInfoTv.setText(regionVillage.name+ regionVillage.buildingName + "-" + regionVillage.floorName + "-"
                + regionVillage.houseName);

        // The phone section is shown only when applyWithPhone is set and the householder phone has
        // exactly 11 characters. Otherwise the digit boxes are hidden and updateSubmitState does
        // not check them.
        if(regionVillage.applyWithPhone
                &&!TextUtils.isEmpty(regionVillage.householderPhone)
                &&regionVillage.householderPhone.length() == 11){
            phoneLayout.setVisibility(View.VISIBLE);
            // Shows the first five characters (indices 0-4) and the last two (indices 9-10) of the
            // 11-character phone. For example, "13812345678" shows "13812" and "78", and the four
            // boxes sit between them.
            phone1Tv.setText(regionVillage.householderPhone.substring(0,5));
            phone2Tv.setText(regionVillage.householderPhone.substring(9));
            label1Tv.setText(R.string.complete_number_name);
            label2Tv.setVisibility(View.VISIBLE);
        }else{
            phoneLayout.setVisibility(View.GONE);
            label1Tv.setText(R.string.complete_information);
            label2Tv.setVisibility(View.GONE);
        }
    }

    /**
     * 更新申请按钮状态
     */
    public boolean updateSubmitState() {
        boolean canSubmit;
        // When an 11-character householder phone is present, all four digit boxes must be non-blank.
        // Whitespace-only input counts as blank because of trim.
        if(regionVillage.applyWithPhone&&
                !TextUtils.isEmpty(regionVillage.householderPhone)
                &&regionVillage.householderPhone.length() == 11
                &&(TextUtils.isEmpty(phoneDigit1Et.getText().toString().trim())
                            ||TextUtils.isEmpty(phoneDigit2Et.getText().toString().trim())
                            ||TextUtils.isEmpty(phoneDigit3Et.getText().toString().trim())
                            ||TextUtils.isEmpty(phoneDigit4Et.getText().toString().trim()))){
            canSubmit = false;
        } else if(TextUtils.isEmpty(applyNameEt.getText().toString().trim())){
            canSubmit = false;
        }else{
            canSubmit = true;
        }
        submitButton.setEnabled(canSubmit);
        return canSubmit;
    }

    @Override
    public boolean onBackClick() {
        if (applySucceeded) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
        return true;
    }
}
