/*
 * Builds a general-purpose dialog from a single layout whose title, message, input and button
 * views are made visible by the setters that fill them. The positive and negative buttons dismiss
 * the dialog before running the caller's listener, or cancel it when no listener is given. The
 * static helpers show a non-cancelable prompt whose OK button, through SettingsClickListener or
 * SettingsFinishClickListener, calls back into openSettingsAndFinish or openSettings to open this
 * app's system settings page. A static list records each dialog between onStart and onStop.
 */
package com.dorsario.component.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsario.component.AppResources;
import com.dorsario.component.helper.DensityUtils;

import java.util.LinkedList;

public class CustomDialog extends Dialog {
    /**
     * Static, so it holds every started CustomDialog across all instances until onStop removes it.
     */
    private static LinkedList<CustomDialog> openDialogs = new LinkedList<>();
    private Context mContext;
    private View dialogView;
    private ScrollView scrollView;
    private LinearLayout contentHolder;
    private View buttonPanel;
    private TextView titleView;
    private TextView messageView;
    private EditText editText;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * dispatchTouchEvent resets its selected state and clears it on the next touch.
     */
    private Button pressedButton; // 当前是在处理哪个Button的事件?
    private View buttonDivider;
    private View cancelButtonDivider;
    private final LinearLayout meetButtonPanel;
    private final Button meetPositiveButton;
    private final Button meetNegativeButton;
    private LinearLayout verticalButtonPanel;
    private ImageView closeButton;

    public CustomDialog(Context context) {
        super(context, AppResources.Style.MyWidget_CustomDialog);
        setContentView(AppResources.Layout.common_dialog);
        mContext = context;

        dialogView = findViewById(AppResources.Id.dlg_view);
        scrollView = ((ScrollView) findViewById(AppResources.Id.content_holder));
        contentHolder = (LinearLayout) findViewById(AppResources.Id.content_holder2);
        buttonPanel = findViewById(AppResources.Id.btn_panel);
        titleView = (TextView) findViewById(AppResources.Id.title);
        messageView = (TextView) findViewById(AppResources.Id.message);
        editText = (EditText) findViewById(AppResources.Id.edittext);
        positiveButton = (Button) findViewById(AppResources.Id.btn_ok);
        negativeButton = (Button) findViewById(AppResources.Id.btn_cancel);
        buttonDivider = findViewById(AppResources.Id.btn_panel_divider);
        cancelButtonDivider = findViewById(AppResources.Id.cancel_btn_divider);
        meetButtonPanel = (LinearLayout) findViewById(AppResources.Id.btn_panel_meet);
        meetPositiveButton = (Button) findViewById(AppResources.Id.btn_ok_meet);
        meetNegativeButton = (Button) findViewById(AppResources.Id.btn_cancel_meet);
        verticalButtonPanel = (LinearLayout) findViewById(AppResources.Id.btn_panel_vertical);
        closeButton = (ImageView) findViewById(AppResources.Id.close);

        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // 设置窗口的宽度
        int width = getDialogWidth(context);
        // The window width is set after setContentView, and the height follows the content.
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 返回dialog应该拥有的宽度
     *
     * @param context
     * @return
     */
    public static int getDialogWidth(Context context) {
        // The result is 90% of the screen width, rounded, then capped by the max-width dimension.
        // For example, a 1080-pixel screen gives (int)(972 + 0.5) = 972, and the method returns
        // the smaller of 972 and the cap.
        int maxWidth = context.getResources().getDimensionPixelSize(AppResources.Dimen.common_dialog_max_width);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        int width = (int) (dm.widthPixels * 0.9f + 0.5f);

        return Math.min(width, maxWidth);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the list holds only dialogs that are currently started.
        openDialogs.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        openDialogs.remove(this);
    }

    public void setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * 显示提示设置对话框
     *
     * @param activity
     */
    public static void showSettingsDialog(final Activity activity, String message) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        // The back key and outside touches are both disabled, so the OK button is the only way to
        // leave.
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setPositiveButton(AppResources.Strings.ok, SettingsClickListener.create(dialog, activity));
        dialog.setNegativeVisible(false);
        dialog.show();
    }

