/*
 * Second step of a profile setup flow. It collects a nickname, birth date and avatar for the user,
 * takes the sex from the caller, and saves them to the server and to the local user table. When
 * the view is created it loads the stored user in the background to show the avatar, and it
 * fetches a default name and birth date from the server to fill the form. Tapping the birth date
 * opens a date picker that updates both the label and birthDate; a picked avatar is uploaded at
 * once, separately from the form. Next sends birthDate, sex, nickname and userId; on success it
 * updates userInfo, writes the local row, posts change events, credits any score and opens the
 * label step.
 */
package com.dorsario.lock.user.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvents;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.FileUtils;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.imagechooser.api.ChosenImage;
import com.dorsario.component.imagechooser.api.ImageChooserConfig;
import com.dorsario.component.imagechooser.api.ImageChooserListener;
import com.dorsario.component.imagechooser.api.ImageChooserManager;
import com.dorsario.component.pickerview.TimePickerDialog;
import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.pickerview.listener.OnDateSetListener;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.FileUploader;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.BaseInfoChangedEvent;
import com.dorsario.lock.user.UserUpdateEvent;
import com.dorsario.lock.user.bean.UserInfoBean;
import com.dorsario.lock.user.userinfo.bean.GuideUserinfoBean;
import com.dorsario.lock.utils.GsonHolder;
import rx.Observable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as TextWatcher for both the nickname field and the birthday label, and as
 * ImageChooserListener to receive the picked avatar.
 */
public class GuideBirthdayUserinfoFragment extends BaseFragment implements TextWatcher, View.OnClickListener, ImageChooserListener {

    private AppTitleBar titleBar;
    //抬头
    private View titleBarView;

    private ImageButton backButton;
    //抬头 end

    private TextView birthdayText;
    private EditText nicknameInput;
    private HaloButton nextButton;
    private ImageView avatarView;

    /**
     * userId comes from the server's default-name reply and is sent back with the save, but send()
     * blanks it when the nickname was edited; originalNickname keeps that reply's name for the
     * comparison.
     */
    private String userId,originalNickname;

    /**
     * Built from currentUser in refreshUserInfo; applyBaseInfo writes the saved fields into it,
     * and saveUserToDb copies them from it into the stored row.
     */
    private UserInfoBean userInfo;
    private DBUser currentUser;

    protected InputMethodManager inputMethodManager;

    private ImageChooserManager imageChooser;
    /**
     * Path returned by choose(), kept so onActivityResult can give it to a new chooser when
     * imageChooser is null.
     */
    private String tempImagePath;

    /**
     * Thumbnail path of the picked image; it is both uploaded and shown from here.
     */
    private String avatarPath;
    private String nickname;
    /**
     * Date string sent by send(): showUserInfo sets it from the label, and the picker callback
     * replaces it with formatDate of the picked time, so after a pick it can differ in format from
     * what the label shows.
     */
    private String birthDate;

    private Date selectedBirthDate;

    /**
     * Sex passed in through launch() under "userinfo_sex"; it is sent unchanged with the base info
     * and stored in userInfo.
     */
    private int sex;

    private LockApiService userInfoService;

