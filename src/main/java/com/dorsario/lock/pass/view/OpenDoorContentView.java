/*
 * Inflates the open-door dialog layout and drives its display for one key at a time. bindKey
 * stores currentKey, builds the linear spinner animation and picks the door animation. setOpening,
 * showCancelState, showError, setAutoState and showOpenSuccess then switch the spinner, status
 * text, buttons and password panel. These later methods read currentKey, and setOpening also uses
 * the animation built in bindKey, so a bindKey call with a non-null key must come first. After
 * error 4001 on a local key, the password panel appears, and submitPassword saves a six-digit
 * entry to KeyDatabase under the key's MAC address.
 */
package com.dorsario.lock.pass.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.OpenKeyResponse;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.WraperKey;

public class OpenDoorContentView extends LinearLayout {
    TextView statusText;
    ImageView loadingImage;
    public ImageView openImage;

    RelativeLayout openLayout;
    public HaloButton dsButton;
    LinearLayout openDoorLayout;
    LinearLayout passwordErrorLayout;
    RelativeLayout openDoorContainer;
    EditText passwordEdit;
    public HaloButton retryButton;
    public RelativeLayout scoreLayout;
    public TextView bottomAlertText;
    private TextView dsText;
    private Animation loadingAnimation;
    /**
     * Assigned only in bindKey when the passed key is non-null. Every status message, and the
     * local/remote and category checks, read it.
     */
    WraperKey currentKey;
    /**
     * Written by setAutoState. showOpenSuccess reads it only for DSLOCK keys, to choose between
     * the close-lock and open success prefix.
     */
    private boolean autoOpened;

    ImageView openLowImage;

    /**
     * Same Context as passed to the constructor; used for string lookups, the Toast and
     * KeyDatabase.
     */
    private Context mContext;

    View view;

