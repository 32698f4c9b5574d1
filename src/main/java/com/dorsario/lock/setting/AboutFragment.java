/*
 * Shows an about screen with the app version and three list items: one places a phone call, one
 * opens a web page and one opens an email composer. `launch` starts it inside a title-bar host
 * activity. The call path depends on the CALL_PHONE permission. `onClick` calls straight away when
 * the permission is held, and otherwise requests it. The EasyPermissions callbacks then either
 * place the call or show a settings dialog.
 */
package com.dorsario.lock.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.PermissionHelper;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.lite.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AboutFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Row views found in `initViews`; all three use this fragment as their click listener and are
     * told apart by view id in `onClick`.
     */
    private CommonListItemView telephoneItem;
    private CommonListItemView pcItem;
    private CommonListItemView contactItem;

    /**
     * Wraps this fragment class in a `TitleBarFragmentActivity` intent titled with the about
     * string, passing null as the third argument, and starts it from the given context.
     */
    public static void launch(Context context){
        Intent intent = TitleBarFragmentActivity.createIntent(
                context,
                context.getString(R.string.my_setting_about),
                null,
                AboutFragment.class
        );
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Passing `container` with `attachToRoot` false applies the container's layout params
        // while leaving the attaching to the fragment manager.
        View contentView = inflater.inflate(R.layout.fragment_about, container, false);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        TextView aboutText = (TextView) view.findViewById(R.id.tv_version_name);
        // The two leading spaces separate the version from whatever label text the layout already
        // holds, since `append` keeps that text rather than replacing it.
        String version = "  ".concat(DeviceInfo.getVersionName(getActivity()));
        aboutText.append(version);

        // The layout must declare these ids as `CommonListItemView`, or the casts throw
        // `ClassCastException`.
        telephoneItem = (CommonListItemView) view.findViewById(R.id.rl_setting_about_telephone);
        pcItem = (CommonListItemView) view.findViewById(R.id.rl_setting_about_pc);
        contactItem = (CommonListItemView) view.findViewById(R.id.rl_setting_about_contact);

        telephoneItem.setOnClickListener(this);
        pcItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_setting_about_telephone:
                // `ACTION_CALL` dials without user confirmation and needs CALL_PHONE granted at
                // runtime, so it is only fired when the permission is already held.
                if(EasyPermissions.hasPermissions(getActivity(),
                    android.Manifest.permission.CALL_PHONE)){
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + getString(R.string.setting_about_telephone_details));
                    intent.setData(data);
                    startActivity(intent);
                }else {
                    // The result comes back through `onPermissionsGranted` or
                    // `onPermissionsDenied`, and neither one checks request code 104.
                    PermissionHelper.requestPermission(this,
                        104,
                        android.Manifest.permission.CALL_PHONE);
                }
                break;
            case R.id.rl_setting_about_pc:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://www.vendor.example");
                intent.setData(data);
                getContext().startActivity(intent);
                break;
            case R.id.rl_setting_about_contact:
                // `ACTION_SENDTO` with a `mailto:` URI limits the handlers to email apps; the
                // subject and body come from string resources.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.this_title));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_content));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the same call intent as `onClick`, because the original click is not replayed after
     * the grant; `requestCode` and `perms` are not checked.
     */
    @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intent call = new Intent();
        call.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + getString(R.string.setting_about_telephone_details));
        call.setData(data);
        startActivity(call);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The message asks the user to enable the phone-call permission, warning that the related
        // feature cannot be used otherwise.
        CustomDialog.showSettingsDialogOptionalFinish(getActivity(),
                false,
                "请开启拨打电话相关的权限，否则无法使用相关功能");
    }

}
