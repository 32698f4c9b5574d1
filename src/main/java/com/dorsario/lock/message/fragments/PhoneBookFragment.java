/*
 * Lets the user pick a contact in the system contacts picker and hands back its name and cleaned
 * phone number as an activity result. Picking starts in onCreate when READ_CONTACTS is already
 * granted, and otherwise from onPermissionsGranted. onActivityResult reads the chosen contact,
 * sets RESULT_OK with a ContactBean under "extra.contact", and then closes the screen through
 * onBackPressed.
 */
package com.dorsario.lock.message.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.bean.ContactBean;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PhoneBookFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Set from the "extra.faceitem" argument when picking starts; stays -1 when there are no
     * arguments.
     */
    private int index = -1;

    /**
     * The caller's onActivityResult gets requestCode and, on success, the "extra.contact" extra.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getActivity(), fragment.getString(R.string.phone_book),
                null, PhoneBookFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 11 is the only one onActivityResult accepts.
                startActivityForResult(intent, 11);
                if(getArguments() != null) {
                    index = getArguments().getInt("extra.faceitem");
                }
            } catch (Exception e) {
                // Any exception while launching, such as no app handling ACTION_PICK, shows a
                // toast and leaves the screen.
                ToastUtils.show(getString(R.string.failed_to_obtain_contact), getContext());
                getActivity().onBackPressed();
            }
        } else {
            // Without the permission nothing is launched until one of the EasyPermissions
            // callbacks below runs.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 100, Manifest.permission.READ_CONTACTS).build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code closes the screen without setting a result.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // The contact is read 10 ms later on a Handler tied to the calling thread's looper.
            new Handler().postDelayed(() -> returnContact(data), 10L);
        } else {
            getActivity().onBackPressed();
        }
    }

    final void returnContact(Intent data) {
        ContactBean contactBean = null;
        Uri contactData = data.getData();
        Cursor cursor = getContext().getContentResolver()
                .query(contactData, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String displayName = getDisplayName(cursor);
            // Spaces, dashes and '+' followed by the stored country code are removed; with code
            // 86, "+86 138-0000" becomes "1380000".
            String phoneNumber = getPhoneNumber(cursor).replace(" ","").replace("-","")
                    .replace("+"+ AppPreferences.getCountry(getContext()).countryCode, "");
            contactBean = new ContactBean(displayName, phoneNumber);
            cursor.close();
        }
        // An empty or null cursor leaves the result unset, so no contact extra reaches the caller.
        if (contactBean != null) {
            Intent intent = new Intent();
            intent.putExtra("extra.contact", contactBean);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().onBackPressed();
    }

    private String getDisplayName(Cursor cursor) {
        cursor.moveToFirst();
        int nameFieldColumnIndex = cursor.getColumnIndex(
                ContactsContract.PhoneLookup.DISPLAY_NAME);
        return cursor.getString(nameFieldColumnIndex);
    }

    private String getPhoneNumber(Cursor cursor) {
        String phoneResult = "";
        // The Phone table is queried by this contact's _ID only when HAS_PHONE_NUMBER is positive;
        // the first row's NUMBER is used, and "" is returned otherwise.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone > 0) {
            int num_id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + num_id, null, null);
            if (phones != null && phones.moveToFirst()) {
                int phoneFieldColumnIndex = phones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneResult = phones.getString(phoneFieldColumnIndex);
                phones.close();
            }
        }
        return phoneResult;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Same launch as onCreate, run once READ_CONTACTS is granted.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 11);
            if(getArguments() != null) {
                index = getArguments().getInt("extra.faceitem");
            }
        } catch (Exception e) {
            ToastUtils.show(getString(R.string.failed_to_obtain_contact), getContext());
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Denial leaves the screen open and shows CustomDialog's settings dialog with a fixed
        // message.
        CustomDialog.showSettingsDialog(getActivity(), "请开启读取手机联系人的权限，否则无法使用相关功能");
    }

}
