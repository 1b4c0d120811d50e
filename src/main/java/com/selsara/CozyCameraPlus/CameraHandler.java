/*
 * Start screen handler that runs its messages on the main thread: opening the camera in one of its
 * two modes and updating the main image.
 */
package com.selsara.CozyCameraPlus;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

/**
 * The start screen's messages: 1 opens the camera for the HS (auto-save) burst, 2 for the GIF
 * (select-save) burst, 11 shows mainBitmap, 12 starts the GIF loader, 13 shows what it loaded.
 */
class CameraHandler extends Handler {
	final CozyCamStarter starter;

	CameraHandler(CozyCamStarter starter) {
		// Tied to the main looper, so it can be created on any thread and still handles messages
		// on the UI thread.
		super(Looper.getMainLooper());
		this.starter = starter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 2:
			// CozyCommon.loadPreferences reads this when the camera starts.
			PreferenceManager.getDefaultSharedPreferences(starter).edit().putBoolean("AUTO_SAVE", msg.what == 1).commit();
			// The value was committed synchronously just above, so it is already in place when the
			// camera activity starts.
			starter.startActivity(new Intent(starter, CozyCamera.class));
			break;
		case 11:
			starter.refreshMainImage();
			break;
		case 12:
			starter.startLoader();
			break;
		case 13:
			starter.updateMainBitmap();
			break;
		}
	}
}
