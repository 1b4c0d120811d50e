/*
 * Order matters: the popup closes and the settings are saved before timerSecondsLeft is loaded
 * from timerSeconds and the first tick is posted.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * The timer popup's start button: closes the popup, saves the timer settings and starts the
 * countdown (timerSecondsLeft, message 27 ticks it).
 */
class TimerStartListener implements View.OnClickListener {
	final CozyCamera camera;

	TimerStartListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(View v) {
		ListTouchListener.closePopup(camera);
		camera.cozyCommon.savePreferences();
		CozyCommon.timerSecondsLeft = CozyCommon.timerSeconds;
		// Sent as a message, so the first tick runs on the handler after this click returns.
		camera.uiHandler.sendEmptyMessage(27);
	}
}
