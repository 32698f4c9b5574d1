/*
 * Drives the account tab: it shows the avatar, nickname and phone of the logged-in user, or a
 * login prompt when logged out, and routes taps on its list items to other screens. onViewCreated
 * looks up the views, then subscribes to login, logout, profile-update and unread-count events
 * through small Action1 wrappers that call back into this class. refreshLoginState picks between
 * the two display states; when logged in it starts an async job keyed by the account id, while
 * loadUser and showUser read and render a stored DBUser. Handlers that touch views rely on
 * onViewCreated having run first.
 */
package com.dorsario.lock.user.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.tab.TabFragment;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.bracelet.fragment.BraceletInfoFragment;
import com.dorsario.lock.prefs.MessageCountStore;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.event.UnreadCountEvent;
import com.dorsario.lock.message.fragments.SystemMessageFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.share.ShareActivity;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.model.OriginalShareModel;
import com.dorsario.lock.share.model.ShareModelFactory;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.user.UserUpdateEvent;
import com.dorsario.lock.user.smartdoor.MyGatewayListFragment;
import com.dorsario.lock.user.view.PullScrollView;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvent;
import com.dorsario.baselib.util.PhoneUtils;

public class MeFragment extends BaseFragment implements View.OnClickListener,TabFragment,PullScrollView.OnScrollListener {

    /**
     * Kept as a field so the anonymous close listener in showDialog can cancel the same dialog it
     * belongs to.
     */
    private CustomDialog dialog;

    private TextView phoneView;

    private TextView nickNameView;

    private ImageView avatarView;

    /**
     * Unread-message badge shown beside the title bar's message button.
     */
    private View tipsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppTitleBar titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        tipsView = view.findViewById(R.id.iv_tips);

        titleBar.setBackgroundColor(Color.TRANSPARENT);
        // The message button goes through MessageClickListener to onMessageClick.
        titleBar.setRightImageButton(R.drawable.system_message, MessageClickListener.create(this));
        titleBar.fitStatusBar();

        // Sets the host activity's result code to 12 as soon as the view is built, whatever the
        // user does next.
        getActivity().setResult(12);

        // tipsView is assigned above before this call, because initViews ends in
        // refreshLoginState, which shows or hides the badge.
        initViews(view);

        PullScrollView scrollView = (PullScrollView)view.findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(this);

        // Subscriptions are made only after initViews, so every handler they reach finds its views
        // already assigned.
        subscribeEvent(LoginSuccessEvent.class, LoginInfoAction.create(this));

        subscribeEvent(UserInfo.class, LogoutEventAction.create(this));

        subscribeEvent(UserUpdateEvent.class, UserChangeAction.create(this));

