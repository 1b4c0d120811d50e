/*
 * Listener for the rating dialog's No button and its cancel: both just close the dialog.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The rating dialog's No and its cancel: the dialog closes and the screen stays as it was.
 */
class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Activity activity;

	CancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
