/*
 * Lets the user share a lock key with contacts, either as an account-based key sent to the server
 * or as a password shown on screen. The key comes in the arguments, and its lock record is loaded
 * from the local key database. Two state flags drive everything: isTemporary, set by the category
 * dialog, and isTimeAuthorization, set by the radio group. updateSpecification redraws the form
 * from these flags, and the submit click reads them to pick one of four share paths. The contact
 * rows, the phone-input and name-input lists and contactCount grow and shrink together, and
 * validateContacts turns them into the JSON map sent to the server.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.views.ClearableEditText;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.component.views.GreenTriangleRadioButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.key.bean.KeyBean;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for its own clicks and for radio-group changes, so onClick and onCheckedChanged are the
 * entry points for all user actions.
 */
public class KeyShareFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

  /**
   * Read from the fragment arguments in onViewCreated; its mac is used to load lockInfo and to
   * build payloads and codes.
   */
  private KeyBean           keyBean;
  private PairLockResponse lockInfo;

  private GreenTriangleRadioButton timeRadio;
  private GreenTriangleRadioButton passwordRadio;

  private TextView          specificationText;
  private CommonListItemView categoryItem;
  private LinearLayout      timeLayout;
  private LinearLayout      contactEditLayout;
  private TextView          contactCountText;
  private LinearLayout      contactsLayout;
  private CommonListItemView startTimeItem;
  private CommonListItemView endTimeItem;

  /**
   * Index of the row whose phone-book button was tapped last; onActivityResult uses it to fill
   * that row.
   */
  private int contactIndex;

  private final int maxContacts = 100;

  /**
   * true means temporary and false means permanent; only onCategorySelected changes it.
   */
  private boolean isTemporary           = true;
  /**
   * true means an account-based key sent to contacts; false means a password shown on screen.
   */
  private boolean isTimeAuthorization   = true;
  private Date    startDate             = null;
  private Date    endDate               = null;

  /**
   * Kept parallel to nameInputs and to the child views of contactsLayout, so index i in each
   * refers to the same row.
   */
  private ArrayList<ClearableEditText> phoneInputs = new ArrayList<>();
  private ArrayList<ClearableEditText> nameInputs = new ArrayList<>();

  /**
   * Starts at 1 because onViewCreated adds the first row without incrementing it.
   */
  private int contactCount = 1;
  /**
   * Phone mapped to name; validateContacts rebuilds it, and it is serialized as the attendees
   * JSON.
   */
  private HashMap<String, String> contactsMap = new HashMap<>();

  /**
   * Passes the key to a title-bar host activity under "extra_key", with the key name as the title.
   */
  public static void launch(Context context, KeyBean keyBean) {
    Bundle args = new Bundle();
    args.putParcelable("extra_key", keyBean);

    Intent intent = TitleBarFragmentActivity.createIntent(context, keyBean.name, args, KeyShareFragment.class);
    context.startActivity(intent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_key_share, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    keyBean = getArguments().getParcelable("extra_key");
    if (keyBean == null) {
      // Key does not exist, can't share without the key specified
      getActivity().finish();
    }

    // The lock record is looked up by the key's mac; later password checks and the one-time
    // counter display rely on it.
    lockInfo = KeyDatabase.getInstance(getActivity()).findById(keyBean.mac);
    if (lockInfo == null) {
      // Lock's Info does not exist, can't found lock info
      getActivity().finish();
    }

    timeRadio = (GreenTriangleRadioButton) view.findViewById(R.id.share_rb_time);
    passwordRadio = (GreenTriangleRadioButton) view.findViewById(R.id.share_rb_password);
    RadioGroup rgAuthentication = (RadioGroup) view.findViewById(R.id.share_rg_way);
    rgAuthentication.setOnCheckedChangeListener(this);

    specificationText = (TextView) view.findViewById(R.id.share_tv_specification);
    categoryItem = (CommonListItemView) view.findViewById(R.id.share_rl_cate);
    categoryItem.setOnClickListener(this);

    timeLayout = (LinearLayout) view.findViewById(R.id.share_ll_time);

    contactEditLayout = (LinearLayout) view.findViewById(R.id.share_ll_edit_contact);
    view.findViewById(R.id.share_btn_plus).setOnClickListener(this);
    view.findViewById(R.id.share_btn_reduce).setOnClickListener(this);
    contactCountText = (TextView) view.findViewById(R.id.share_tv_contact_count);
    contactsLayout = (LinearLayout) view.findViewById(R.id.share_ll_contacts);

    startTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_start_time);
    startTimeItem.setOnClickListener(this);
    endTimeItem = (CommonListItemView) view.findViewById(R.id.share_rl_end_time);
    endTimeItem.setOnClickListener(this);

    view.findViewById(R.id.share_btn_submit).setOnClickListener(this);

    // The default window starts now and ends one day later, matching the one-day gap the start
    // picker restores.
    Calendar c = Calendar.getInstance();
    startDate = c.getTime();
    startTimeItem.setRightText(TimeUtils.formatDateTime(c.getTimeInMillis()));

    c.add(Calendar.DAY_OF_MONTH, 1);
    endDate = c.getTime();
    endTimeItem.setRightText(TimeUtils.formatDateTime(c.getTimeInMillis()));

    // For keys of type 10 the radio group is hidden, so isTimeAuthorization stays at its default
    // of true.
    if (keyBean.type == 10) {
      rgAuthentication.setVisibility(View.GONE);
    }

    // Must run after the views and lockInfo are set, since it writes to specificationText and
    // reads lockInfo.
    updateSpecification();
    addInitialContactRow();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.share_rl_cate: {
        showCategoryDialog();
        break;
      }
      case R.id.share_rl_start_time:
        showStartTimePicker();
        break;
      case R.id.share_rl_end_time:
        showEndTimePicker();
        break;
      case R.id.share_btn_reduce:
        removeContactRow();
        break;
      case R.id.share_btn_plus:
        // Post-increment passes the old count as the new row's index, so with two rows the new one
        // gets index 2 and the count becomes 3.
        addContactRow(contactCount++);
        break;
      // The row index stored as the view's tag tells onActivityResult which row to fill; 100 is
      // the request code checked there.
      case R.id.share_iv_add_contact: {
        contactIndex = (int) view.getTag();
        PhoneBookFragment.start(this, 100);
        break;
      }
      case R.id.share_btn_submit: {
        if (keyBean.type == 10) {
          Analytics.onEvent(getActivity(), "Click_Share_The_Key", "分享钥匙（地锁）");
        } else {
          Analytics.onEvent(getActivity(), "Click_Share_The_Key", "分享钥匙（家庭门锁）");
        }
        // Four paths: temporary or permanent, each as a server-shared key or as an on-screen
        // password.
        if (isTemporary) {
          if (isTimeAuthorization) {
            shareTemporaryKey();
          } else {
            // Filled by generateVerifyCode; only its first element is shown.
            String[] password = new String[2];

            // In standard mode the stored admin password is shown instead of a generated code; if
            // it is empty, an error toast appears and the screen stays open.
            if (lockInfo.isStandardMode()) {
              String adminPwd = LockManager.getInstance(getActivity()).getAdminPassword(lockInfo.getLockId());
              if (TextUtils.isEmpty(adminPwd)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.make_temp_password_error), Toast.LENGTH_LONG).show();
              } else {
                KeySharePasswordSuccessFragment.start(getContext(), adminPwd);
                getActivity().finish();
              }
              // Leaves the switch so the generated-code path below is skipped.
              break;
            }

            // A result of 0 means password[0] holds the code; -1 to -4 map to specific messages,
            // and any other value falls back to the parameter error.
            int result = Utils.generateVerifyCode(getActivity(), keyBean.mac, password);

            if (result == 0) {
              KeySharePasswordSuccessFragment.start(getContext(), password[0]);
              getActivity().finish();
            } else {
              if (result == -1) {
                ToastUtils.show(getString(R.string.parameter_error), getContext());
              } else if (result == -2) {
                ToastUtils.show(getString(R.string.lock_does_not_exist), getContext());
              } else if (result == -3) {
                ToastUtils.show(getString(R.string.password_must_be_modified_to_authorize), getContext());
              } else if (result == -4) {
                ToastUtils.show(getString(R.string.please_open_the_door_and_try_again), getContext());
              } else {
                ToastUtils.show(getString(R.string.parameter_error), getContext());
              }
            }
          }
        } else {
          if (isTimeAuthorization) {
            shareForeverKey();
          } else {
            String forevervPassword;

            // Same standard-mode handling as the temporary branch: show the admin password, or
            // toast and stay if it is empty.
            if (lockInfo.isStandardMode()) {
              String adminPwd = LockManager.getInstance(getActivity()).getAdminPassword(lockInfo.getLockId());
              if (TextUtils.isEmpty(adminPwd)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.make_temp_password_error), Toast.LENGTH_LONG).show();
              } else {
                KeySharePasswordSuccessFragment.start(getContext(), adminPwd);
                getActivity().finish();
              }
              break;
            }

            // Outside standard mode the permanent password is a short code computed from the lock
            // mac, and no error result is checked.
            forevervPassword = Utils.computeShortCode(getContext(), keyBean.mac);
            KeySharePasswordSuccessFragment.start(getContext(), forevervPassword);
            getActivity().finish();
          }
        }
        break;
      }
    }
  }

  private void addInitialContactRow() {
    addContactRow(0);
  }

  /**
   * Inflates one phone-and-name row, appends it to the layout and to both input lists, then shows
   * the current contactCount.
   */
  private void addContactRow(int index) {
    View row = LayoutInflater.from(getContext())
        .inflate(R.layout.layout_et_contact, contactsLayout, false);
    contactsLayout.addView(row);

    ClearableEditText etPhone = (ClearableEditText) row.findViewById(R.id.share_et_contact);
    phoneInputs.add(etPhone);

    ClearableEditText etName = (ClearableEditText) row.findViewById(R.id.share_et_contact_name);
    nameInputs.add(etName);

    ImageView contactView = (ImageView) row.findViewById(R.id.share_iv_add_contact);
    contactView.setOnClickListener(this);
    // The tag is the row's position; it stays valid because rows are only removed from the end.
    contactView.setTag(index);

    contactCountText.setText("" + contactCount);
  }

  /**
   * Keeps at least one row. Pre-decrementing gives the last row's index, so with three rows index
   * 2 is removed and the count drops to 2.
   */
  private void removeContactRow() {
    if (contactCount > 1) {
      contactsLayout.removeViewAt(--contactCount);
      phoneInputs.remove(contactCount);
      nameInputs.remove(contactCount);
      contactCountText.setText("" + contactCount);
    }
  }

  /**
   * Checks rows in order and stops at the first bad one, highlighting it. Each phone must be
   * non-empty, must differ from the logged-in user's phone and must be unique, and each name must
   * be non-empty; contactsMap is only complete when this returns true.
   */
  private boolean validateContacts() {
    String myPhone = UserSession.getCurrentPhone(getContext());

    // Cleared first so entries from an earlier failed attempt are not sent.
    contactsMap.clear();

    for (int i = 0, size = phoneInputs.size(); i < size; i++) {
      ClearableEditText phoneInput = phoneInputs.get(i);
      ClearableEditText nameInput = nameInputs.get(i);

      String phone = phoneInput.getText().toString().trim();
      String name = nameInput.getText().toString().trim();
      if (TextUtils.isEmpty(phone)) {
        ToastUtils.show(getString(R.string.house_share_error_hint_contact), getContext());
        phoneInput.selectAll();
        contactsLayout.postInvalidate();
        return false;
      }

      if (TextUtils.isEmpty(name)) {
        ToastUtils.show(getString(R.string.house_share_error_hint_contact), getContext());
        nameInput.selectAll();
        contactsLayout.postInvalidate();
        return false;
      }

      // Compared after trim, so " 123 " and "123" count as the same number.
      if (phone.equals(myPhone)) {
        ToastUtils.show(getString(R.string.house_share_error_hint_myself), getContext());
        phoneInput.selectAll();
        contactsLayout.postInvalidate();
        return false;
      }

      if (contactsMap.containsKey(phone)) {
        ToastUtils.show(getString(R.string.user_repeat), getContext());
        return false;
      }
      contactsMap.put(phone, name);
    }

    return true;
  }

  /**
   * Requires login, then valid contacts, then sends the attendee JSON, country code, key id,
   * encrypted payload, name and type to the server; onShareSuccess runs when it succeeds.
   */
  private void shareForeverKey() {
    if (!UserSession.isLoggedIn(getContext())) {
      LoginFragment.startLogin(getActivity());
      return;
    }

    if (!validateContacts()) return;

    // The map becomes a JSON object keyed by phone number.
    String attendees = GsonHolder.getInstance().toJson(contactsMap);
    String userId = UserSession.getAccountId(getContext());

    String payload = Utils.buildEncryptedPayload(getActivity(), keyBean.mac);
    rx.Observable observable = ServiceManager
        .getInstance()
        .getDeviceService()
        .sharePermanentKey(userId,
            attendees,
            AppPreferences.getCountry(getContext()).countryCode,
            keyBean.id,
            payload,
            keyBean.name,
            keyBean.type + "");

    showWaiting();
    subscribe(observable, this::onShareSuccess);
  }

  private void shareTemporaryKey() {
    if (!UserSession.isLoggedIn(getContext())) {
      LoginFragment.startLogin(getActivity());
      return;
    }

    if (!validateContacts()) return;

    // Despite the names these hold seconds: a start of 1,500,000 ms becomes 1500.
    long startMilli = startDate.getTime() / 1000;
    long endMilli = endDate.getTime() / 1000;

    String attendees = GsonHolder.getInstance().toJson(contactsMap);

    String userId = UserSession.getAccountId(getContext());
    String mobile = UserSession.getCurrentPhone(getContext());

    // The check runs after login and contact validation, and it compares whole seconds, so an end
    // within the same second as the start is rejected.
    if (endMilli <= startMilli) {
      ToastUtils.show(getString(R.string.share_error_end_time), getContext());
    } else {
      // call server to share temporary key
      String token = Utils.buildEncryptedPayload(getActivity(), keyBean.mac);
      rx.Observable observable = ServiceManager
          .getInstance()
          .getDeviceService()
          .shareTimeLimitedKey(keyBean.id,
              userId,
              mobile,
              attendees,
              keyBean.name,
              AppPreferences.getCountry(getContext()).countryCode,
              startMilli,
              endMilli,
              token,
              keyBean.type + "");

      showWaiting();
      subscribe(observable, this::onShareSuccess);
    }
  }

  /**
   * Hides the waiting indicator shown before the request, opens the success screen for this key
   * and closes the share screen.
   */
  final void onShareSuccess(String response) {
    hideLoading();
    KeyShareSuccessFragment.startForKey(getContext(), keyBean);
    getActivity().finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 100 matches the request code used when opening the phone book; a cancelled pick changes
    // nothing.
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      ContactBean contactBean = data.getParcelableExtra("extra.contact");

      // Writes into the row recorded in contactIndex when the picker was opened.
      phoneInputs.get(contactIndex).setText(contactBean.phone);
      nameInputs.get(contactIndex).setText(contactBean.name);
      contactsLayout.postInvalidate();
    }
  }

  /**
   * The picker cannot go earlier than the current time. If the new start passes the end, the end
   * is moved to one day after the start, so a start of 10:00 with an end of 09:00 gives an end of
   * 10:00 the next day.
   */
  private void showStartTimePicker() {
    new PickerItem.Builder(getActivity())
        .setOnSelectListener(new OnPickerSelectListener() {
          @Override
          public void onPickerSelected(PickerItem item, long milli) {
            startDate = new Date(milli);
            startTimeItem.setRightText(TimeUtils.formatDateTime(startDate.getTime()));

            if (endDate.getTime() < startDate.getTime()) {
              endDate = new Date(startDate.getTime() + 86400000L);
              endTimeItem.setRightText(TimeUtils.formatDateTime(endDate.getTime()));
            }
          }
        })
        .setCyclic(false)
        .setMinMillis(System.currentTimeMillis())
        .setCurrentMillis(startDate == null ? System.currentTimeMillis() : startDate.getTime())
        .setType(Type.ALL)
        .build()
        .show();
  }

  private void showEndTimePicker() {
    // The earliest choice is one minute after the start, and the default is the current end, or
    // one day after the start if no end is set.
    new PickerItem.Builder(getActivity())
        .setOnSelectListener(new OnPickerSelectListener() {
          @Override
          public void onPickerSelected(PickerItem item, long milli) {
            endDate = new Date(milli);
            endTimeItem.setRightText(TimeUtils.formatDateTime(endDate.getTime()));
          }
        })
        .setCyclic(false)
        .setMinMillis(startDate == null ? System.currentTimeMillis() : startDate.getTime() + 60000L)
        .setCurrentMillis(endDate == null ? startDate.getTime() + 86400000L : endDate.getTime())
        .setType(Type.ALL)
        .build()
        .show();
  }

  /**
   * Item 0 is temporary and item 1 is permanent; onCategorySelected relies on this order.
   */
  private void showCategoryDialog() {
    List<String> items = new ArrayList<>();
    items.add(getString(R.string.key_share_value_cate_temp));
    items.add(getString(R.string.key_share_value_cate_forever));

    new ListDialog(getContext(), null, items, this::onCategorySelected).show();
  }

  /**
   * Any position other than 0 or 1 leaves the category unchanged, but the form is still redrawn.
   */
  final void onCategorySelected(DialogInterface dialog, int which) {
    if (which == 0) {
      isTemporary = true;
    } else if (which == 1){
      isTemporary = false;
    }
    updateSpecification();
  }

  /**
   * Picks the description and shows or hides the time and contact sections for the four category
   * and method combinations; the time section only shows for a temporary key shared with contacts.
   */
  private void updateSpecification() {
    if (isTemporary) {
      categoryItem.setRightText(getString(R.string.key_share_value_cate_temp));
      if (isTimeAuthorization) {
        specificationText.setText(R.string.key_share_specification_temp_time);
        timeLayout.setVisibility(View.VISIBLE);
        contactEditLayout.setVisibility(View.VISIBLE);
      } else {
        // Outside standard mode the temporary-password text shows 10 minus the passwords used
        // since the base counter, so a counter of 7 with a base of 4 shows 7.
        if (lockInfo.isStandardMode()) {
          specificationText.setText(getResources().getString(R.string.key_share_specification_temp_password_shimao));
        } else {
          // number of one-time passwords still available
          specificationText.setText(String.format(getString(R.string.key_share_specification_temp_password), "" + (10 - (lockInfo.getPasswordCounter() - lockInfo.getBasePasswordCounter()))));
        }
        timeLayout.setVisibility(View.GONE);
        contactEditLayout.setVisibility(View.GONE);
      }
    } else {
      // A permanent key has no time window, so the time section is hidden whichever method is
      // chosen.
      categoryItem.setRightText(getString(R.string.key_share_value_cate_forever));
      timeLayout.setVisibility(View.GONE);
      if (isTimeAuthorization) {
        specificationText.setText(R.string.key_share_specification_forever_time);
        contactEditLayout.setVisibility(View.VISIBLE);
      } else {
        if (lockInfo.isStandardMode()) {
          specificationText.setText(getResources().getString(R.string.key_share_specification_temp_password_shimao));
        } else {
          specificationText.setText(R.string.key_share_specification_forever_password);
        }
        contactEditLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Choosing the password option only works when the key supports one-time passwords; otherwise
   * the time option is checked again and a toast explains why.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.share_rb_password) {
      if (!keyBean.isOncePassword()) {
        timeRadio.setChecked(true);
        Toast.makeText(getContext(), getString(R.string.one_time_pwd_not_supported), Toast.LENGTH_SHORT).show();;
        return;
      }
      // Only reached when the key supports one-time passwords, so password mode is never set for a
      // key without them.
      isTimeAuthorization = false;
    } else {
      isTimeAuthorization = true;
    }

    Log.i("KeyShareFragment", "timeAuthorization=" + isTimeAuthorization);
    updateSpecification();
  }
}
