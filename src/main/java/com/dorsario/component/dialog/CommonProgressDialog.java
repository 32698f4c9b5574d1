/*
 * A ProgressDialog with a custom layout that shows an optional spinner and an optional message.
 * Message, spinner visibility and indeterminate mode are stored in fields and pushed into the
 * views when onCreate runs, which happens on the first show. For that reason the setters must be
 * called before showing.
 */
package com.dorsario.component.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsario.component.R;

public class CommonProgressDialog extends ProgressDialog {
    private ProgressBar progressBar;
    private TextView messageView;
    private CharSequence message;
    private boolean progressVisible;
    private boolean indeterminate;


    public CommonProgressDialog(Context context) {
        super(context, R.style.AppDialogTheme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.setContentView(R.layout.common_progress_dialog);
        this.progressBar = (ProgressBar)this.findViewById(android.R.id.progress);
        this.messageView = (TextView)this.findViewById(R.id.message);
        this.updateViews();
        // Replays an indeterminate value set before the views existed. From here on,
        // setIndeterminate goes straight to the bar.
        this.setIndeterminate(this.indeterminate);
    }


    private void updateViews() {
        if (this.messageView != null) {
            this.messageView.setText(this.message);
        }

        // An empty or null message hides the text view entirely rather than leaving blank space.
        if (TextUtils.isEmpty(this.message)) {
            this.messageView.setVisibility(View.GONE);
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(this.progressVisible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        // Only stores the text, and does not call the parent. It reaches the screen when onCreate
        // calls updateViews.
        this.message = message;
    }


    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }


    @Override
    public void setIndeterminate(boolean indeterminate) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }
}