    /**
     * Starts a CommonFragmentActivity hosting this fragment, with sex in the argument bundle that
     * onViewCreated reads back.
     */
    public static void launch(Context context, int sex){
        Bundle bundle = new Bundle();
        bundle.putInt("userinfo_sex", sex);
        context.startActivity(CommonFragmentActivity.createIntent(context, bundle, GuideBirthdayUserinfoFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_userinfo_guide2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the current user off the main thread; refreshUserInfo then reads the currentUser
        // field set by loadCurrentUser rather than its own argument.
        runInBackground(this::loadCurrentUser,
                this::refreshUserInfo,
                GuideBirthdayUserinfoFragment::ignoreAvatarError
        );

        // Points the image chooser at a user_tmp_images folder before any chooser is created.
        ImageChooserConfig.setFolderPath(
           FileUtils.getDirectory(getActivity(), "user_tmp_images").getAbsolutePath()
        );

        // Keeps the soft keyboard hidden when the screen opens, together with the hide call in
        // initViews.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        userInfoService = ServiceManager.getInstance().getLockApiService();
        Bundle bundle = getArguments();
        // Reads the sex set by launch(); if the key is absent, getInt gives 0.
        sex = bundle.getInt("userinfo_sex");

        titleBar = (AppTitleBar)view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setTitle(getString(R.string.my_title));
        titleBar.setTitleTextColor(-1);


        //抬头
        titleBarView = View.inflate(getActivity(), R.layout.title_bar_image_tip,null);
        backButton = (ImageButton)titleBarView.findViewById(R.id.left_title_bar);
        backButton.setImageResource(R.drawable.sesame_house_back);
        //抬头 end
        titleBar.setLeftView(titleBarView,this);

        initViews(view);


    }

    final DBUser loadCurrentUser(){
        currentUser = UserSession.getCurrentUser(getActivity());
        return currentUser;
    }

    /**
     * Without a stored user, nothing is built and no avatar is loaded, so userInfo stays null.
     */
    void refreshUserInfo(DBUser ignore) {
        if (currentUser != null) {
            userInfo = new UserInfoBean(currentUser);

            loadAvatar(currentUser.getAvatar());
        }
    }

    /**
     * Error handlers for the background jobs; failures are dropped without any message.
     */
    static void ignoreAvatarError(Throwable ignored) {}

    static void ignoreLoadError(Throwable ignored) {}

    public void initViews(View view) {
        birthdayText = (TextView) view.findViewById(R.id.tv_user_birthday);
        nicknameInput = (EditText) view.findViewById(R.id.et_user_nickname);
        inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
        avatarView = (ImageView) view.findViewById(R.id.img_user_pic);
        nextButton = (HaloButton) view.findViewById(R.id.btn_birthday_next);

        nextButton.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // The birthday label is watched too, but afterTextChanged checks only the nickname, so a
        // date change alone leaves the button state as it was.
        birthdayText.addTextChangedListener(this);
        nicknameInput.addTextChangedListener(this);
        // Next stays disabled until the nickname is non-empty; the server's default name set in
        // showUserInfo enables it through afterTextChanged.
        nextButton.setEnabled(false);
        nextButton.setClickable(false);

        // Requested after the listeners are attached, so filling the fields runs the text watcher.
        fetchUserInfo();
    }

    private void fetchUserInfo(){
        showWaiting();

        sendRequest(userInfoService.getDefaultName(0),
                this::showUserInfo
        );
    }
    void showUserInfo(GuideUserinfoBean userinfoBean) {
        hideLoading();
        // With no birth date from the server, the label shows today, and birthDate takes what the
        // label shows until a date is picked.
        if (!TextUtils.isEmpty(userinfoBean.birthDate))
            birthdayText.setText(userinfoBean.birthDate);
        else
            birthdayText.setText(TimeUtils.formatDate(System.currentTimeMillis()));

        nicknameInput.setText(userinfoBean.name);
        userId = userinfoBean.id;
        originalNickname = userinfoBean.name;
        // Read from the label after it is set, so it holds either the server date or today's
        // formatted date.
        birthDate = birthdayText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back arrow in the title bar, whose click listener was passed in through setLeftView.
            case R.id.left_title_bar:
                getActivity().onBackPressed();
                break;

            case R.id.img_user_pic:
                // Any OK result is handed to the chooser in onActivityResult, whatever its request
                // code.
                openImageChooser(293);
                Analytics.onEvent(getActivity(), AnalyticsEvents.USER_INFO_PAGE
                        , AnalyticsEvents.USER_INFO_AVATAR_CLICK);
                break;
            case R.id.tv_user_birthday:
                // earliest selectable date: 116 years back
                Calendar yesterday = Calendar.getInstance();
                yesterday.set(Calendar.YEAR,yesterday.get(Calendar.YEAR)-116);

                // The picker opens at today and allows nothing later than now; its callback puts
                // the display form in the label and the formatDate form in birthDate.
                new TimePickerDialog.Builder(getActivity()).setCallback(
                        new OnDateSetListener() {
                            @Override
                            public void onDateSet(TimePickerDialog picker, long select) {
                                selectedBirthDate = new Date(select);
                                birthdayText.setText(TimeUtils.formatDisplayDate(select));
                                birthDate = TimeUtils.formatDate(select);
                            }
                        }
                ).setCyclic(false).setMinMillis(yesterday.getTime().getTime())
                        .setMaxMillis(System.currentTimeMillis())
                        .setCurrentMillis(System.currentTimeMillis()).setType(Type.YEAR_MONTH_DAY)
                        .build().show();
                break;
            case R.id.btn_birthday_next:
                send();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the nickname field whichever watched view changed; for example, clearing it to
        // nothing makes Next disabled and unclickable, and typing "a" enables it again.
        String str = nicknameInput.getEditableText().toString();
        nextButton.setEnabled(!TextUtils.isEmpty(str));
        nextButton.setClickable(!TextUtils.isEmpty(str));
    }

    private void send() {
        showWaiting();

        nickname = nicknameInput.getEditableText().toString();

        //if different from the original nickname, clear the userId parameter.
        if(!TextUtils.equals(originalNickname, nickname))
            userId = "";
        // Sends the current birthDate, the sex from launch, the typed nickname and userId (blank
        // if the name was edited); onUserInfoSaved and onSaveError each hide the loading shown
        // above.
        sendRequestHandlingError(ServiceManager.getInstance().getLockApiService().updateBaseInfo(birthDate, sex,nickname, userId),
                this::onUserInfoSaved,
                this::onSaveError
        );
    }

    final void onUserInfoSaved(UserInfoBean.BaseInfoBean baseInfo) {
        applyBaseInfo(baseInfo);
    }

    final void onSaveError(Throwable error) {
        hideLoading();
        ToastUtils.showError(error, getActivity());
    }

    private void applyBaseInfo(UserInfoBean.BaseInfoBean baseInfo) {
        hideLoading();

        // Listeners get BaseInfoChangedEvent before userInfo is updated; the birth date stored is
        // the one the server returns, not birthDate.
        EventBusHelper.getDefault().post(new BaseInfoChangedEvent());
        userInfo.getBaseInfo().setNickName(nickname);
        userInfo.getBaseInfo().setSex(sex);
        userInfo.getBaseInfo().setBirthDate(baseInfo.getBirthDate());

        // Writes the new base info to the local user row in the background, then posts
        // UserUpdateEvent with it; failures are ignored.
        runInBackground(this::saveUserToDb,
                GuideBirthdayUserinfoFragment::postUserEvent,
                GuideBirthdayUserinfoFragment::ignoreLoadError
        );

        // A non-zero score is added to the stored integral value and shown; for example, a stored
        // 20 with a score of 5 becomes 25, and the toast ends in "+5".
        if (baseInfo.getScore() != 0) {
            AppPreferences.setIntegralValue(AppPreferences.getIntegralValue(getActivity())
                    + baseInfo.getScore(), getActivity()
            );
            ToastUtils.show(
                    getString(R.string.my_expect)+"+"+baseInfo.getScore(), getActivity());
        }

        //tag信息修改
        GuideLabelUserinfoFragment.launch(getContext());

    }

    /**
     * Copies nickname, gender and birth date from userInfo onto the session user and saves it; any
     * exception is printed, and the user is still returned for postUserEvent.
     */
    final DBUser saveUserToDb() {
        DBUser user = UserSession.getCurrentUser(getActivity());
        try {
            user.setNickName(userInfo.getBaseInfo().getNickName());
            user.setGender(userInfo.getBaseInfo().getSex());
            user.setBirthDate(userInfo.getBaseInfo().getBirthDate());

            DaoManager.getInstance(getContext()).



                    getUserDao().saveOrUpdate(user);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    static void postUserEvent(DBUser user) {
        UserUpdateEvent event = new UserUpdateEvent(user);
        EventBusHelper.getDefault().post(event);
    }

    private void openImageChooser(int requestCode) {
        // A new chooser is made on each tap; choose(1) returns a path that is kept in
        // tempImagePath for onActivityResult, and a failure to start is only printed.
        imageChooser = new ImageChooserManager(this, requestCode);
        imageChooser.setImageChooserListener(this);
        try {
            tempImagePath = imageChooser.choose(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, so a cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK) {
            // When this fragment has no chooser, the result goes to a new one that is pointed at
            // tempImagePath.
            if (imageChooser == null) {
                imageChooser = new ImageChooserManager(this, requestCode, false);
                imageChooser.setImageChooserListener(this);
                imageChooser.setFilePath(tempImagePath);
            }

            imageChooser.handleResult(requestCode, data);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image, boolean isOriginalSize) {
        // Moved to the main thread because it updates views and starts a request.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The thumbnail, not the full image, is uploaded and shown.
                avatarPath = image.getFileThumbnail();

                //Upload
                uploadAvatar();

                //show
                loadAvatar(avatarPath);
            }
        });
    }

    @Override
    public void onError(String reason) {

    }

    private void uploadAvatar() {
        File file = new File(avatarPath);
        sendRequestHandlingError(FileUploader.upload(
                ServiceManager.BASE_URL + "/UserInfo/UpdatePhotoUrl",
                file,
                MediaType.parse("image/*"),
                null).flatMap(this::parseUploadResponse),
                this::saveAvatar,
                this::onAvatarUploadError
        );
    }

    /**
     * Parses the upload reply body as JSON into ApiResponse<String>; the reader is closed whether
     * parsing returns or throws, and an IOException becomes an error Observable so it reaches
     * onAvatarUploadError.
     */
    private Observable parseUploadResponse(Response response) {
        try {
            Reader streamReader = response.body().charStream();
            try {
                ApiResponse<String> apiResponse = GsonHolder.getGson().fromJson(streamReader, new TypeToken<ApiResponse<String>>(){}.getType());
                return Observable.just(apiResponse);
            } finally {
                Util.closeQuietly(streamReader);
            }
        } catch (IOException error) {
            return Observable.error(error);
        }
    }

    /**
     * Writes the server's avatar value to the session user on the calling thread, saves the row
     * and posts UserUpdateEvent.
     */
    final void saveAvatar(String response) {
        hideLoading();
        DBUser user = UserSession.getCurrentUser(getActivity());
        user.setAvatar(response);

        DaoManager.getInstance(getContext()).getUserDao().saveOrUpdate(user);
        UserUpdateEvent event = new UserUpdateEvent(user);
        EventBusHelper.getDefault().post(event);
    }

    /**
     * Prints the error and shows a fixed toast; the avatar already on screen stays.
     */
    final void onAvatarUploadError(Throwable errorMsg) {
        errorMsg.printStackTrace();
        hideLoading();
        ToastUtils.show(getString(R.string.avatar_upload_failed), getActivity());
    }

    /**
     * Loads the local row for the session account id; showAvatar receives it but does not use it.
     */
    final DBUser loadUserFromDb() {
        return DaoManager.getInstance(getContext()).getUserDao()
                .load(UserSession.getAccountId(getContext()));
    }

    private void loadAvatar(String path) {
        runInBackground(this::loadUserFromDb,
                user -> showAvatar(path, user),
                null
        );
    }

    /**
     * Glide crops the image to a circle and shows the default avatar until the image loads.
     */
    void showAvatar(String path, DBUser user) {
        Glide.with(this)
                .load(path).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .placeholder(R.drawable.default_avatar_l).into(avatarView);
    }

}
