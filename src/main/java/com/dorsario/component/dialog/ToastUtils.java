package com.dorsario.component.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorsario.component.bean.TaskException;
import com.dorsario.lock.lite.R;

import java.io.IOException;

/**
 * Static toasts for messages and errors; an instance is a loading dialog bound to one activity.
 */
public class ToastUtils {
    private DialogHelper helper;

    public ToastUtils(Context context) {
        this.helper = context instanceof Activity ? new DialogHelper((Activity) context) : null;
    }

    /**
     * Shows the loading dialog with text. It can be cancelled only when cancelable is true, and
     * then listener hears the cancel.
     */
    public void show(CharSequence text, boolean cancelable, DialogInterface.OnCancelListener listener) {
        if (helper != null) {
            helper.showProgressDialog(text, cancelable, listener, true);
        }
    }

    public void dismiss() {
        if (helper != null) {
            helper.dismissProgressDialog();
        }
    }

    /**
     * Dismisses the dialog and lets go of the activity; the instance cannot show again.
     */
    public void finish() {
        if (helper != null) {
            helper.finish();
            helper = null;
        }
    }

    /**
     * Shows text briefly and returns the toast, or null when nothing was shown (empty text or
     * no context).
     */
    public static Toast show(CharSequence text, Context context) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        return DialogHelper.makeToast(text, Toast.LENGTH_SHORT, context);
    }

    public static Toast show(int textRes, Context context) {
        return context == null ? null : show(context.getText(textRes), context);
    }

    public static void showToast(CharSequence text, Context context) {
        show(text, context);
    }

    /**
     * A longer toast, for a message the user should read.
     */
    public static void showMessage(CharSequence text, Context context) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        DialogHelper.makeToast(text, Toast.LENGTH_LONG, context);
    }

    /**
     * An error the screen words itself (e.g. a refused input), shown like any short toast.
     */
    public static void showError(CharSequence text, Context context) {
        show(text, context);
    }

    public static void show(Throwable error, Context context) {
        showError(error, context);
    }

    /**
     * A server error shows its message; a network failure or any other error shows the generic
     * network text.
     */
    public static void showError(Throwable error, Context context) {
        if (context == null) {
            return;
        }
        if (error instanceof TaskException && !TextUtils.isEmpty(((TaskException) error).desc)) {
            show(((TaskException) error).desc, context);
        } else if (error instanceof IOException || error == null) {
            show(R.string.network_is_not_available_please_try_again_later, context);
        } else {
            show(R.string.unknown_error, context);
        }
    }
}
