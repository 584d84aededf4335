/*
 * Handles the buttons of Gallery129585's storage-permission rationale dialog: OK requests
 * WRITE_EXTERNAL_STORAGE with the activity's current request code, and Cancel does nothing.
 */
package com.prisanex.model.kamaranak;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    final Gallery129585 activity;

    PermissionRationaleListener(Gallery129585 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The request code was set before the dialog opened and routes the answer to
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.permissionRequestCode);
                break;
        }
    }
}