        subscribeEvent(UnreadCountEvent.class, MeDataCallback.create(this));
    }

    /**
     * Logged in: hides the badge, zeroes the stored system-message count and opens the message
     * list. Logged out: asks for login with request code 406, and onActivityResult opens the
     * message list once that login returns RESULT_OK.
     */
    final void onMessageClick(View v) {
        Analytics.trackEvent(getActivity(), AnalyticsEvent.CATEGORY_TITLE_BAR,
                AnalyticsEvent.EVENT_MESSAGE_CLICK);
        if (UserSession.isLoggedIn(getContext())) {
            hideTips();
            // Zeroing the stored count stops refreshTips from showing the badge again until a new
            // count is saved.
            MessageCountStore.setSysMsgCount(getActivity(), 0);
            SystemMessageFragment.start(getContext());
        } else {
            LoginFragment.startLoginForResult(this, 406);
        }

    }

    /**
     * The event's contents are ignored; the badge state comes only from the stored count.
     */
    void onUnreadEvent(BaseEvent event) {
        refreshTips();
    }

    private void refreshTips() {
        int count = MessageCountStore.getSysMsgCount(getActivity());
        // A stored count of 3 shows the badge; 0 or a negative count hides it.
        tipsView.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
    }

    void hideTips() {
        tipsView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills the header from the login event's bean. An empty nickname shows the default name, yet
     * the preference still stores the raw, possibly empty, value.
     */
    final void showUserInfo(LoginSuccessEvent event){
        Glide.with(this).load(event.bean.photoUrl)
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.default_avatar_l).into(avatarView);
        nickNameView.setText(TextUtils.isEmpty(event.bean.nickName) ? getString(R.string.init_name) : event.bean.nickName);

        AppPreferences.setUserNickname(getContext(), event.bean.nickName);

        phoneView.setVisibility(View.VISIBLE);

        String phone = event.bean.phoneNumber;
        phoneView.setText(PhoneUtils.formatPhone(phone));

        // When the session reports logged in, this also refreshes the badge and starts the async
        // database load.
        refreshLoginState();
    }

    /**
     * Binds the header and list-item views, routes their taps to onClick, and sets the first
     * display state.
     */
    private void initViews(View mainView) {
        phoneView = (TextView) mainView.findViewById(R.id.tv_my_number);

        CommonListItemView setting =
                (CommonListItemView) mainView.findViewById(R.id.rl_my_sys_setting);
        // SRC_IN keeps the icon's shape but paints it fully in 0xFF555555 grey; the share icon
        // gets the same tint below.
        setting.getLeftImageView().getDrawable().setColorFilter(0XFF555555 , PorterDuff.Mode.SRC_IN);
        View login = mainView.findViewById(R.id.ll_my_login_layout);
        View userName = mainView.findViewById(R.id.rl_user_name);
        View keyAdmin = mainView.findViewById(R.id.rl_key_administration);
        View upgrade = mainView.findViewById(R.id.rl_my_upgrade);
        CommonListItemView share = (CommonListItemView) mainView.findViewById(R.id.rl_my_share);
        share.getLeftImageView().getDrawable().setColorFilter(0XFF555555, PorterDuff.Mode.SRC_IN);
        View help = mainView.findViewById(R.id.ll_setting_help);

        avatarView = (ImageView) mainView.findViewById(R.id.iv_my_login_icon);
        nickNameView = (TextView) mainView.findViewById(R.id.tv_my_to_login);

        login.setBackgroundColor(Color.TRANSPARENT);

        // All items share one listener; onClick tells them apart by view id.
        setting.setOnClickListener(this);
        login.setOnClickListener(this);
        userName.setOnClickListener(this);
        keyAdmin.setOnClickListener(this);
        upgrade.setOnClickListener(this);
        share.setOnClickListener(this);
        help.setOnClickListener(this);

        mainView.findViewById(R.id.ll_smart_door).setOnClickListener(this);
        mainView.findViewById(R.id.rl_my_bracelet).setOnClickListener(this);

        refreshLoginState();

    }

    /**
     * Logged in: refresh the badge and load the stored user by account id off the main thread.
     * Logged out: hide the badge, show the default avatar and a login prompt, and make the phone
     * line invisible while keeping its space.
     */
    private void refreshLoginState() {
        if(UserSession.isLoggedIn(getContext())){
            refreshTips();
            runAsync(KeyedResultCallable.create(this, UserSession.getAccountId(getContext())),
                    DBUserCallback.create(this),
                    null
            );
        }else{
            hideTips();
            Glide.with(this).load(R.drawable.default_avatar_l)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                    .into(avatarView);
            nickNameView.setText(getString(R.string.my_login_register));

            phoneView.setVisibility(View.INVISIBLE);

            // Only the logged-out branch clears the new-visitor flag.
            AppPreferences.setNewVisitor(getActivity(), false);
        }
    }

    /**
     * A blocking DAO lookup by account id, so it belongs on a background thread rather than in a
     * view callback.
     */
    final DBUser loadUser(String accountId) {
        DBUser who = (DBUser) DaoManager.getInstance(getContext()).getUserDao().load(accountId);
        return who;
    }

    /**
     * Renders a stored user. A null or empty nickname falls back to the default name string; the
     * phone number is formatted before display.
     */
    final void showUser(DBUser result) {
        Glide.with(this).load(result.getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.default_avatar_l).into(avatarView);
        String nikeName = result.getNickName();
        if (!TextUtils.isEmpty(nikeName) && nikeName.length() != 0) {
            nickNameView.setText(result.getNickName());
        } else {
            nickNameView.setText(getString(R.string.init_name));
        }

        String phone = result.getPhone();
        phoneView.setText(PhoneUtils.formatPhone(phone));
    }

    @Override
    public void onClick(View v) {
        // Any tap while logged out asks for login first.
        if (!UserSession.isLoggedIn(getContext())) {
            // Request code 0 has no case in onActivityResult, so a successful login just returns
            // to this tab without opening the item that was tapped.
            LoginFragment.startLoginForResult(this, 0);
            return;
        }
        switch (v.getId()) {
            case R.id.rl_key_administration:
                KeyManageFragment.openKeyList(getContext());
                Analytics.trackEvent(TerminusApplication.getAppContext(), AnalyticsEvent.CATEGORY_ME,
                        AnalyticsEvent.EVENT_KEY_MANAGE);
                break;
            case R.id.ll_smart_door:
                MyGatewayListFragment.start(getContext());
                break;

            case R.id.ll_setting_help:
                // The help page address is built from the service's static base URL, so it follows
                // whatever host ServiceManager sets.
                WebViewFragment.open(ServiceManager.staticBaseUrl + "/projects/Help/indexNew.html",
                        getActivity());
                Analytics.trackEvent(TerminusApplication.getAppContext(), AnalyticsEvent.CATEGORY_ME,
                        AnalyticsEvent.EVENT_HELP);
                break;
            case R.id.rl_my_share:
                String title = getString(R.string.recommend_a_particularly_useful_APP);
                String text = getString(R.string.tsl_advantage);
                // The launcher icon is decoded to a bitmap to serve as the share thumbnail.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                OriginalShareModel bean = ShareModelFactory.create(ShareManager.Type.WEB_PAGE,
                        title, text, "http://webapp.lockvendor.example/go/download_app", icon, getContext());

                ShareActivity.start(getActivity(), bean);
                Analytics.trackEvent(TerminusApplication.getAppContext(), AnalyticsEvent.CATEGORY_ME,
                        AnalyticsEvent.EVENT_SHARE);
                break;
            case R.id.rl_my_sys_setting:
                SettingFragment.open(getContext());
                Analytics.trackEvent(getActivity(), AnalyticsEvent.CATEGORY_ME,
                        AnalyticsEvent.EVENT_SYSTEM_SETTING);
                // Opening settings also sets the updates preference to true.
                AppPreferences.setUpdates(getContext(), true);
                break;
            case R.id.rl_my_upgrade:
                showUpgradeDialog();
                break;
            case R.id.rl_my_bracelet:
                // The bracelet item shows a notice first; BraceletInfoFragment opens only when
                // that dialog is cancelled.
                showDialog();
                break;
        }
    }

    /**
     * Adds the upgrade layout to the activity's content as a full-screen overlay instead of a real
     * dialog. Tagging the root with upgrade_dialog_id lets onBackPressed find and remove it.
     */
    private void showUpgradeDialog() {
        View view = View.inflate(getActivity(), R.layout.activity_upgrade, null);
        view.setId(R.id.upgrade_dialog_id);
        view.findViewById(R.id.tv_upgradle).setOnClickListener(ViewClickListener.create(this, view));
        view.findViewById(R.id.btn_delete).setOnClickListener(ViewActionClickListener.create(this, view));
        getActivity().addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }


    /**
     * view is the overlay root and v is the tapped button; only the root is needed.
     */
    final void onUpgradeConfirm(View view, View v) {
        openStoreAndDismiss(view);
    }

    final void onUpgradeCancel(View view, View v) {
        removeFromParent(view);
    }

    /**
     * The overlay is removed before the external link starts, so it is gone when the user comes
     * back.
     */
    private void openStoreAndDismiss(View view) {
        removeFromParent(view);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dorsario.lock")));
    }

    /**
     * The view must still be attached: a detached view has a null parent, and the call then fails.
     */
    private void removeFromParent(View view) {
        ((ViewGroup)view.getParent()).removeView(view);
    }

    /**
     * Only a RESULT_OK return goes on to the requested screen. Code 406 comes from onMessageClick,
     * so a login started there lands on system messages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 406:
                    SystemMessageFragment.start(getContext());
                    break;
                case 402:
                    AmountFragment.open(getContext());
                    break;
                case 405:
                    FeedbackFragment.open(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The display is reset first, then the stored car and login-session data are cleared.
     */
    final void onLogout(UserInfo info) {
        refreshLoginState();
        AppPreferences.clearMyCar(getContext());
        AppPreferences.clearLoginSession(getContext());
    }

    /**
     * A profile update changes only the avatar and nickname; the phone line keeps its current
     * text.
     */
    final void showUserChange(UserUpdateEvent update) {
        DBUser user = update.user;
        Glide.with(this).load(user.getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.default_avatar_l).into(avatarView);
        nickNameView.setText(TextUtils.isEmpty(user.getNickName()) ? getString(R.string.init_name) : user.getNickName());
    }

    @Override
    public void onTabVisibilityChanged(boolean visible) {
    }

    @Override
    public void onTabShown() {
    }

    @Override
    public void onTabHidden() {
    }


    /**
     * Returns true and removes the upgrade overlay when one is attached; otherwise returns false
     * so the host handles the back press as usual.
     */
    @Override
    public boolean onBackPressed() {
        View dialog = getActivity().findViewById(R.id.upgrade_dialog_id);
        boolean result = false;
        if (dialog != null) {
            removeFromParent(dialog);
            result = true;
        }

        return result;
    }

    @Override
    public void onScrollChanged2(ScrollView view, int hor, int ver, int oldHor, int oldVer) {
    }

    /**
     * Builds the bracelet notice with a fixed title and message. The positive button opens a store
     * link without closing the dialog, the close button cancels it, and any cancel launches
     * BraceletInfoFragment.
     */
    private void showDialog() {
        // Each tap builds a new dialog and replaces the field, so the close listener always
        // cancels the latest one.
        dialog = new CustomDialog(getActivity());
        dialog.setTitle("温馨提示");
        dialog.setMessage("【云锁Lite】APP将停止更新手环功能，并将于今年12月1日正式下线，为保证手环的正常使用，请及时前往应用商店下载最新的【云锁】APP");
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dorsario.lock")));
            }
        });
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCloseVisibility(View.VISIBLE);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The parameter dialog shadows the field; neither is used here.
                BraceletInfoFragment.launch(getContext());
            }
        });
        dialog.show();
    }
}
