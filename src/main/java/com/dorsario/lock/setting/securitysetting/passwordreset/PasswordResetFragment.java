/*
 * First screen of password reset: it shows the signed-in user's avatar and one item that moves on
 * to PasswordNewFragment. On view creation it runs UserQueryTask to read the account's DBUser from
 * the local database. AvatarLoadAction then passes that user to showAvatar, which loads the image
 * with Glide. Tapping the item replaces this screen rather than stacking a new one on top.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;

public class PasswordResetFragment extends BaseFragment implements View.OnClickListener {

    public static void launch(final Context context) {
        context.startActivity(
                TitleBarFragmentActivity.createIntent(
                        context,
                        context.getString(R.string.security_password_reset),
                        null,
                        PasswordResetFragment.class));
    }

    private CommonListItemView verifyCodeItem;
    private ImageView avatarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to resolve the root view's
        // layout parameters.
        return inflater.inflate(R.layout.fragment_password_reset, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化
     */

    public void initViews(View view) {
        verifyCodeItem = view.findViewById(R.id.rl_security_reset_verify_code);
        avatarView = view.findViewById(R.id.iv_user_icon);

        // The avatar is filled only when the task's result reaches AvatarLoadAction; no error
        // action is passed.
        runTask(UserQueryTask.create(this, UserSession.getAccountId(getContext())), AvatarLoadAction.create(this), null);
        verifyCodeItem.setOnClickListener(this);
    }

    /**
     * Called from UserQueryTask.call with the session's account id; returns whatever the user
     * DAO's load finds for that key.
     */
    final DBUser loadUser(String accountId) {
        return (DBUser) DaoManager.getInstance(getContext()).getUserDao().load(accountId);
    }

    final void showAvatar(final DBUser dbUser) {
        // dbUser must be non-null; the image is cropped to a circle, and default_avatar_l is shown
        // until it is ready.
        Glide.with(this)
                .load(dbUser.getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.default_avatar_l)
                .into(avatarView);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_security_reset_verify_code:
                // The current activity finishes after launch, so back from the new-password screen
                // leaves the flow instead of returning here.
                PasswordNewFragment.launch(getContext());
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
