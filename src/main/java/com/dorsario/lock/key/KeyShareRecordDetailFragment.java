/*
 * Shows one key-share record in a detail screen and lets the sharer take it back. Each of the
 * three static starters puts a visitor, family or authorization record into the arguments under
 * "LockCode". It then launches the screen for a result, titled with the recipient's name when
 * there is one. onViewCreated finds the row views, then picks a bind method by the record's
 * runtime type and, for LockAuth, by authType 0 or 3. The take button, when shown, leads to
 * submitTake, which sends the matching revoke request; onTakeSuccess, when called, sets RESULT_OK
 * and closes the screen.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.key.bean.KeyInvitedEmployFamilyBean;
import com.dorsario.lock.key.bean.KeyInvitedVisitorBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.login.bean.LockAuth;
import com.dorsario.lock.network.service.ServiceManager;

import rx.Observable;

/**
 * Fragment: 分享钥匙的详细记录
 */
public class KeyShareRecordDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the parcelable read from the arguments in onViewCreated; submitTake checks its runtime
     * type again, so it must stay a KeyInvitedVisitorBean, a KeyInvitedEmployFamilyBean or a
     * LockAuth.
     */
    private Object shareRecord = null;      //分享记录

    /**
     * Row views found by bindViews; every bind method writes all seven, so bindViews must run
     * before any of them.
     */
    private CommonListItemView dateTimeView = null;     //分享时间
    private CommonListItemView userToPhoneView = null;  //分享手机号
    private CommonListItemView keyNameView = null;      //钥匙名称
    private CommonListItemView keyTypeView = null;      //钥匙类型
    private CommonListItemView shareTypeView = null;    //分享类型
    private CommonListItemView authorTimeView = null;   //授权时间
    private CommonListItemView userToNameView = null;   //分享姓名

    /**
     * Launches the detail screen for a family share; a null bean launches nothing. The host gets
     * the result under requestCode, and it is RESULT_OK only after onTakeSuccess.
     */
    public static void startFromFamily(BaseFragment host, int requestCode,
                                   KeyInvitedEmployFamilyBean emp) {
        if (emp != null) {

            Bundle args = new Bundle();
            args.putParcelable("LockCode", emp);
            // An empty or null targetUserName falls back to the generic share-details title.
            Intent intent = TitleBarFragmentActivity.createIntent(host.getContext(),
                    TextUtils.isEmpty(emp.targetUserName)?
                            host.getString(R.string.share_details)
                            : emp.targetUserName,
                    args,KeyShareRecordDetailFragment.class);

            host.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Same as startFromFamily for a visitor share, but it accepts any Fragment host and titles the
     * screen with userTo when that is not empty.
     */
    public static void startFromVisitor(Fragment host, int requestCode,
                                 KeyInvitedVisitorBean emp) {
        if (emp != null) {

            Bundle args = new Bundle();
            args.putParcelable("LockCode", emp);
            Intent intent = TitleBarFragmentActivity.createIntent(host.getContext(),
                    TextUtils.isEmpty(emp.userTo)?
                            host.getString(R.string.share_details)
                            : emp.userTo,
                    args,KeyShareRecordDetailFragment.class);

            host.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same pattern for a LockAuth; the title falls back when userToName is empty.
     */
    public static void startFromAuth(BaseFragment host, int requestCode,
                                     LockAuth auth) {
        if (auth != null) {

            Bundle args = new Bundle();
            args.putParcelable("LockCode", auth);
            Intent intent = TitleBarFragmentActivity.createIntent(host.getContext(),
                    TextUtils.isEmpty(auth.userToName)?
                            host.getString(R.string.share_details)
                            :auth.userToName,
                    args,KeyShareRecordDetailFragment.class);

            host.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_record_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //绑定视图
        bindViews(view);
        // All three starters store the record under "LockCode", so this one lookup serves every
        // record type.
        shareRecord = getArguments().getParcelable("LockCode");
        if (shareRecord instanceof KeyInvitedVisitorBean) {//展示访客分享详情
            bindVisitor(view, (KeyInvitedVisitorBean) shareRecord);
        } else if (shareRecord instanceof KeyInvitedEmployFamilyBean) {
            bindFamily(view, (KeyInvitedEmployFamilyBean)shareRecord);
        } else {
            // Anything that is neither bean is cast to LockAuth; an authType other than 0 or 3
            // binds none of the rows and leaves the layout's own values in place.
            LockAuth record = (LockAuth)shareRecord;
            if(record.authType == 0) {
                bindAuth(view, (LockAuth) shareRecord);
            }
            else if (record.authType == 3) {
                bindForeverAuth(view, (LockAuth) shareRecord);
            }

        }

    }

    private void bindViews(View view) {
        dateTimeView = (CommonListItemView) view.findViewById(R.id.key_share_record_datetime);
        userToPhoneView = (CommonListItemView) view.findViewById(R.id.key_share_record_usertophone);
        keyNameView = (CommonListItemView) view.findViewById(R.id.key_share_record_keyname);
        keyTypeView = (CommonListItemView) view.findViewById(R.id.key_share_record_key_type);
        shareTypeView = (CommonListItemView) view.findViewById(R.id.key_share_record_sharetype);
        authorTimeView = (CommonListItemView) view.findViewById(R.id.key_share_record_authortime);
        userToNameView = (CommonListItemView) view.findViewById(R.id.key_share_record_usertoname);
    }

    /**
     * Binds a temporary authorization (authType 0): both the share-time row and the start of the
     * range come from startTime, and every time is in seconds and turned into milliseconds.
     */
    private void bindAuth(View view, LockAuth auth) {
        // The 1000L makes the product a long, so a seconds value such as 1700000000 becomes
        // 1700000000000 ms without int overflow.
        dateTimeView.setRightText(TimeUtils.formatDateTime(auth.startTime * 1000L));
        userToPhoneView.setRightText(auth.userTo);
        keyNameView.setRightText(auth.alias);
        keyTypeView.setRightText(getString(R.string.receive_value_key_type));
        shareTypeView.setRightText(getString(R.string.key_share_value_cate_temp));
        authorTimeView.setRightText(TimeUtils.formatDateTime(auth.startTime * 1000L)
                + "—"
                + TimeUtils.formatDateTime(auth.endTime * 1000L));
        userToNameView.setRightText(auth.userToName);

        //根据分享状态显示操作按钮
        if(auth.state != 0){
            view.findViewById(R.id.key_share_record_take).setVisibility(View.GONE);
        }else{
            // Only state 0 shows the take button; its listener is set here so onClick can reach
            // submitTake.
            view.findViewById(R.id.key_share_record_take).setVisibility(View.VISIBLE);
            view.findViewById(R.id.key_share_record_take).setOnClickListener(this);
        }
    }

    /**
     * Binds a visitor share: the share time is createTime, the key name comes from memo, and the
     * range runs from startTime to endTime.
     */
    private void bindVisitor(View view, KeyInvitedVisitorBean bean) {
        dateTimeView.setRightText(TimeUtils.formatDateTime(bean.createTime * 1000L));
        userToPhoneView.setRightText(bean.userTo);
        keyNameView.setRightText(bean.memo);
        //钥匙类型  院门
        keyTypeView.setRightText(getString(R.string.share_detail_value_village_key));
        shareTypeView.setRightText(getString(R.string.key_share_value_cate_temp));
        authorTimeView.setRightText(TimeUtils.formatDateTime(bean.startTime * 1000L)
                        + "—"
                        + TimeUtils.formatDateTime(bean.endTime * 1000L));
        userToNameView.setRightText(bean.userToName);

        //根据分享状态显示操作按钮
        if(bean.state != 0){
            view.findViewById(R.id.key_share_record_take).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.key_share_record_take).setVisibility(View.VISIBLE);
            view.findViewById(R.id.key_share_record_take).setOnClickListener(this);
        }
    }
    //显示院门权限
    private void bindFamily(View view, KeyInvitedEmployFamilyBean bean) {
        // A family share is permanent, so the range row shows the forever label instead of times,
        // and the key-name row shows the house name.
        dateTimeView.setRightText(TimeUtils.formatDateTime(bean.createTime * 1000L));
        userToPhoneView.setRightText(bean.targetMobileNo);
        keyNameView.setRightText(bean.houseName);
        //钥匙类型  院门
        keyTypeView.setRightText(getString(R.string.share_detail_value_village_key));
        shareTypeView.setRightText(getString(R.string.key_share_value_cate_forever));
        authorTimeView.setRightText(getString(R.string.share_record_tab_forever));
        userToNameView.setRightText(bean.targetUserName);

        // As with the other records, only state 0 offers the take button.
        if(bean.state != 0){
            view.findViewById(R.id.key_share_record_take).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.key_share_record_take).setVisibility(View.VISIBLE);
            view.findViewById(R.id.key_share_record_take).setOnClickListener(this);
        }
    }

    /**
     * Binds a permanent authorization (authType 3); the share time comes from createTime, not
     * startTime.
     */
    private void bindForeverAuth(View view, LockAuth auth) {
        dateTimeView.setRightText(TimeUtils.formatDateTime(auth.createTime * 1000L));
        userToPhoneView.setRightText(auth.userTo);
        keyNameView.setRightText(auth.alias);
        keyTypeView.setRightText(getString(R.string.receive_value_key_type));
        shareTypeView.setRightText(getString(R.string.key_share_value_cate_forever));
        authorTimeView.setRightText(getString(R.string.share_record_tab_forever));
        userToNameView.setRightText(auth.userToName);

        // The take button is hidden here whatever the record's state.
        view.findViewById(R.id.key_share_record_take).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Only the take button registers this listener, and a bind method does so only when state
        // is 0.
        int viewId = v.getId();
        if(viewId == R.id.key_share_record_take){
            submitTake();
        }
    }

    /**
     * 提交对当前分享记录的操作
     */
    private void submitTake() {
        // Each record type goes to its own revoke call with its own callback class, and the
        // waiting indicator goes up before subscribing in every branch.
        if(shareRecord instanceof KeyInvitedVisitorBean){
            showWaiting();
            // The visitor revoke sends the record id together with the signed-in account id.
            Observable observable = ServiceManager.getInstance()
                    .getDeviceService()
                    .revokeVisitorShare(((KeyInvitedVisitorBean)shareRecord).id, UserSession.getAccountId(getContext()));
            subscribe(observable, KeyShareRecordDetailBeanCallback.create(this));
        }
        else if(shareRecord instanceof KeyInvitedEmployFamilyBean){
            Observable observable = ServiceManager.getInstance()
                    .getDeviceService()
                    .revokeFamilyShare(((KeyInvitedEmployFamilyBean) shareRecord).id);

            showWaiting();
            subscribe(observable, KeyShareRecordDetailStringCallback.create(this));
        }else{
            LockAuth auth = (LockAuth) shareRecord;
            // authType 0 and 3 match the two LockAuth layouts chosen in onViewCreated; any other
            // authType sends no request.
            if(auth.authType == 0) {
                Observable observable = ServiceManager.getInstance()
                        .getDeviceService()
                        .revokeTempAuth(auth.id, UserSession.getAccountId(getContext()));

                showWaiting();
                subscribe(observable, KeyShareRecordDetailTextCallback.create(this));
            } else if(auth.authType == 3) {
                // The argument order differs from revokeTempAuth: the account id comes first, then
                // the auth id.
                Observable observable = ServiceManager.getInstance()
                        .getDeviceService()
                        .revokeForeverAuth(UserSession.getAccountId(getContext()), auth.id);
                showWaiting();
                subscribe(observable, KeyShareRecordDetailObjectCallback.create(this));

            }

        }
    }

    /**
     * Hides the waiting indicator, reports RESULT_OK to the screen that started this one, and
     * closes the activity.
     */
    final void onTakeSuccess(Object result) {
        hideLoading();
        //回到列表
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