    static void openSettingsAndFinish(CustomDialog dialog, Activity activity, View view) {
        // The dialog is dismissed first so it does not outlive the activity finished below.
        dialog.dismiss();
        // 跳转
        Intent intent = new Intent();
        // Opens the system app-details screen; the package URI selects this app's own entry.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessageRes(int resId) {
        // Resolved through the construction context; setMessage(int) also routes here.
        setMessage(mContext.getString(resId));
    }

    public void setMessage(int resId) {
        setMessageRes(resId);
    }

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
        // Also shows the scroll container, as setInput and getMessageView do, so the content area
        // is visible whatever the layout's default.
        messageView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    public TextView getMessageView() {
        // Made visible before returning so the caller can fill the view directly.
        scrollView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        return messageView;
    }

    /**
     * @param label
     * @param listener
     */
    public void setPositiveButton(int label, View.OnClickListener listener) {
        showButtonPanel();
        positiveButton.setVisibility(View.VISIBLE);
        // Positive values are used as string resource ids; 0 or less keeps whatever text the
        // button already has.
        if (label > 0) {
            positiveButton.setText(label);
        }
        if (listener != null) {
            // Each call replaces the button's previous click listener.
            positiveButton.setOnClickListener(new ButtonClickListener(listener));
        } else {
            positiveButton.setOnClickListener(new DismissClickListener());
        }
    }

    public void setNegativeVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            // When both buttons are shown, the positive button gets a 20 dp left margin to
            // separate it from the negative one. Hiding the negative button resets that margin to
            // 0.
            param.leftMargin = DensityUtils.dpToPx(getContext(), 20.0F);
            positiveButton.setLayoutParams(param);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            param.leftMargin = 0;
            positiveButton.setLayoutParams(param);
        }
    }

    public void setNegativeButton(int label, View.OnClickListener listener) {
        showButtonPanel();
        negativeButton.setVisibility(View.VISIBLE);
        if (label > 0) {
            negativeButton.setText(label);
        }
        if (listener != null) {
            negativeButton.setOnClickListener(new ButtonClickListener(listener));
        } else {
            negativeButton.setOnClickListener(new DismissClickListener());
        }
    }

    /**
     * 总是显示buttonPanel
     */
    private void showButtonPanel() {
        buttonPanel.setVisibility(View.VISIBLE);
    }

    public void setInput(final String hint, final int maxLen) {
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        // Replaces any existing filters. maxLen caps the text length, so 20 allows at most 20
        // characters.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLen)
        });
        scrollView.setVisibility(View.VISIBLE);
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset on every touch event, before the event reaches any view.
        if (pressedButton != null) {
            pressedButton.setSelected(false);// 设置前一个
            pressedButton = null;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * @param activity
     * @param finishAfter
     * @param locationDesc
     */
    public static void showSettingsDialogOptionalFinish(final Activity activity, final boolean finishAfter, String locationDesc) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        dialog.setMessage(locationDesc);
        // Unlike showSettingsDialog, whether the activity finishes after settings open depends on
        // finishAfter.
        dialog.setPositiveButton(AppResources.Strings.ok, SettingsFinishClickListener.create(dialog, activity, finishAfter));
        dialog.setNegativeVisible(false);
        dialog.show();
    }

    static void openSettings(CustomDialog dialog, Activity activity, boolean finishAfter, View view) {
        dialog.dismiss();
        // 跳转
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        // When false, the activity stays on the back stack beneath the settings screen.
        if (finishAfter) {
            activity.finish();
        }
    }

    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Uses cancel rather than dismiss, so any OnCancelListener set on the dialog also
            // runs.
            cancel();
        }
    }

    /**
     * 先关闭对话框, 再执行按钮原本的点击逻辑
     */
    private class ButtonClickListener implements View.OnClickListener {
        private View.OnClickListener listener;

        public ButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Dismissing first lets the caller's listener show another dialog or finish the
            // activity while this one is already closed.
            CustomDialog.this.dismiss();
            listener.onClick(view);
        }
    }
}
