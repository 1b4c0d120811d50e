/*
 * Builds a mailto intent with no address and a subject of the app name plus the device model in
 * brackets, so the mail says which device had the problem.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Contact on the camera-error and licence-error dialogs: opens a mail about the problem in the
 * user's mail app, then finishes the screen like Close does.
 */
class ErrorContactListener implements DialogInterface.OnClickListener {
	final Activity activity;

	ErrorContactListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " [" + Build.MODEL + "]");
		try {
			activity.startActivity(mail);
		} catch (Exception e) {
		}
		// Runs even when no app takes the mail, because the empty catch swallows the failure to
		// start it.
		activity.finish();
	}
}
