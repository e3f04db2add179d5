/*
 * Builds the firmware screen: it sets the title, makes the back view close the screen, and on
 * every creation calls test() on the FirmwareDownloadController singleton, which is obtained with
 * this activity as its context.
 */
package com.lorvenor.wisensor.cloud.firmware;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.controller.FirmwareDownloadController;

/**
 * Firmware screen, shown to the admin user: reads the bundled firmware through the controller.
 */
public class FirmwareDownloadActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_download);
        ((TextView) findViewById(R.id.titleView)).setText("固件下载");
        // Back only finishes this activity, so the user returns to whichever screen opened it.
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FirmwareDownloadController.getInstance(this).test();
    }
}
