/*
 * Manages the gesture password settings. One switch turns the gesture password on or off, a second
 * switch turns display of the drawn path on or off, and a row opens the modify screen. bindViews
 * seeds both switches from AppPreferences before attaching listeners. Turning the gesture switch
 * on starts SettingGesturePasswordFragment for a result with request code 100. A cancelled result,
 * a cancelled dialog or a negative answer flips the switch back through resetSwitch. resetSwitch
 * is the only place the switch changes without going through onCheckedChanged.
 */
package com.dorsario.lock.setting.securitysetting.gesture.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;

public class GrestureFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static void launch(Context context) {

        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_gesture_password)
                , null, GrestureFragment.class);
        context.startActivity(pays);
    }

    private CommonListItemView gestureItem;
    private CommonListItemView routeItem;
    private RelativeLayout modifyItem;

    /**
     * A fresh dialog is built each time the gesture switch is turned on while a number password is
     * stored.
     */
    private CustomDialog confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gresture, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public void bindViews(View view){

        gestureItem = (CommonListItemView) view.findViewById(R.id.rl_setting_gesture);
        routeItem = (CommonListItemView) view.findViewById(R.id.rl_display_route);
        modifyItem = (RelativeLayout) view.findViewById(R.id.rl_modify_gesture);
        modifyItem.setOnClickListener(this);

        //设置界面的初始状态
        gestureItem.getSwitch().setCheckedImmediately(!TextUtils.isEmpty(AppPreferences.getGesturePassword(getActivity())));
        routeItem.getSwitch().setCheckedImmediately(!TextUtils.isEmpty(AppPreferences.getGestureDrawLine(getActivity())));

        // Listeners are attached only after the seeding calls. If they were attached first,
        // restoring the saved state would fire onCheckedChanged and start setup or clear
        // preferences.
        gestureItem.setOnCheckedChangeListener(this);
        routeItem.setOnCheckedChangeListener(this);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cancelled results matter. On RESULT_OK the setup screen has already stored a
        // password, so a switch showing on stays correct. Codes 100 and 101 both revert the
        // switch, but this class launches only with 100.
        if (Activity.RESULT_CANCELED == resultCode) {
            switch (requestCode) {
                case 100:
                    resetSwitch();
                    break;
                case 101:
                    resetSwitch();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_modify_gesture:
                // Modifying needs an existing gesture password. If the stored value is null or
                // empty, a toast appears instead of the modify screen.
                if(!TextUtils.isEmpty(AppPreferences.getGesturePassword(getActivity()))) {
                    ModifyGesturePasswordFragment.launch(getActivity());
                }else{
                    ToastUtils.showToast(getString(R.string.security_number_gesture_before), getActivity());
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so they are told apart by comparing identity with
        // each row's switch. The two ifs are checked independently.
        if(buttonView == gestureItem.getSwitch()) {
            if (isChecked) {
                // A stored number password calls for confirmation first, because saving a gesture
                // password in SettingGesturePasswordFragment clears the number password.
                if(!TextUtils.isEmpty(AppPreferences.getNumberPassword(getActivity()))){
                    // 之前已经设置了数字密码,弹出提示框，用户确认是否设置手势密码
                    confirmDialog = new CustomDialog(getActivity());
                    confirmDialog.setTitle(getString(R.string.security_number_setting));

                    confirmDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The setup screen is started for a result, and then the host activity
                            // that holds this fragment is finished.
                            SettingGesturePasswordFragment.launchForResult(GrestureFragment.this, 100);
                            getActivity().finish();
                        }
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining flips the switch back, so it does not show on while no
                            // gesture password exists.
                            resetSwitch();
                        }
                    });
                    confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without a button, for example with back,
                            // reverts the switch the same way declining does.
                            resetSwitch();
                        }
                    });
                    confirmDialog.show();
                }else{
                    SettingGesturePasswordFragment.launchForResult(this, 100);
                }
            }else{
                // Turning the switch off clears the password and the draw-line preference
                // together, so a later re-enable starts with path display off. A toast then
                // confirms and the screen closes.
                AppPreferences.clearGesturePassword(getActivity());
                // 顺便把显示手势轨迹选项一起关闭
                AppPreferences.clearGestureDrawLine(getActivity());
                ToastUtils.showToast(getContext().getString(R.string.security_number_cancel_success), getActivity());
                getActivity().finish();
            }
        }
        if(buttonView == routeItem.getSwitch()){

            if (isChecked) {
                // The flag is stored as the string "true". bindViews treats any non-empty value as
                // on.
                AppPreferences.setGestureDrawLine(getActivity(), "true");
            }else{
                AppPreferences.clearGestureDrawLine(getActivity());
            }

        }
    }

    /**
     * The listener is detached, the switch is toggled, and then the listener is attached again.
     * Without this, the toggle would re-enter onCheckedChanged. Example: the user turns the switch
     * on, cancels the dialog, and the silent flip back to off would otherwise clear preferences
     * and finish the activity.
     */
    private void resetSwitch() {
        gestureItem.getSwitch().setOnCheckedChangeListener(null);
        gestureItem.getSwitch().toggleImmediately();
        gestureItem.getSwitch().setOnCheckedChangeListener(this);
    }


}
