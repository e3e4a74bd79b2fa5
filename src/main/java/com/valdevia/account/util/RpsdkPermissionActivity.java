/*
 * A short-lived screen that makes one permission round trip: onCreate starts the system request,
 * and the system's answer later arrives in onRequestPermissionsResult, which replies and closes.
 */
package com.valdevia.account.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Asks for the camera permission, then answers the ResultReceiver in extra "result_receiver":
 * 1 when granted, 0 otherwise. It finishes once it has answered.
 */
public class RpsdkPermissionActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as denied, so the caller still gets 0.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        // Without the extra, no one is told, but the activity still finishes.
        if (receiver != null) {
            receiver.send(granted ? 1 : 0, null);
        }
        finish();
    }
}
