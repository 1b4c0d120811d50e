/*
 * Builds a market: view link from the package name, so it follows the app's own id.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rating dialog's Go: opens this app's page in the store app.
 */
class PositiveListener implements DialogInterface.OnClickListener {
	final Activity activity;

	PositiveListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			// When no app handles the market link, the exception is swallowed and nothing else
			// happens.
			activity.startActivity(store);
		} catch (Exception e) {
		}
	}
}
