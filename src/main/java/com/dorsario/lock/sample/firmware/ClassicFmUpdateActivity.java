/*
 * Shows the firmware update layout in a fixed "no package" state: the submit button is disabled
 * and the progress text shows the no-zip error. EXTRA_MAC is defined as the key for the lock's
 * MAC, but onCreate never reads it.
 */
package com.dorsario.lock.sample.firmware;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.lock.lite.R;

/**
 * Upgrade screen for a lock that entered upgrade mode over classic (non-BLE) Bluetooth; the lock's
 * MAC arrives in EXTRA_MAC. This app holds no firmware image for classic mode, so the screen says
 * that no package was found and keeps the update button disabled.
 */
public class ClassicFmUpdateActivity extends Activity {
    public static final String EXTRA_MAC = "extra.mac";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        Button submitButton = (Button) findViewById(R.id.firmware_update_btn_submit);
        TextView progressText = (TextView) findViewById(R.id.firmware_update_tv_progress);
        // No click listener is set, so disabling the button is all that stops an update being
        // started from this screen.
        submitButton.setEnabled(false);
        progressText.setText(R.string.firmware_hint_error_no_zip);
    }
}
