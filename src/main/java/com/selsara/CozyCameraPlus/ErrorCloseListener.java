/*
 * One object serves as both the button listener and the cancel listener, so pressing the button or
 * cancelling the dialog ends the screen the same way; the dialog and button index are not read.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Close or cancel on the camera-error and licence-error dialogs: the screen cannot be used, so it
 * finishes.
 */
class ErrorCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Activity activity;

	ErrorCloseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
