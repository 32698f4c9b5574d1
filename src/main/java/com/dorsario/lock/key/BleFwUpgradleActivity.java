/*
 * Runs a firmware upgrade for the lock whose MAC address arrives in the "mac" intent extra,
 * forwarding lifecycle calls to a FirmwareUpgrader and reflecting its callbacks in the UI. The
 * submit button stays disabled until onReady, and a tap disables it again before starting so the
 * upgrade starts once. Progress is shown as a bare number, and success opens a dialog whose OK
 * button closes the screen.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.lock.library.firmware.FirmwareUpgrader;
import com.dorsario.lock.lite.R;

public class BleFwUpgradleActivity extends Activity implements View.OnClickListener, FirmwareUpgrader.UpgradeListener {

    private FirmwareUpgrader firmwareUpgrader;
    private Button submitButton;
    private TextView progressText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        submitButton = (Button) findViewById(R.id.firmware_update_btn_submit);
        progressText = (TextView) findViewById(R.id.firmware_update_tv_progress);

        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        // The activity is the upgrade listener, so onReady, onProgress and onUpgradeSuccess land
        // here.
        firmwareUpgrader = new FirmwareUpgrader(getIntent().getStringExtra("mac"), this);
        firmwareUpgrader.attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        firmwareUpgrader.onResume();
    }

    @Override
    protected void onDestroy() {
        // The upgrader is released before the activity's own teardown.
        firmwareUpgrader.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Disabled before starting so a second tap cannot start another upgrade; only onReady
        // enables it again.
        submitButton.setEnabled(false);
        firmwareUpgrader.startUpgrade();
    }

    @Override
    public void onProgress(int p) {
        // The raw integer is shown with no unit or percent sign.
        progressText.setText(String.valueOf(p));
    }

    @Override
    public void onReady() {
        submitButton.setEnabled(true); 
    }

    @Override
    public void onUpgradeSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.firmware_lock_update_success_specification);
        builder.setPositiveButton(getString(R.string.update_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

}