    public OpenDoorContentView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public OpenDoorContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    /**
     * Inflating with this layout as root and attachToRoot true adds the layout as children of this
     * view. Both HaloButtons start at status 0 and enabled.
     */
    void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_open_door_btn_layout, this, true);
        statusText = (TextView) view.findViewById(R.id.dialog_tv_elec);
        loadingImage = (ImageView) view.findViewById(R.id.dialog_open_iv_loading);
        openImage = (ImageView) view.findViewById(R.id.dialog_iv_open);
        openLowImage = (ImageView) view.findViewById(R.id.dialog_iv_open_low);
        openLayout = (RelativeLayout) view.findViewById(R.id.dialog_rl_open_layout);
        bottomAlertText = (TextView) view.findViewById(R.id.dialog_tv_bottom_alert);
        dsButton = (HaloButton) view.findViewById(R.id.dialog_btn_open_ds);
        dsButton.setStatus(0);
        dsButton.setEnabled(true);
        openDoorContainer = (RelativeLayout) view.findViewById(R.id.dialog_ll_open_door);
        openDoorLayout = (LinearLayout) view.findViewById(R.id.dialog_open_door_layout);
        passwordEdit = (EditText) view.findViewById(R.id.dialog_et_pwd);
        retryButton = (HaloButton) view.findViewById(R.id.dialog_btn_retry);
        retryButton.setStatus(0);
        retryButton.setEnabled(true);
        passwordErrorLayout = (LinearLayout) view.findViewById(R.id.dialog_ll_password_error);

        scoreLayout = (RelativeLayout) view.findViewById(R.id.dianlog_score_ll);
        dsText = (TextView) view.findViewById(R.id.dialog_tv_ds_txt);
    }

    /**
     * Returns true only when both key and its KeyBean are non-null. If the key is non-null but its
     * bean is null, currentKey and the spinner animation are still set and false is returned.
     */
    public boolean bindKey(WraperKey key) {
        if (key != null) {
            // Rebuilt on every bind as a 1000 ms linear spin; setOpening starts it on
            // loadingImage.
            loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
            LinearInterpolator interpolator = new LinearInterpolator();
            loadingAnimation.setInterpolator(interpolator);
            loadingAnimation.setDuration(1000);

            currentKey = key;
            // Resets the view for a new key: the open image becomes clickable, and the bottom
            // alert and DS button are hidden.
            openImage.setEnabled(true);
            bottomAlertText.setVisibility(View.INVISIBLE);
            dsButton.setVisibility(View.INVISIBLE);

            KeyBean bean = key.getKey();
            if (null != bean) {
                // pick the door animation by key type
                if (key.isLocalKey()) {
                    // Local-key table. For example, type 9 maps to the gate animation, and type 42
                    // is unlisted and falls to the default men animation.
                    switch (bean.type) {
                        case 0:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                        case 5:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_village);
                            break;
                        case 6:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_village);
                            break;
                        case 7:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                        case 8:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_talk);
                            break;
                        case 9:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_gate);
                            break;
                        case 10:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_ds);
                            break;
                        case 11:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_tk);
                            break;
                        case 13:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                        case 95:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_gate);
                            break;
                        case 96:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_village);
                            break;
                        case 97:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_build);
                            break;
                        default:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                    }

                } else {
                    // Remote-key table. It differs from the local one: 99 and 100 map to tk and
                    // 101 to village, while 5, 8, 9 and 13 are unlisted and fall to the default
                    // men animation.
                    switch (bean.type) {
                        case 0:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                        case 6:
                        case 96:
                        case 101:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_village);
                            break;
                        case 10:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_ds);
                            break;
                        case 11:
                        case 99:
                        case 100:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_tk);
                            break;
                        case 95:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_gate);
                            break;
                        case 97:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_build);
                            break;
                        default:
                            openImage.setBackgroundResource(R.drawable.anim_open_door_men);
                            break;
                    }
                }
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Shows the auto-mode state of the key. true means the lock is currently open: it shows the
     * close-door animation, the auto_state_opened text and the close-button label. false shows the
     * open counterparts. The open image is disabled and the spinner stopped, while the score
     * layout and DS button are made visible.
     */
    public void setAutoState(boolean isAutoOpen) {
        autoOpened = isAutoOpen;
        loadingImage.setBackgroundResource(R.drawable.bg_dialog_open_key);
        scoreLayout.setVisibility(VISIBLE);
        openImage.setEnabled(false);
        loadingImage.clearAnimation();
        if (isAutoOpen) {
            openImage.setBackgroundResource(R.drawable.anim_close_door_ds);
            statusText.setText("【" + KeyShortcutHelper.getStoredName(getContext(), currentKey.getKey()) +
                    "】" + mContext.getString(R.string.auto_state_opened) + "\n");
            dsText.setText(R.string.auto_btn_close);
        } else {
            openImage.setBackgroundResource(R.drawable.anim_open_door_ds);
            statusText.setText("【" + KeyShortcutHelper.getStoredName(getContext(), currentKey.getKey()) +
                    "】" + mContext.getString(R.string.auto_state_closed) + "\n");
            dsText.setText(R.string.auto_btn_open);
        }
        bottomAlertText.setVisibility(View.INVISIBLE);
        dsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches back from the password panel to the door layout, starts the spinner and shows the
     * key's stored name with a tap-again-to-cancel hint. It relies on loadingAnimation built by an
     * earlier bindKey.
     */
    public void setOpening() {
        loadingImage.setBackgroundResource(R.drawable.dialog_fragment_circle_bg);
        passwordErrorLayout.setVisibility(INVISIBLE);
        openDoorContainer.setVisibility(VISIBLE);
        openDoorLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
        statusText.setText(mContext.getString(R.string.being_used) + "【" + KeyShortcutHelper.getStoredName(getContext(), currentKey.getKey()) +
                "】\n" + mContext.getString(R.string.click_again_to_cancel));
    }

    /**
     * Stops the spinner and makes the open image clickable again. The status text is rewritten
     * only when notAuth is true; otherwise the previous message stays.
     */
    public void showCancelState(boolean notAuth) {
        if (notAuth) {
            statusText.setText(mContext.getString(R.string.my_query_cancel_ok) + "【" + KeyShortcutHelper.getStoredName(getContext(), currentKey.getKey()) +
                    "】\n" + mContext.getString(R.string.click_again_to_try_again));
        }
        loadingImage.setBackgroundResource(R.drawable.bg_dialog_open_key);
        loadingImage.clearAnimation();
        openImage.setEnabled(true);
        loadingImage.clearAnimation();
        bottomAlertText.setVisibility(View.INVISIBLE);
        dsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the spinner, hides the score layout and re-enables the open image before choosing the
     * message. Code -1 shows the caller's message as is; any other code is turned into text by
     * LockResult.getErrorMessage.
     */
    public void showError(int code, String message) {
        scoreLayout.setVisibility(View.INVISIBLE);
        openImage.setEnabled(true);
        loadingImage.clearAnimation();
        loadingImage.setBackgroundResource(R.drawable.bg_dialog_open_key);
        if (code == -1){
            statusText.setText(message + "\n");
        } else {
            // 4001: the local lock asks for a password
            if (code == 4001 && currentKey.isLocalKey()) {
                // The status text is left unchanged here; only the layouts swap. 4001 on a remote
                // key takes the generic message branch instead.
                showPasswordError();
            } else {
                statusText.setText(LockResult.getErrorMessage(this.getContext(), code) + "\n" + mContext.getString(R.string.click_again_to_try_again));
            }
        }
    }

    /**
     * 显示密码输入界面
     */
    private void showPasswordError() {
        // Hides the door layout so the password panel takes its place; the next setOpening
        // reverses this.
        passwordErrorLayout.setVisibility(View.VISIBLE);
        openDoorLayout.setVisibility(INVISIBLE);
    }

    /**
     * 提交密码
     */
    public boolean submitPassword() {
        // matches requires the whole trimmed text to be exactly six digits. For example, " 123456
        // " is saved as 123456, while "12345" or "12a456" shows the incorrect-password Toast and
        // returns false.
        String password = passwordEdit.getText().toString().trim();
        if (password != null && password.matches("\\d{6}")) {
            // Stored under the bound key's MAC address; the method itself does not retry opening.
            KeyDatabase.getInstance(mContext).updatePassword(currentKey.getKeyMacAddress(), password);
            return true;
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.incorrect_password), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Shows the success text and replays the door animation. The open image is re-enabled 1200 ms
     * later. When result is non-null and the key is local, result must be an OpenKeyResponse or
     * the casts throw ClassCastException.
     */
    public void showOpenSuccess(LockResult result, WraperKey key) {
        loadingImage.clearAnimation();
        loadingImage.setBackgroundResource(R.drawable.bg_dialog_open_key);
        dsButton.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.VISIBLE);
        // prefix is used only in battery cases 1, 3 and 5. For a DSLOCK key with autoOpened true,
        // those messages say close-lock success instead of open success.
        String prefix = mContext.getString(R.string.open_success);
        if (currentKey.getCategory() == KeyCategory.DSLOCK){
            if (autoOpened){
                prefix = mContext.getString(R.string.close_lock_success);
            } else {
                prefix = mContext.getString(R.string.open_success);
            }
        }
        // Remote keys, or a missing result, get the plain success text. Type 100 shows the
        // elevator-out text and type 99 the elevator-in text. When key is null, the status text is
        // left unchanged.
        if (result == null || !currentKey.isLocalKey()){
            String strStatus = mContext.getString(R.string.open_success) + "\n";
            if (null != key){
                if (key.getKey().type == 100){
                    statusText.setText(R.string.open_elevator_out);
                }else if (key.getKey().type == 99){
                    statusText.setText(R.string.open_elevator_in);
                }else{
                    statusText.setText(strStatus);
                }
            }
        }else {
            // battery level reported by the lock
            switch ((((OpenKeyResponse) result).getBatteryLife())) {
                // Example: battery level 3 gives prefix + "," + the moderate-charge text. Level 9
                // gets a coloured low-battery message, and any other value gets plain success.
                case 1:
                    statusText.setText(prefix + "," + mContext.getString(R.string.electricity_sufficient) + "\n");
                    break;
                case 3:
                    statusText.setText(prefix + "," + mContext.getString(R.string.electricity_moderate) + "\n");
                    break;
                case 5:
                    statusText.setText(prefix + "," + mContext.getString(R.string.electricity_low) + "\n");
                    break;
                case 9:
                    String strOpenSucessLowBattery = mContext.getString(R.string.open_sucess_low_battery) + "·\n";
                    SpannableStringBuilder builder = new SpannableStringBuilder(strOpenSucessLowBattery);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF4E70"));
                    // Colours the text from index 5 to the end, including the appended dot and
                    // newline.
                    builder.setSpan(span, 5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusText.setText(builder);
                    break;
                default:
                    statusText.setText(mContext.getString(R.string.open_success) + "\n");
                    break;
            }
        }

        // stop before start makes an AnimationDrawable that already ran replay from its first
        // frame. A background that is not an AnimationDrawable, or is missing, only logs the
        // exception.
        try {
            AnimationDrawable openAnim = (AnimationDrawable) openImage.getBackground();
            openAnim.stop();
            openAnim.start();
        }catch (Exception e){
            Log.d(OpenDoorContentView.class.getSimpleName(), "-->" + e.toString());
        }
        // For a local key reporting level 9, the animated background just started is replaced by
        // the static low-battery door icon.
        if (result != null && currentKey.isLocalKey() && (((OpenKeyResponse) result).getBatteryLife() == 9)){
            openImage.clearAnimation();
            openImage.setBackgroundResource(R.drawable.low_batter_door_icon);
        }

        // EnableButtonTask calls enableOpenButton on this view after 1200 ms.
        this.postDelayed(EnableButtonTask.create(OpenDoorContentView.this),1200);
    }

    /**
     * Package-private; it is the callback that EnableButtonTask runs.
     */
    final void enableOpenButton(){
        openImage.setEnabled(true);
    }
}
