/*
 * A themed Dialog whose owner activity is set at construction; all of its content comes from the
 * caller.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Plain modal dialog that shows only the content view its caller adds (a progress spinner). The
 * activity owns it.
 */
class WaitDialog extends Dialog {
	public WaitDialog(Activity activity, Context context, int theme) {
		super(context, theme);
		setOwnerActivity(activity);
	}
}
