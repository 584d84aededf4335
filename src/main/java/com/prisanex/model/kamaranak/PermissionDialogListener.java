/*
 * Requests storage write permission when the user confirms the rationale dialog from
 * Gallery129589, reusing its pending request code so onRequestPermissionsResult can resume the
 * wallpaper action; cancel does nothing.
 */
package com.prisanex.model.kamaranak;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
	final Gallery129589 activity;

	PermissionDialogListener(Gallery129589 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: // positive button
			ActivityCompat
					.requestPermissions(
							activity,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							activity.pendingRequestCode);
			break;
		default:
			break;
		}
	}
}
