/*
 * Hands an OriginalShareModel to the system chooser as a plain-text ACTION_SEND and finishes at
 * once, showing no screen of its own.
 */
package com.dorsario.lock.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsario.lock.share.model.OriginalShareModel;

/**
 * Shares a model through the system share sheet: it opens the chooser with the title and the
 * text plus link, and closes itself.
 */
public class ShareActivity extends Activity {
    private static final String EXTRA_MODEL = "extra.share_model";

    public static void start(Activity activity, OriginalShareModel model) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(EXTRA_MODEL, model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no model in the extras, nothing is shared and the activity just closes.
        OriginalShareModel model = getIntent().getParcelableExtra(EXTRA_MODEL);
        if (model != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, model.getText());
            // The title serves both as the subject extra and as the chooser heading.
            startActivity(Intent.createChooser(send, model.getTitle()));
        }
        // Runs right after the chooser is opened, whether or not a model was found.
        finish();
    }
}
