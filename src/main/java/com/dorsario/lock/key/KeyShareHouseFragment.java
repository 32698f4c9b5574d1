/*
 * Lets a house member share a door key with one or more contacts, either as a time-limited
 * temporary share or, for admins of fully authorised houses, as a permanent share. onViewCreated
 * reads the village and house from the arguments, fills the header rows and the default time
 * window, and builds the contact rows. Each row's phone, name and optional country-code views are
 * kept in parallel lists indexed by row. Submitting checks the rows into contactNames, posts it as
 * JSON to the device service on a background scheduler, and on success opens the success screen
 * and finishes this activity. The isTemporary flag decides which rows, pickers and request are
 * used, and every change to it rebuilds the contact rows.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.bean.ContactBean;
import com.dorsario.lock.message.fragments.PhoneBookFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.baselib.rx.SchedulerProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;

public class KeyShareHouseFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a picked phone-book contact from a picked
     * country code.
     */
    private final int REQUEST_CONTACT = 100;
    private final int REQUEST_COUNTRY_CODE = 101;
    private TextView specificationText;
    private CommonListItemView cateItem;
    private CommonListItemView inviteCateItem;
    private CommonListItemView effectTimeItem;
    private CommonListItemView authorDatesItem;
    private LinearLayout timeLayout;
    private CommonListItemView startTimeItem;
    private CommonListItemView endTimeItem;
    private TextView contactCountText;
    private LinearLayout contactsLayout;
    private LinearLayout addContactLayout;
    private HaloButton submitButton;
    private ClearableEditText phoneEditText;
    private ClearableEditText nameEditText;
    /**
     * Read from the arguments written by start(); the header rows, permission checks and both
     * share requests read them.
     */
    private VillageBean village;
    private HouseBean house;

    /**
     * Scratch state overwritten row by row in verifyContacts and afterTextChanged; afterwards only
     * the values from the last row visited remain.
     */
    private ClearableEditText currentNameEdit;
    private ClearableEditText currentPhoneEdit;
    private String phone;
    private String name;
    /**
     * Matches digits only, and also matches the empty string, which is why afterTextChanged checks
     * for emptiness separately.
     */
    private Pattern numberPattern = Pattern.compile("[0-9]*");
    /**
     * Parallel lists: entry i of phoneEdits and nameEdits belongs to contact row i in
     * contactsLayout. countryCodeViews uses the same indexing but only gets entries for rows
     * created while isTemporary is true.
     */
    private ArrayList<ClearableEditText> phoneEdits = new ArrayList<>();
    private ArrayList<ClearableEditText> nameEdits = new ArrayList<>();
    private ArrayList<TextView> countryCodeViews = new ArrayList<>();

    /**
     * One minute before the year end reported by TimeUtils, in milliseconds. It is the upper bound
     * for the end-time picker and, less one day plus one minute, for the start-time picker.
     */
    private long yearEndMillis;

    /**
     * Temporary share is the default; only onShareTypeSelected switches it.
     */
    private boolean isTemporary = true;

    private Date startDate = null;
    /**
     * Filled by verifyContacts as phone (prefixed by the country code for temporary shares) to
     * name, then serialised to JSON for the request. Rows with the same key collapse into one
     * entry.
     */
    private HashMap<String, String> contactNames;
    private Date endDate = null;
    /**
     * Number of contact rows shown; removeLastContact never takes it below one.
     */
    private int contactCount = 1;
    /**
     * Row indexes remembered while the phone-book or country-code screen is open, so
     * onActivityResult knows which row to fill.
     */
    private int pendingContactIndex = 0;
    private int pendingCountryIndex;

    /**
     * Opens this fragment in a title-bar activity titled with the village name; the argument keys
     * must match those read in onViewCreated.
     */
    public static void start(Context context, VillageBean village, HouseBean house) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_village", village);
        bundle.putParcelable("extra_house", house);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                village.name, bundle, KeyShareHouseFragment.class));
    }

    public KeyShareHouseFragment() {
        contactNames = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        village = getArguments().getParcelable("extra_village");
        house = getArguments().getParcelable("extra_house");

        yearEndMillis = TimeUtils.getYearEndDate(Calendar.getInstance().get(Calendar.YEAR)).getTime() - 60000;
        specificationText = (TextView) view.findViewById(R.id.share_tv_specification);

        cateItem = (CommonListItemView) view.findViewById(R.id.share_rl_cate);
        cateItem.setOnClickListener(this);
        inviteCateItem = (CommonListItemView) view.findViewById(R.id.share_rl_invite_cate);
        effectTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_effect_time);
        authorDatesItem = (CommonListItemView) view.findViewById(R.id.share_rl_author_dates);
        timeLayout = (LinearLayout) view.findViewById(R.id.share_ll_time);
        contactsLayout = (LinearLayout) view.findViewById(R.id.share_ll_contacts);
        startTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_end_time);
        endTimeItem.setOnClickListener(this);
        addContactLayout = (LinearLayout) view.findViewById(R.id.share_ll_add_contact);
        contactCountText = (TextView) view.findViewById(R.id.share_tv_contact_count);
        submitButton = (HaloButton) view.findViewById(R.id.share_btn_submit);
        // Stays disabled until afterTextChanged finds a filled-in row.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        view.findViewById(R.id.share_btn_reduce).setOnClickListener(this);
        view.findViewById(R.id.share_btn_plus).setOnClickListener(this);

        updateEffectTime();
        updateAuthorDates();

        // Default temporary window runs from now to the same time tomorrow, so end starts out
        // after start.
        Calendar calendar = Calendar.getInstance();
        startDate = calendar.getTime();
        startTimeItem.setRightText(TimeUtils.formatTime(calendar.getTimeInMillis()));
        calendar.add(Calendar.DATE, 1);
        endDate = calendar.getTime();
        endTimeItem.setRightText(TimeUtils.formatTime(calendar.getTimeInMillis()));

        // Both calls leave a single empty contact row that matches the current share type.
        updateShareTypeUi();
        resetContacts();
    }

    /**
     * Hidden for fully authorised houses. Otherwise it shows the house CheckOutTime, which is in
     * seconds and is multiplied by 1000 for formatting, followed by a fixed suffix.
     */
    private void updateEffectTime() {
        if (isFullAuthType()) {
            effectTimeItem.setVisibility(View.GONE);
        } else {
            effectTimeItem.setRightText(TimeUtils.formatTime(house.CheckOutTime * 1000L) + "截止");
        }
    }

    /**
     * Shows the invite day limit with a unit suffix when it is positive and hides the row for zero
     * or negative values.
     */
    private void updateAuthorDates() {
        if (house.ApplyInviteDayLimit > 0) {
            authorDatesItem.setVisibility(View.VISIBLE);
            authorDatesItem.setRightText(house.ApplyInviteDayLimit + "天");
        } else {
            authorDatesItem.setVisibility(View.GONE);
        }
    }

    /**
     * A house counts as fully authorised only when HouseAuthType is exactly the string "0"; null
     * or any other value does not.
     */
    private boolean isFullAuthType() {
        return "0".equals(house.HouseAuthType);
    }

    /**
     * Drops every row and its list entries, then adds a single row at index 0, so the lists and
     * the layout stay the same size.
     */
    private void resetContacts() {
        contactCount = 1;
        contactsLayout.removeAllViews();
        phoneEdits.clear();
        nameEdits.clear();
        countryCodeViews.clear();
        contactCountText.setText(contactCount + "");
        addContactView(0);
    }

    /**
     * Inflates one contact row and appends its views to the parallel lists. index must equal the
     * row's position, because it is stored as the tag that the add-contact icon and the
     * country-code view hand back in onClick. The country-code view is shown and tracked only in
     * temporary mode. Callers update contactCount before this runs, so the counter text shows the
     * new total.
     */
    private void addContactView(int index) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_et_contact, null);
        contactsLayout.addView(view);
        final TextView countryCodeText = (TextView) view.findViewById(R.id.tv_country_code);
        if(isTemporary) {
            countryCodeText.setVisibility(View.VISIBLE);
            countryCodeText.setOnClickListener(this);
            countryCodeText.setTag(index);
            countryCodeViews.add(countryCodeText);
        } else {
            countryCodeText.setVisibility(View.GONE);
        }
        phoneEditText = (ClearableEditText) view.findViewById(R.id.share_et_contact);
        phoneEdits.add(phoneEditText);
        nameEditText = (ClearableEditText) view.findViewById(R.id.share_et_contact_name);
        nameEdits.add(nameEditText);
        final ImageView ivAdd = (ImageView) view.findViewById(R.id.share_iv_add_contact);
        ivAdd.setOnClickListener(this);
        ivAdd.setTag(index);
        contactCountText.setText(contactCount + "");
        // Both fields feed afterTextChanged, which re-evaluates the submit button.
        phoneEditText.addTextChangedListener(this);
        nameEditText.addTextChangedListener(this);
    }

    /**
     * Removes the bottom row. contactCount is decremented first so that it becomes that row's
     * index in the layout and in each list. The size check on countryCodeViews covers rows created
     * in permanent mode, which have no entry there. With one row left nothing happens.
     */
    private void removeLastContact() {
        if (contactCount > 1) {
            contactsLayout.removeViewAt(--contactCount);
            phoneEdits.remove(contactCount);
            nameEdits.remove(contactCount);
            if (countryCodeViews.size() > contactCount) {
                countryCodeViews.remove(contactCount);
            }
            contactCountText.setText(contactCount + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_rl_cate:
                showShareTypeDialog();
                break;
            case R.id.share_rl_start_time:
                showStartTimePicker();
                break;
            case R.id.share_rl_end_time:
                showEndTimePicker();
                break;
            case R.id.share_btn_reduce:
                removeLastContact();
                break;
            case R.id.share_btn_plus:
                // Passes the current count as the new row's index and then increments it; with two
                // rows shown, the new row gets index 2 and the count becomes 3.
                addContactView(contactCount++);
                break;
            case R.id.share_btn_submit:
                // Analytics is recorded only for village types 0 and 4. It runs before the login
                // check, so the event is logged even when the user is sent to log in.
                if (village.type == 0) {
                    Analytics.trackEvent(getActivity(), "Click_Share_The_Key", "分享钥匙（小区门禁）");
                } else if (village.type == 4) {
                    Analytics.trackEvent(getActivity(), "Click_Share_The_Key", "分享钥匙 (办公门禁)");
                }

                if (isTemporary) {
                    submitTemporaryShare();
                } else {
                    submitForeverShare();
                }
                break;
            // The row's index comes from the tag set in addContactView.
            case R.id.tv_country_code : {
                pendingCountryIndex = (int) v.getTag();
                CountryCodeFragment.startForResult(this, REQUEST_COUNTRY_CODE);
            }
            break;
            case R.id.share_iv_add_contact:
                pendingContactIndex = (int) v.getTag();
                PhoneBookFragment.start(this, REQUEST_CONTACT);
                break;
        }
    }

    /**
     * Requires a logged-in user; otherwise it opens login and sends nothing. After verifyContacts
     * passes, the sender name falls back to the phone number when the account name is empty. The
     * request carries the contacts JSON, the app country code and the village, building and house
     * identifiers. Results are observed on the main thread so the callbacks can touch views.
     */
    private void submitForeverShare() {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
        } else if (verifyContacts()) {
            final String phone = UserSession.getCurrentPhone(getContext());
            final String personCode = UserSession.getAccountId(getContext());
            final String name = UserSession.getCurrentUser(getContext()).getName();
            final String userName = TextUtils.isEmpty(name) ? phone : name;
            final String person = GsonHolder.getGson().toJson(contactNames);
            showWaiting();
            ServiceManager.getInstance()
                    .getDeviceService()
                    .shareHouseKey(phone, userName, personCode, person, AppPreferences.getCountry(getContext()).countryCode,
                            village.id, village.name, house.buildingId,
                            house.buildingName, house.id, house.name, house.name)
                    .subscribeOn(SchedulerProvider.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onForeverShareSuccess,
                            this::onForeverShareError
                    );
        }
    }

    /**
     * Goes straight to the success path without checking result.isSuccess(), unlike
     * onTemporaryShareResult.
     */
    final void onForeverShareSuccess(ApiResponse result) {
        onShareSucceeded(result.message);
    }

    /**
     * Error handler for both share requests, and it hides loading first. A TaskException with
     * status -1 shows its desc in a blocking dialog; any other status or any other throwable goes
     * to handleError.
     */
    final void onForeverShareError(Throwable throwable) {
        hideLoading();
        if (throwable != null && throwable instanceof TaskException) {
            if (((TaskException) throwable).status == -1) {
                showMessageDialog(getActivity(), ((TaskException) throwable).desc);
            } else {
                handleError(throwable);
            }
        } else {
            handleError(throwable);
        }
    }

    /**
     * Shows a message with a single OK button that neither back nor an outside touch can dismiss,
     * so the user must press OK.
     */
    public static void showMessageDialog(Activity activity, String message) {
        CustomDialog messageDialog = new CustomDialog(activity);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton(R.string.ok, view -> dismissDialog(messageDialog, view));
        messageDialog.setNegativeVisible(false);
        messageDialog.show();
    }

    static void dismissDialog(CustomDialog messageDialog, View view) {
        messageDialog.dismiss();
    }

    /**
     * Applies the same login and contact checks as the permanent share, then sends the window in
     * Unix seconds. Example: a start of 1,700,000,000,000 ms and an end one day later become
     * 1,700,000,000 and 1,700,086,400. The request is refused locally with a toast when end is not
     * after start at second precision.
     */
    private void submitTemporaryShare() {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
        } else if (verifyContacts()) {
            final String person = GsonHolder.getGson().toJson(contactNames);
            final String userCode = UserSession.getAccountId(getContext());
            final String phone = UserSession.getCurrentPhone(getContext());
            final long startTime = startDate.getTime() / 1000;
            final long endTime = endDate.getTime() / 1000;
            if (endTime <= startTime) {
                ToastUtils.show(getString(R.string.share_error_end_time), getContext());
                return;
            }
            showWaiting();
            ServiceManager.getInstance()
                    .getDeviceService()
                    .shareTemporaryKey(userCode, phone, person, AppPreferences.getCountry(getContext()).countryCode,
                            startTime, endTime, house.id, house.name)
                    .subscribeOn(SchedulerProvider.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onTemporaryShareResult,
                            this::onForeverShareError
                    );
        }

    }

    /**
     * Unlike the permanent share, a response that arrives but is not a success shows its message
     * in a dialog and keeps the user on this screen.
     */
    final void onTemporaryShareResult(ApiResponse result) {
        if (result.isSuccess()) {
            onShareSucceeded(result.message);
        } else {
            hideLoading();
            showMessageDialog(getActivity(), result.message);
        }
    }


    /**
     * Checks the rows in order and stops at the first bad one, selecting its text and showing a
     * toast; an empty phone, the user's own phone or an empty name each fail. contactNames is
     * cleared first, so removed rows leave nothing behind. In temporary mode the key is the
     * country code with exactly one leading plus, then a space, then the phone: a code view
     * showing "+44" and a phone of "5550100" give "+44 5550100".
     */
    private boolean verifyContacts() {
        String currentPhone = UserSession.getCurrentPhone(getContext());
        contactNames.clear();
        String countryCode;
        for (int i = 0, size = phoneEdits.size(); i < size; i++) {
            currentPhoneEdit = phoneEdits.get(i);
            currentNameEdit = nameEdits.get(i);
            phone = currentPhoneEdit.getText().toString().trim();
            name = currentNameEdit.getText().toString().trim();
            countryCode = "";
            if(isTemporary) {
                TextView countryText = countryCodeViews.get(i);
                countryCode = countryText.getText().toString().trim().replace("+", "");
                countryCode = "+" + countryCode;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getString(R.string.house_share_error_hint_contact), getContext());
                currentPhoneEdit.selectAll();
                contactsLayout.postInvalidate();
                return false;
            } else if (phone.equals(currentPhone)) {
                ToastUtils.show(getString(R.string.house_share_error_hint_myself), getContext());
                currentPhoneEdit.selectAll();
                contactsLayout.postInvalidate();
                return false;
            }
            if(TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.house_share_error_hint_contact), getContext());
                currentNameEdit.selectAll();
                contactsLayout.postInvalidate();
                return false;
            }
            if(!isTemporary) {
                contactNames.put(phone, name);
            } else {
                contactNames.put(countryCode + " " + phone, name);
            }
        }
        return true;
    }

    /**
     * Opens the success screen before finishing the hosting activity; the result argument is not
     * used.
     */
    private void onShareSucceeded(Object result) {
        hideLoading();
        KeyShareSuccessFragment.startForVillage(getContext(), village, house);
        getActivity().finish();
    }

    /**
     * Ignores anything other than RESULT_OK. A picked contact's phone loses its spaces and dashes,
     * then everything up to and including the first plus, so "+1 555-0100" becomes "15550100";
     * that phone and the contact name fill the row saved in pendingContactIndex. A picked country
     * code is applied only in temporary mode, with a plus added, to the view saved in
     * pendingCountryIndex.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CONTACT) {
                ContactBean contact = data.getParcelableExtra("extra.contact");
                String phone = contact.phone.replace(" ", "").replace("-", "");
                int index = phone.indexOf("+");
                if(index >= 0) {
                    phone = phone.substring(index+1, phone.length());
                }
                phoneEdits.get(pendingContactIndex).setText(phone);
                nameEdits.get(pendingContactIndex).setText(contact.name);
                contactsLayout.postInvalidate();
            } else if(requestCode == REQUEST_COUNTRY_CODE) {
                if(isTemporary) {
                    CountryCodeBean countryCodeBean = data.getParcelableExtra("country.bean");
                    countryCodeViews.get(pendingCountryIndex).setText("+" + countryCodeBean.countryCode);
                    contactsLayout.postInvalidate();
                }
            }
        }
    }

    /**
     * The start cannot be in the past, and its latest value is yearEndMillis less one day plus one
     * minute.
     */
    private void showStartTimePicker() {
        PickerItem.Builder builder = new PickerItem.Builder(getActivity());
        builder.setOnTimeSelectListener(this::onStartTimeSelected)
                .setCyclic(false)
                .setMinTime(System.currentTimeMillis())
                .setSelectedTime(startDate == null ? System.currentTimeMillis() : startDate.getTime())
                .setMaxTime(yearEndMillis - 86400000L + 60000L)
                .setType(Type.ALL).build().show();

    }

    /**
     * Keeps end after start. Choosing the latest allowed start pins end to yearEndMillis, which is
     * one day minus one minute later. Otherwise an end that is now earlier than start moves to
     * start plus 86,400,000 ms. An end equal to start is left unchanged and is rejected at submit.
     */
    void onStartTimeSelected(PickerItem view, long selectedTimeLong) {
        startDate = new Date(selectedTimeLong);

        startTimeItem.setRightText(TimeUtils.formatTime(startDate.getTime()));

        if (startDate.getTime() == yearEndMillis - 86400000L + 60000L) {
            endDate = new Date(yearEndMillis);
            endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
        } else if (endDate.getTime() < startDate.getTime()) {
            endDate = new Date(startDate.getTime() + 86400000L);
            endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
        }
    }

    /**
     * End cannot be before the current start or after yearEndMillis; with no end chosen yet, the
     * picker opens one day after start.
     */
    private void showEndTimePicker() {
        PickerItem.Builder builder = new PickerItem.Builder(getActivity());
        builder.setOnTimeSelectListener(this::onEndTimeSelected)
                .setCyclic(false)
                .setMinTime(startDate == null ? System.currentTimeMillis() : startDate.getTime())
                .setSelectedTime(endDate == null ? startDate.getTime() + 86400000L : endDate.getTime())
                .setMaxTime(yearEndMillis)
                .setType(Type.ALL).build().show();
    }

    /**
     * No ordering check here, because the picker's minimum is already the start time.
     */
    final void onEndTimeSelected(PickerItem view, long selectedTimeLong) {
        endDate = new Date(selectedTimeLong);
        endTimeItem.setRightText(TimeUtils.formatTime(endDate.getTime()));
    }

    /**
     * Rebuilds the contact rows first, because whether a row gets a country-code view is fixed
     * when the row is created. Temporary mode shows the time window and the guest invite label.
     * Permanent mode hides the window and uses the home label for village types 0 and 1 and the
     * company label for any other type.
     */
    private void updateShareTypeUi() {
        resetContacts();
        if (isTemporary) {
            contactCount = 1;
            cateItem.setRightText(getString(R.string.key_share_value_cate_temp));
            specificationText.setText(R.string.key_share_specification_temp_time);
            timeLayout.setVisibility(View.VISIBLE);
            inviteCateItem.setRightText(getString(R.string.house_share_invite_cate_guest));
        } else {
            cateItem.setRightText(getString(R.string.key_share_value_cate_forever));
            specificationText.setText(R.string.key_share_specification_forever_time);
            timeLayout.setVisibility(View.GONE);
            if (village.type == 0 || village.type == 1) {
                inviteCateItem.setRightText(getString(R.string.house_share_invite_cate_home));
            } else {
                inviteCateItem.setRightText(getString(R.string.house_share_invite_cate_company));
            }
        }
    }

    /**
     * The permanent option is always listed, but it is marked as lacking permission unless the
     * user is an admin of a fully authorised house.
     */
    private void showShareTypeDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.key_share_value_cate_temp));
        if (house.isAdmin && isFullAuthType()) {
            items.add(getString(R.string.key_share_value_cate_forever));
        } else {
            items.add(getString(R.string.key_share_value_cate_forever) + "(" + getString(R.string.no_permissions) + ")");
        }
        new ListDialog(getContext(), null, items,
                this::onShareTypeSelected
        ).show();
    }

    /**
     * Repeats the permission check, so picking the marked option changes nothing. i is 0 for
     * temporary and 1 for permanent.
     */
    void onShareTypeSelected(DialogInterface dialog, int i) {
        if (house.isAdmin && isFullAuthType()) {
            if (i == 0) {
                isTemporary = true;
            } else if (i == 1) {
                isTemporary = false;
            }
            updateShareTypeUi();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after an edit in any row and sets the submit button from each row in turn, requiring a
     * non-empty, digits-only phone and a non-empty name; the last row's result is the one left in
     * place.
     */
    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0, size = phoneEdits.size(); i < size; i++) {
            currentPhoneEdit = phoneEdits.get(i);
            currentNameEdit = nameEdits.get(i);
            String phone = currentPhoneEdit.getText().toString().trim();
            String name = currentNameEdit.getText().toString().trim();
            boolean check = numberPattern.matcher(phone).matches();
            submitButton.setEnabled(!TextUtils.isEmpty(phone) && check && !TextUtils.isEmpty(name));
        }
    }
}
