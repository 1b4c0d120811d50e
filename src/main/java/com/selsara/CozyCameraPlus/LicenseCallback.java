/*
 * Callback for the licence check; b posts its dialog to the UI thread, since the answer may arrive
 * on another thread.
 */
package com.selsara.CozyCameraPlus;

import android.util.Log;

/**
 * The licence check's answer: a licensed user just goes on; otherwise the licence error dialog
 * shows (its buttons close the screen).
 */
class LicenseCallback implements com.a.a.a.a.m {
	final CozyCamera camera;

	LicenseCallback(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void a(int reason) {
		Log.d("selsara", "License OK");
	}

	@Override
	public void b(int reason) {
		camera.runOnUiThread(new Runnable() {
			public void run() {
				// A screen that is already closing gets no dialog.
				if (!camera.isFinishing()) {
					camera.showLicenseError();
				}
			}
		});
	}
}
