/*
 * Builds the screen where a user shares door access with visitors, either for a single key or for
 * a village house, and sends the share or produces a password. The screen is opened through one of
 * two static starters, and the arguments they set decide which branch every later step takes.
 * Setup in onViewCreated seeds a one-day validity window and one contact row, and it loads the
 * village in the background when one was given. Contact rows, time pickers and mode checkboxes
 * then update shared fields such as the row lists, dates, shareMode and submitEnabled. The submit
 * click reads those fields to pick one of four actions: share an existing key, share a house,
 * request a visitor one-time password, or make a lock password locally.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.views.ChildClickableLinearLayout;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.UserKeyInfoManager;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.PasswordShareFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.community.visitor.bean.CreateVisitorBean;
import com.dorsario.lock.community.visitor.bean.QrcodeInfoBean;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.bean.ContactBean;
import com.dorsario.lock.message.fragments.PhoneBookFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.lock.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KeyShareToVistorFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private TextView mTitleText;
    private CommonListItemView startTimeItem;
    private CommonListItemView endTimeItem;
    private HaloButton submitButton;
    private CheckBox keyCheck;
    private CheckBox passwordCheck;
    /**
     * Set only when the screen was opened by startWithKey; a non-null value sends submit down the
     * key-sharing branch instead of the village/house branch.
     */
    private KeyBean keyBean;
    private TextView houseNameText;
    private ChildClickableLinearLayout topLayout;
    private LinearLayout contactsLayout;
    private TextView villageNameText;
    /**
     * Village id from the arguments; when it is non-empty, loadVillageInfo fills the village field
     * in the background.
     */
    private String villageId;
    /**
     * Stays null until loadVillageInfo delivers a result, and the village-branch submit code reads
     * it.
     */
    private VillageBean village;
    private HouseBean house;
    private CommonListItemView visitReasonItem;

    /**
     * Passes the key as a parcelable under "extra_keybean" and uses the key's name as the activity
     * title; onViewCreated reads the same argument key back.
     */
    public static void startWithKey(Context context, KeyBean keyBean) {
        Bundle args = new Bundle();
        args.putParcelable("extra_keybean", keyBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, keyBean.name, args, KeyShareToVistorFragment.class));
    }

    /**
     * A null village starts nothing; otherwise only the village id is passed, and the full village
     * is reloaded later by loadVillageInfo.
     */
    public static void startWithVillage(Context context, VillageBean village, HouseBean house) {
        if (village != null) {
            Bundle args = new Bundle();
            args.putString("extra_village", village.id);
            args.putParcelable("extra_house", house);
            context.startActivity(TitleBarFragmentActivity.createIntent(context, village.name, args, KeyShareToVistorFragment.class));
        }
    }

    /**
     * Shows a modal message with a single OK button; outside touches and the back key cannot
     * dismiss it, so OK is the only way to close it.
     */
    public static void showMessageDialog(Activity context, String message) {
        CustomDialog d = new CustomDialog(context);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setMessage(message);
        d.setPositiveButton(R.string.ok, v -> dismissDialog(d, v));
        d.setNegativeVisible(false);
        d.show();
    }

    final static void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_vistor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either keyBean or villageId/house is expected to be present, depending on which static
        // starter built the arguments; the ones not supplied stay null.
        keyBean = getArguments().getParcelable("extra_keybean");
        villageId = getArguments().getString("extra_village");
        house = getArguments().getParcelable("extra_house");

        // minTime is one minute before the date TimeUtils.getYearDate returns for the current
        // year, and it is the latest end time the end picker allows.
        minTime = TimeUtils.getYearDate(Calendar.getInstance().get(Calendar.YEAR)).getTime() - 60000L;

        contactsLayout = (LinearLayout)view.findViewById(R.id.share_ll_contacts);

        startTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_end_time);
        endTimeItem.setOnClickListener(this);
        submitButton = (HaloButton) view.findViewById(R.id.share_btn_submit);
        mTitleText = (TextView) view.findViewById(R.id.title_text);
        houseNameText = (TextView) view.findViewById(R.id.tv_house_name);
        topLayout = (ChildClickableLinearLayout) view.findViewById(R.id.ll_top);
        keyCheck = (CheckBox) view.findViewById(R.id.key_chx);
        passwordCheck = (CheckBox) view.findViewById(R.id.pass_chx);
        villageNameText = (TextView)view.findViewById(R.id.tv_village_name);

        keyCheck.setOnClickListener(this);
        passwordCheck.setOnClickListener(this);

        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.rl_key).setOnClickListener(this);
        view.findViewById(R.id.rl_pass).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        view.findViewById(R.id.view_visit_reason).setOnClickListener(this);
        visitReasonItem = (CommonListItemView) view.findViewById(R.id.view_visit_reason);

        // The default window runs from now until the same clock time on the next day, so a submit
        // right away passes the end-after-start check.
        Calendar calendar = Calendar.getInstance();
        startDate = calendar.getTime();
        startTimeItem.setRightText(TimeUtils.formatTime(calendar.getTimeInMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endDate = calendar.getTime();
        endTimeItem.setRightText(TimeUtils.formatTime(calendar.getTimeInMillis()));

        if (!TextUtils.isEmpty(villageId)){
            loadVillageInfo();
        }

        getTitleBar().setVisibility(View.GONE);
        addContactView(0);

        // Collects the names of the house's keys, each wrapped in 【】 and followed by the 、
        // separator; the trailing separator is removed further down, so keys A and B give the
        // prefix plus 【A】、【B】.
        StringBuffer houseNameBuf = new StringBuffer("通行区域：");
        if(house != null) {
            for (KeyBean bean : house.keyBeanList) {
                houseNameBuf.append("【").append(bean.name).append("】").append("、");
                // For a house, one key that reports isOncePassword is enough to offer the password
                // option.
                if (bean.isOncePassword()) {
                    hasPasswordKey = true;
                }
            }
        }
        // A single key overrides the house result: type 0 turns password sharing on and any other
        // type turns it off, even if house keys set it earlier.
        if(this.keyBean != null){
            if(this.keyBean.type ==0){
                hasPasswordKey = true;
            }else{
                hasPasswordKey = false;
            }

            villageNameText.setVisibility(View.GONE);
            houseNameBuf.append("【").append(keyBean.name).append("】");
        }
        if(hasPasswordKey){
            view.findViewById(R.id.rl_pass).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.rl_pass).setVisibility(View.GONE);
        }

        String houseNameStr = houseNameBuf.toString();
        String finish = "、";
        // Strips the last 、 left by the loop; when a single key was appended last, the text
        // already ends with 】 and nothing is removed.
        if (houseNameStr.endsWith(finish)) {
            houseNameStr = houseNameStr.substring(0, houseNameStr.length() - finish.length());
        }

        houseNameText.setText(houseNameStr);

    }

    /**
     * Row index of the country-code view that was tapped, stored before CountryCodeFragment opens
     * so that onActivityResult updates the same row.
     */
    private int countryCodeIndex;

    /**
     * Runs the lookup through RequestHelper.fromTask and calls hideLoading in both the result and
     * the error handler, which balances the showWaiting at the start.
     */
    private void loadVillageInfo() {

        showWaiting();
        subscribeObservable(RequestHelper.fromTask(new TaskCallable<VillageBean>() {
            @Override
            public VillageBean call() {
                return loadVillage();
            }

            public VillageBean loadVillage() {
                // Checks the in-memory UserKeyInfoManager first and falls back to LockKeyDatabase
                // only when it has no match, so the result is null only if both miss.
                VillageBean village = UserKeyInfoManager.getInstance().findVillageById(villageId);
                if (village != null) {
                    Log.e("getVillageInfo", "call: " + village.toString());
                } else {
                    village = LockKeyDatabase.getInstance().findVillageById(villageId);
                }
                return village;
            }
        }), new Action1<VillageBean>() {
            @Override
            public void call(VillageBean villageBean) {
                handleVillage(villageBean);
            }

            public void handleVillage(VillageBean villageBean) {
                hideLoading();
                village = villageBean;

                // Without a village the screen has nothing to share, so a missing record or a load
                // error both leave through onBackPressed.
                if (village == null) {
                    getActivity().onBackPressed();
                    return;
                }
                // Sets the label text on the UI thread; the label joins city and village names
                // with the house's floor and name.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        villageNameText.setText(village.cityName + village.name + "-"
                                +  house.floorName + "-" + house.name);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleLoadError(throwable);
            }

            public void handleLoadError(Throwable throwable) {
                hideLoading();
                getActivity().onBackPressed();
            }
        });
    }

    private final int REQUEST_CONTACT = 100;
    private final int REQUEST_COUNTRY_CODE = 101;
    /**
     * Accepts only digits; it also matches an empty string, which is why afterTextChanged checks
     * for emptiness separately.
     */
    private Pattern phonePattern = Pattern.compile("[0-9]*");
    /**
     * phoneEdits, nameEdits and countryCodeViews grow together in addContactView, so index i in
     * each list refers to the same contact row.
     */
    private ArrayList<ClearableEditText> phoneEdits = new ArrayList<>();
    private ArrayList<ClearableEditText> nameEdits = new ArrayList<>();
    private ArrayList<TextView> countryCodeViews = new ArrayList<>();
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Not read or written anywhere else in this class.
     */
    private int keyType = 1;
    /**
     * Set once in onViewCreated and used as the upper limit for both time pickers.
     */
    private long minTime;
    /**
     * Row index of the add-contact icon that was tapped, so the contact picked in the phone book
     * fills that row.
     */
    private int contactIndex = 0;

    /**
     * Inflates one contact row and tags its country-code view and add-contact icon with the index,
     * so onClick can map a tap back to this row; both text fields report to this fragment's
     * TextWatcher.
     */
    private void addContactView(final int index) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_et_contact_vistor, null);
        contactsLayout.addView(inflate);

        TextView countryCodeBack = (TextView)inflate.findViewById(R.id.tv_country_code);
        countryCodeBack.setVisibility(View.VISIBLE);
        countryCodeBack.setOnClickListener(this);
        countryCodeBack.setTag(index);
        countryCodeViews.add(countryCodeBack);

        // phoneEdit and nameEdit keep only the latest row's fields; other code reaches earlier
        // rows through the lists.
        phoneEdit = (ClearableEditText) inflate.findViewById(R.id.share_et_contact);
        phoneEdits.add(phoneEdit);
        nameEdit = (ClearableEditText) inflate.findViewById(R.id.share_et_contact_name);
        nameEdits.add(nameEdit);
        ImageView addContactBack = (ImageView) inflate.findViewById(R.id.share_iv_add_contact);
        addContactBack.setOnClickListener(this);
        addContactBack.setTag(index);
        phoneEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);

    }

    /**
     * Phone-to-name map built by validateContacts and sent as JSON; duplicate phone keys keep only
     * the name of the later row.
     */
    private HashMap<String, String> contactMap = new HashMap<>();
    /**
     * 0 means share access as a key and 1 means share a password; the checkbox handlers in onClick
     * switch between the two.
     */
    private int shareMode = 0;
    /**
     * Enabled state of the submit button that afterTextChanged computed from the contact rows; it
     * is restored when the user switches back to key mode.
     */
    private boolean submitEnabled = false;
    private boolean hasPasswordKey = false;

    @Override
    public void onClick(View v) {
        // Submit has four outcomes: existing key with key mode or password mode, and village/house
        // with key mode or password mode.
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.share_rl_start_time:
                showStartTimePicker();
                break;
            case R.id.share_rl_end_time:
                showEndTimePicker();
                break;
            case R.id.share_btn_submit:
                if (keyBean != null) {
                    if (shareMode == 0) {
                        submitExistingKeyShare();
                    } else {
                        shareKeyPassword();
                    }
                } else {
                    if (shareMode == 0) {
                        // Analytics events are logged only for village types 0 and 4; other types
                        // go straight to submitNewShare.
                        if (village.type == 0) {
                            Analytics.onEvent(getActivity(), "Click_Share_The_Key", "分享钥匙（小区门禁）");
                        } else if (village.type == 4) {
                            Analytics.onEvent(getActivity(), "Click_Share_The_Key", "分享钥匙 (办公门禁)");
                        }

                        submitNewShare();
                    } else {
                        requestOneTimePassword();
                    }
                }
                break;
            case R.id.tv_country_code:{
                // Remembers which row asked, so the country code returned to onActivityResult
                // updates that row's view.
                countryCodeIndex = (int)v.getTag();
                CountryCodeFragment.startForResult(KeyShareToVistorFragment.this, REQUEST_COUNTRY_CODE);
            }
            case R.id.rl_key:
            case R.id.key_chx:
                // Both branches end with the key box checked and the password box cleared, so a
                // click on either the row or the box works like a radio button.
                if (!keyCheck.isChecked()) {
                    keyCheck.setChecked(true);
                    passwordCheck.setChecked(false);
                } else {
                    keyCheck.setChecked(true);
                    passwordCheck.setChecked(false);
                }
                shareMode = 0;
                // Restores the state computed from the contact rows, since password mode turns the
                // button on regardless of contacts.
                submitButton.setEnabled(submitEnabled);
                topLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.share_iv_add_contact:
                contactIndex = (int)v.getTag();
                PhoneBookFragment.start(KeyShareToVistorFragment.this, REQUEST_CONTACT);
                break;
            case R.id.rl_pass:
            case R.id.pass_chx:
                if (!passwordCheck.isChecked()) {
                    passwordCheck.setChecked(true);
                    keyCheck.setChecked(false);
                } else {
                    passwordCheck.setChecked(true);
                    keyCheck.setChecked(false);
                }
                shareMode = 1;
                // Password mode needs no contacts, so the button is enabled at once and the top
                // layout is hidden.
                submitButton.setEnabled(true);
                topLayout.setVisibility(View.GONE);
                break;
            case R.id.view_visit_reason:
                showVisitReasonDialog();
                break;
        }
    }

    private void showVisitReasonDialog(){

        final List<String> reasonList = new ArrayList<>();
        reasonList.add("探亲访友");
        reasonList.add("商业洽谈");
        reasonList.add("快递家政");
        reasonList.add("面试邀请");
        reasonList.add("其他");

        ListDialog reasonDialog = new ListDialog(getContext(), "", reasonList,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // A position of -1 from ListDialog cancels the dialog; any other position
                        // shows the chosen reason on the item.
                        if (position == -1) {
                            dialogInterface.cancel();
                        } else {
                            visitReasonItem.setRightText(reasonList.get(position));
                        }
                    }
                });
        reasonDialog.show();
    }

    /**
     * Shared with afterTextChanged and onShareSuccess; they point at whichever row the most recent
     * loop visited or stopped at.
     */
    private ClearableEditText currentPhoneEdit;
    private ClearableEditText currentNameEdit;

    private String phone;
    private String name;

    /**
     * Checks rows in order and stops at the first bad one, showing a toast and selecting its text;
     * it returns true only when every row has a phone that is not the user's own and also has a
     * name.
     */
    private boolean validateContacts() {
        String myPhone = UserSession.getCurrentPhone(getContext());
        contactMap.clear();
        int size = phoneEdits.size();
        for (int i = 0; i < size; i++){
            currentPhoneEdit = phoneEdits.get(i);
            currentNameEdit = nameEdits.get(i);
            phone = currentPhoneEdit.getText().toString().trim();
            name = currentNameEdit.getText().toString().trim();

            // Normalizes the code to one leading plus: a view text of "+44" or "44" both give
            // "+44".
            String countryCode = "+" + countryCodeViews.get(i).getText().toString().trim().replace("+", "");

            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showMessage(getString(R.string.house_share_error_hint_contact), getContext());
                currentPhoneEdit.selectAll();
                contactsLayout.postInvalidate();
                return false;
            } else if (phone.equals(myPhone)) {
                ToastUtils.showMessage(getString(R.string.house_share_error_hint_myself), getContext());
                currentPhoneEdit.selectAll();
                contactsLayout.postInvalidate();
                return false;
            } else {
                if (!TextUtils.isEmpty(name)) {
                    // For village shares the key is the code, a space and the number, such as "+44
                    // 12345"; key shares use the bare number.
                    String phoneWithZoneCode = countryCode + " " + phone;
                    if (keyBean != null) {
                        phoneWithZoneCode = phone;

                    }
                    contactMap.put(phoneWithZoneCode, name);
                } else {
                    ToastUtils.showMessage(getString(R.string.house_share_error_hint_contact), getContext());
                    currentNameEdit.selectAll();
                    contactsLayout.postInvalidate();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears the row that the current fields point to and then shows the share dialog.
     */
    private void onShareSuccess(Object o) {
        hideLoading();
        currentPhoneEdit.setText("");
        currentNameEdit.setText("");
        NotificationHelper.showShareDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CONTACT) {
                ContactBean bean = data.getParcelableExtra("extra.contact");
                // Removes spaces and dashes, then drops everything up to and including the first
                // plus, so "+44 12-345" becomes "4412345".
                String formatPhone = bean.phone.replace(" ", "").replace("-", "");
                int index = formatPhone.indexOf("+");
                if (index >= 0) {
                    formatPhone = formatPhone.substring(index + 1, formatPhone.length());
                }
                phoneEdits.get(contactIndex).setText(formatPhone);
                nameEdits.get(contactIndex).setText(bean.name);
                contactsLayout.postInvalidate();
            }else if (requestCode == REQUEST_COUNTRY_CODE){
                CountryCodeBean bean = data.getParcelableExtra("country.bean");
                // The picker returns the code without a plus, and the plus is added here for
                // display; validateContacts strips and re-adds it.
                countryCodeViews.get(countryCodeIndex).setText("+" + bean.countryCode);
                contactsLayout.postInvalidate();

            }
        }
    }

    /**
     * The start picker runs from now until minTime minus one day plus one minute, which is exactly
     * one day before the getYearDate date, since minTime already subtracts a minute.
     */
    private void showStartTimePicker() {
        new PickerItem.Builder(getActivity())
                .setOnTimeSelectedListener(this::onStartTimeSelected)
                .setCyclic(false)
                .setMinMillis(System.currentTimeMillis())
                .setCurrentMillis(startDate == null ? System.currentTimeMillis() : startDate.getTime())
                .setMaxMillis(minTime - TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(1))
                .setType(Type.ALL)
                .build()
                .show();
    }

    final void onStartTimeSelected(PickerItem pickerItem, long millSecond) {
        startDate = new Date(millSecond);
        startTimeItem.setRightText(TimeUtils.formatTime(startDate.getTime()));
        // Picking the latest allowed start sets the end to minTime, which is 23 hours 59 minutes
        // later; otherwise an end earlier than the new start is moved to one day after it.
        if (startDate.getTime() == minTime - TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(1)) {
            endDate = new Date(minTime);
            endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
        } else if (endDate.getTime() < startDate.getTime()) {
            endDate = new Date(startDate.getTime() + TimeUnit.DAYS.toMillis(1));
            endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
        }
    }

    /**
     * The end picker cannot go before the chosen start or past minTime.
     */
    private void showEndTimePicker() {
        new PickerItem.Builder(getActivity())
                .setOnTimeSelectedListener(this::onEndTimeSelected)
                .setCyclic(false)
                .setMinMillis(startDate == null ? System.currentTimeMillis() : startDate.getTime())
                .setCurrentMillis(endDate == null ? startDate.getTime() + TimeUnit.DAYS.toMillis(1) : endDate.getTime())
                .setMaxMillis(minTime)
                .setType(Type.ALL)
                .build()
                .show();
    }

    final void onEndTimeSelected(PickerItem pickerItem, long millSecond) {
        endDate = new Date(millSecond);
        endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each row overwrites the button state, so the state left behind, and saved in submitEnabled,
     * is the one computed for the last row.
     */
    @Override
    public void afterTextChanged(Editable s) {

        int size = phoneEdits.size();
        for (int i = 0; i < size; i++){
            currentPhoneEdit = phoneEdits.get(i);
            currentNameEdit = nameEdits.get(i);

            String contact = currentPhoneEdit.getText().toString().trim();
            String contactName = currentNameEdit.getText().toString().trim();
            boolean phoneRight = phonePattern.matcher(contact).matches();

            submitButton.setEnabled(!TextUtils.isEmpty(contact) && phoneRight && !TextUtils.isEmpty(contactName));
            submitEnabled = submitButton.isEnabled();
        }

    }

    private ClearableEditText phoneEdit;
    private ClearableEditText nameEdit;

    /**
     * Sends no request when the user is not logged in and opens login instead; invalid contacts or
     * an end time not after the start also stop it before any request.
     */
    private void submitNewShare() {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
        } else {
            if (validateContacts()) {
                String accounts = GsonHolder.getGson().toJson(contactMap);
                String sourceAccount = UserSession.getAccountId(getContext());
                String sourcePhone = UserSession.getCurrentPhone(getContext());
                // Both times are sent in whole seconds, and integer division drops the
                // milliseconds, so 1700000000999 ms becomes 1700000000.
                long start = startDate.getTime() / 1000;
                long end = endDate.getTime() / 1000;
                if (end <= start) {
                    ToastUtils.showMessage(getString(R.string.share_error_end_time), getContext());
                    return;
                }
                showWaiting();
                // The request runs on the IO scheduler and results come back on the main thread,
                // because both handlers touch views.
                ServiceManager.getInstance().getKeyService().shareHouseKey(sourceAccount, sourcePhone, accounts,
                        AppPreferences.getCountry(getContext()).countryCode,
                                start, end, house.id, house.name)
                        .subscribeOn(SchedulerProvider.ioScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleShareResult, this::showShareError);
            }
        }
    }

    /**
     * An unsuccessful response is shown in the modal message dialog with the message from the
     * server.
     */
    final void handleShareResult(ApiResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            onShareSuccess(apiResponse.message);
        } else {
            hideLoading();
            showMessageDialog(getActivity(), apiResponse.message);
        }
    }

    /**
     * Builds the visitor request from the loaded village and house ids; KeyInfo is an inner class,
     * so it is created through a CreateVisitorBean instance.
     */
    protected void requestOneTimePassword() {
        QrcodeInfoBean infoBean = new QrcodeInfoBean();
        CreateVisitorBean info = new CreateVisitorBean();

        CreateVisitorBean.KeyInfo keyInfo = info.new KeyInfo();
        keyInfo.address2 = village.name + " " + house.address;
        keyInfo.villageId = village.id;
        keyInfo.buildId = house.buildingId;
        keyInfo.floorId = house.floorId;
        keyInfo.houseId = house.id;

        infoBean.villageInfo = keyInfo;

        // On success the returned map and the QrcodeInfoBean go to showPasswordShare; failures go
        // to showShareError.
        subscribeRequest(ServiceManager.getInstance().getVisitorService().requestVisitorPassword(infoBean.villageInfo.villageId, infoBean.villageInfo.buildId, infoBean.villageInfo.floorId, infoBean.villageInfo.houseId),
                data -> showPasswordShare(infoBean, data),
                this::showShareError);
        // Logged right after the request is subscribed, whatever the outcome.
        Analytics.onEvent(getContext(), "Click_Visitor_invitation", "一次性密码点击申请");
    }

    /**
     * Serializes the response map to JSON and passes it, with the address info, to
     * PasswordShareFragment.
     */
    void showPasswordShare(QrcodeInfoBean infoBean, Map data) {
        hideLoading();
        String extraInfo = GsonHolder.getGson().toJson(data);
        PasswordShareFragment.startShare(getContext(), getString(R.string.area_key), extraInfo, infoBean);
    }

    final void showShareError(Throwable throwable) {
        hideLoading();
        ToastUtils.showError(throwable, getContext());
    }

    /**
     * Has the same guards as submitNewShare, but contacts are keyed by the bare phone number, and
     * the key's id, name and type are sent with an encrypted payload built from the key's mac.
     */
    private void submitExistingKeyShare() {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getActivity());
        } else {
            if (validateContacts()) {

                long start = startDate.getTime() / 1000;
                long end = endDate.getTime() / 1000;
                String accounts = GsonHolder.getGson().toJson(contactMap);
                String sourceAccount = UserSession.getAccountId(getContext());
                String sourcePhone = UserSession.getCurrentPhone(getContext());

                if (end <= start) {
                    ToastUtils.showMessage(getString(R.string.share_error_end_time), getContext());
                    return;
                }

                String encryptedData = Utils.buildEncryptedPayload(getActivity(), keyBean.mac);
                Observable<String> shareObservable = ServiceManager.getInstance().getKeyService().shareKey(
                        keyBean.id, sourceAccount, sourcePhone, accounts,
                        keyBean.name, AppPreferences.getCountry(getContext()).countryCode,
                        start, end, encryptedData, keyBean.type + "");
                // showWaiting runs after the observable is built and before it is subscribed;
                // onKeyShared is the one that hides the loading state.
                showWaiting();

                subscribe(shareObservable, this::onKeyShared);
            }
        }
    }

    final void onKeyShared(String msg) {
        hideLoading();
        NotificationHelper.showShareDialog(getActivity());
    }

    /**
     * Makes the password on the device from the paired lock stored under the key's mac, without a
     * network call.
     */
    private void shareKeyPassword() {
        KeyDatabase keyDb = KeyDatabase.getInstance(getActivity());
        PairLockResponse lock = keyDb.findById(keyBean.mac);

        // Standard-mode locks use LockManager's admin password for the lock's key, and an empty
        // value shows the temporary-password error; other locks get a code from
        // Utils.generateVerifyCode.
        if (lock.isStandardMode()) {
            LockManager lm = LockManager.getInstance(getActivity());
            String pwd = lm.getAdminPassword(lock.getKey());
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.make_temp_password_error), Toast.LENGTH_LONG).show();
            } else {
                KeySharePasswordSuccessFragment.start(getContext(), pwd);
                getActivity().finish();
            }
        } else {
            String[] result = new String[2];
            // The result array is filled by the call; a return of 0 means success and result[0]
            // holds the password.
            int code = Utils.generateVerifyCode(getActivity(), keyBean.mac, result);
            if (0 == code) {
                KeySharePasswordSuccessFragment.start(getContext(), result[0]);
                getActivity().finish();
            } else if (-1 == code) {
                ToastUtils.showMessage(getString(R.string.parameter_error), getContext());
            } else if (-2 == code) {
                ToastUtils.showMessage(getString(R.string.lock_does_not_exist), getContext());
            } else if (-3 == code) {
                ToastUtils.showMessage(getString(R.string.password_must_be_modified_to_authorize), getContext());
            } else if (-4 == code) {
                ToastUtils.showMessage(getString(R.string.please_open_the_door_and_try_again), getContext());
            } else {
                ToastUtils.showMessage(getString(R.string.parameter_error), getContext());
            }
        }
    }

}
