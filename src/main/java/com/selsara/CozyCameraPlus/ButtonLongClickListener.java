/*
 * Long-click listener for three camera buttons: the timer, the effect list, and saving the last
 * burst as photos.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * Long clicks on the camera screen: BtnTimer starts the countdown with the saved timer settings,
 * BtnEffect opens the effect list, BtnGifRewind saves the last burst's frames as photos.
 */
class ButtonLongClickListener implements View.OnLongClickListener {
	final CozyCamera camera;

	ButtonLongClickListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.BtnTimer:
			// The countdown always starts again from the full timerSeconds.
			CozyCommon.timerSecondsLeft = CozyCommon.timerSeconds;
			camera.uiHandler.sendEmptyMessage(27);
			break;
		case R.id.BtnEffect:
			camera.showEffectDialog(v);
			break;
		case R.id.BtnGifRewind:
			if (!camera.cozyCommon.savedFrames.isEmpty()) {
				// This starts the save of every frame in savedFrames; with no burst, the long
				// click does nothing.
				camera.startBurstSaveThread();
			}
			break;
		}
		// Returning true consumes the long click, so no plain click follows it.
		return true;
	}
}
