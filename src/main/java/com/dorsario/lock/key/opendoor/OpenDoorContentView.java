/*
 * Custom layout that draws the door-opening panel and switches it between states on request.
 * setKey must run first: it stores the key, loads the spinner animation and picks the door
 * drawable, and the other methods read keyBean and rotation without checks. setOpening starts the
 * spinner, while showResult, showError and showRetry stop it and report the outcome. setDoorState
 * shows a lock's current open or closed state with a toggle button. checkPassword validates and
 * stores a six-digit code typed after a password error.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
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

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.OpenKeyResponse;
import com.dorsario.lock.lite.R;

public class OpenDoorContentView extends LinearLayout{
	/**
	 * Same object as this layout, since init inflates with attachToRoot true and inflate then
	 * returns the root.
	 */
	View view;
    TextView text_elec;
    ImageView imageview_open;
    ImageView imageView_open_loading;
    ImageView imageview_open_low;
    RelativeLayout rl_open_layout;
    TextView tv_bottom_alert;
    HaloButton btn_open_ds;
    private TextView tv_ds_text;
    RelativeLayout dianlog_score_ll;
    RelativeLayout rl_open_ll_door;
    LinearLayout open_door_layout;
    EditText et_password;
    HaloButton btn_retry;
    LinearLayout ll_password_error;
    /**
     * Set only by setDoorState; showResult reads it for type 10 keys to choose the close-lock
     * wording.
     */
    private boolean isOpen;
    /**
     * Null until setKey has run with a non-null key.
     */
    private Animation rotation;
    private Context mContext;
    KeyBean keyBean;

    public OpenDoorContentView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    public OpenDoorContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }
    void init(Context context){
    	view=(LayoutInflater.from(context).inflate(R.layout.dialog_fragment_open_door, this,true));
        text_elec = (TextView) view.findViewById(R.id.dialog_tv_elec);
        imageView_open_loading = (ImageView) view.findViewById(R.id.dialog_open_iv_loading);
        imageview_open = (ImageView) view.findViewById(R.id.dialog_iv_open);
        imageview_open_low = (ImageView) view.findViewById(R.id.dialog_iv_open_low);
        rl_open_layout = (RelativeLayout) view.findViewById(R.id.dialog_rl_open_layout);
        tv_bottom_alert = (TextView) view.findViewById(R.id.dialog_tv_bottom_alert);
        btn_open_ds = (HaloButton) view.findViewById(R.id.dialog_btn_open_ds);
        btn_open_ds.setStatus(0);
        btn_open_ds.setEnabled(true);
        rl_open_ll_door = (RelativeLayout) view.findViewById(R.id.dialog_ll_open_door);
        
        open_door_layout = (LinearLayout) view.findViewById(R.id.dialog_open_door_layout);
        et_password = (EditText) view.findViewById(R.id.dialog_et_pwd);
        btn_retry = (HaloButton) view.findViewById(R.id.dialog_btn_retry);
        btn_retry.setStatus(0);
        btn_retry.setEnabled(true);
        ll_password_error = (LinearLayout) view.findViewById(R.id.dialog_ll_password_error);
        dianlog_score_ll = (RelativeLayout) view.findViewById(R.id.dianlog_score_ll);
        tv_ds_text = (TextView) view.findViewById(R.id.dialog_tv_ds_txt);
    }

    public void setKey(KeyBean key) {
        // A null key leaves the view and the stored key unchanged.
        if (key == null){
            return;
        }
        rotation = AnimationUtils.loadAnimation(getContext(), R.anim.one_key_loading);
        LinearInterpolator lin = new LinearInterpolator();
        rotation.setInterpolator(lin);
        // Spins at a constant rate, one cycle every 1000 ms, whatever duration the resource set.
        rotation.setDuration(1000L);
        this.keyBean = key;
        imageview_open.setEnabled(true);
        // Resets to the plain door view by hiding the bottom alert and the toggle button that
        // setDoorState shows.
        tv_bottom_alert.setVisibility(INVISIBLE);
        btn_open_ds.setVisibility(INVISIBLE);
        // Terminus keys and other keys map types to drawables through separate tables. Type 5
        // gives the village picture only for Terminus keys, and types 8 and 9 give talk and gate
        // only there. Type 101 gives village only for other keys, and 99 and 100 give tk only for
        // other keys. Anything unmapped falls back to men.
        if (key.isTerminusKey) {
            switch (key.type) {
            case 0:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_men);
                break;
            case 5:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_village);
                break;
            case 6:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_village);
                break;
            case 7:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_men);
                break;
            case 8:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_talk);
                break;
            case 9:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_gate);
                break;
            case 10:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_ds);
                break;
            case 11:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_tk);
                break;
            case 13:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_men);
                break;
            case 95:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_gate);
                break;
            case 96:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_village);
                break;
            case 97:
                imageview_open.setBackgroundResource(R.drawable.anim_open_door_build);
                break;
            default:
            	imageview_open.setBackgroundResource(R.drawable.anim_open_door_men);
                break;
        }
        } else {
            switch (key.type) {
                case 0:
                default:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_men);
                    break;
                case 6:
                case 96:
                case 101:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_village);
                    break;
                case 97:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_build);
                    break;
                case 95:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_gate);
                    break;

                case 11:
                case 99:
                case 100:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_tk);
                    break;
                case 10:
                	imageview_open.setBackgroundResource(R.drawable.anim_open_door_ds);
                    break;
        }
        }
    }

    /**
     * Shows the state the lock is in and offers the other action: open shows the close drawable
     * and close text, and closed shows the open drawable and open text. It also reveals the toggle
     * button, disables the door image and stops the spinner.
     */
    public void setDoorState(boolean open) {
        isOpen = open;
        imageView_open_loading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        dianlog_score_ll.setVisibility(VISIBLE);
        imageview_open.setEnabled(false);
        imageView_open_loading.clearAnimation();
        if (open){
        	imageview_open.setBackgroundResource(R.drawable.anim_close_door_ds);
            // Needs keyBean from setKey; without it this line throws NullPointerException.
            text_elec.setText("【" + keyBean.name + "】" + mContext.getString(R.string.auto_state_opened) + "\n");
            tv_ds_text.setText(R.string.auto_btn_close);
        } else {
        	imageview_open.setBackgroundResource(R.drawable.anim_open_door_ds);
            text_elec.setText("【" + keyBean.name + "】" + mContext.getString(R.string.auto_state_closed) + "\n");
            tv_ds_text.setText(R.string.auto_btn_open);
        }
        tv_bottom_alert.setVisibility(INVISIBLE);
        btn_open_ds.setVisibility(VISIBLE);
    }

    /**
     * Also undoes showPasswordError by hiding the error panel and showing the door layout again,
     * so a retried code returns to the normal view.
     */
    public void setOpening() {
        imageView_open_loading.setBackgroundResource(R.drawable.dialog_fragment_circle_bg);
        ll_password_error.setVisibility(INVISIBLE);
        rl_open_ll_door.setVisibility(VISIBLE);
        open_door_layout.setVisibility(VISIBLE);
        imageView_open_loading.startAnimation(rotation);
        text_elec.setText(mContext.getString(R.string.being_used)+"【" + keyBean.name+"】" + "\n" + mContext.getString(R.string.click_again_to_cancel));
    }

    /**
     * hint chooses whether the text changes to the canceled-and-retry message. Either way the
     * spinner stops, the door image is enabled again, and the toggle button and alert are hidden.
     */
    public void showRetry(boolean hint) {
        if (hint){
            text_elec.setText(mContext.getString(R.string.my_query_cancel_ok)+"【" + keyBean.name + "】" +"\n"+ mContext.getString(R.string.click_again_to_try_again));
        }
            imageView_open_loading.setBackgroundResource(R.drawable.bg_dialog_open_key);
            imageView_open_loading.clearAnimation();
            imageview_open.setEnabled(true);
        imageView_open_loading.clearAnimation();
        tv_bottom_alert.setVisibility(INVISIBLE);
        btn_open_ds.setVisibility(INVISIBLE);
    }

    public void showError(int errorType, String message) {
        dianlog_score_ll.setVisibility(INVISIBLE);
        imageview_open.setEnabled(true);
        imageView_open_loading.clearAnimation();
        imageView_open_loading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        // Three cases: -1 shows the caller's message as is; 4001 on a Terminus key swaps in the
        // password entry and leaves the text alone; any other code, including 4001 on another key,
        // shows LockResult's message for it plus a retry hint.
        if (errorType == -1) {
            text_elec.setText(message + "\n");
        } else if (errorType == 4001 && this.keyBean.isTerminusKey) {
            //显示开锁码输入
            showPasswordError();
        } else {

            text_elec.setText(LockResult.getErrorMessage(getContext(), errorType)+"\n" + mContext.getString(R.string.click_again_to_try_again));

        }
    }

    /**
     * Swaps the door layout for the password error panel; setOpening swaps them back.
     */
    private void showPasswordError() {
        ll_password_error.setVisibility(View.VISIBLE);
        open_door_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * 检查开锁码
     */
    boolean checkPassword() {
        //检查开锁码是否有效
        String pwdStr = et_password.getText().toString().trim();
        // trim never returns null, so only the pattern decides: exactly six ASCII digits. "123456"
        // passes, while "12345" or "12a456" shows the toast and returns false.
        if (pwdStr == null || !pwdStr.matches("\\d{6}")) {
            ToastUtils.show(mContext.getString(R.string.incorrect_password),mContext);
            return false;
        } else {
            //开锁码有效,需要重新开锁
            KeyDatabase.getInstance(mContext).updatePassword(keyBean.mac, pwdStr);
            return true;
        }
    }
    public void showResult(final LockResult result) {
    	imageView_open_loading.clearAnimation();
        imageView_open_loading.setBackgroundResource(R.drawable.bg_dialog_open_key);
        btn_open_ds.setVisibility(View.INVISIBLE);
        text_elec.setVisibility(View.VISIBLE);
        String text = mContext.getString(R.string.open_success);
        // For type 10 the starting wording depends on isOpen from setDoorState, so an open lock
        // yields close-lock success. Only battery cases 5, 3 and 1 keep this wording; case 9, the
        // default case and the non-Terminus path replace it with their own text.
        if (keyBean.type == 10) {
            if (isOpen)
                text = mContext.getString(R.string.close_lock_success);
            else
                text = mContext.getString(R.string.open_success);
        }

        // Battery level is read only for Terminus keys with a result, and the cast requires an
        // OpenKeyResponse. Level 9 gives a warning, 5, 3 and 1 add a level phrase, and anything
        // else gives plain open-success text.
        if (result != null && keyBean.isTerminusKey) {
            OpenKeyResponse rp = (OpenKeyResponse) result;
            switch (rp.getBatteryLife()) {
                case 9:
                    text = mContext.getString(R.string.open_sucess_low_battery) + "·" + "\n";
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // Colors from index 5 to the end, so the whole text must be at least 5
                    // characters long or setSpan throws.
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4E70")), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_elec.setText(style);
                    break;
                case 5:
                	text = text + "," + mContext.getString(R.string.electricity_low) + "\n";
                	text_elec.setText(text);
                    break;
                case 3:
                	text = text + "," + mContext.getString(R.string.electricity_moderate) + "\n";
                	text_elec.setText(text);
                    break;
                case 1:
                	text = text + "," + mContext.getString(R.string.electricity_sufficient) + "\n";
                	text_elec.setText(text);
                    break;
                default:
                	text = mContext.getString(R.string.open_success) + "\n";
                	text_elec.setText(text);
                    break;
            }
        } else {
        	text = mContext.getString(R.string.open_success) + "\n";
        	text_elec.setText(text);
        }

        // Stops then starts the door's frame animation so it plays again from the start. If the
        // background is null or not an AnimationDrawable, the exception is swallowed and the
        // result text still stands.
        try {
            AnimationDrawable anim = (AnimationDrawable) imageview_open.getBackground();
            anim.stop();
            anim.start();
        } catch (Exception e) {

        }
        // Battery level 9 replaces the just-restarted animation with the static low-battery door
        // picture.
        if (result != null && keyBean.isTerminusKey && ((OpenKeyResponse) result).getBatteryLife() == 9) {
            imageview_open.clearAnimation();
            imageview_open.setBackgroundResource(R.drawable.low_batter_door_icon);
        }
        // Posts a DoorImageEnableTask on this view to run after 1200 ms.
        postDelayed(DoorImageEnableTask.create(this),1200);
    }
    /**
     * Target of the delayed task from showResult, so the door image is enabled again 1200 ms after
     * a result.
     */
    final void enableDoorImage(){
        imageview_open.setEnabled(true);
    }
}
