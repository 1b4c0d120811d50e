/*
 * Press-and-release shutter; its two steps run on separate touch actions.
 */
package com.selsara.CozyCameraPlus;

import android.view.MotionEvent;
import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * The on-screen shutter BtnFocus: pressing focuses (when auto focus is on), releasing takes a
 * photo (showSaveUi).
 */
class FocusTouchListener implements View.OnTouchListener {
	final CozyCamera camera;

	FocusTouchListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (CozyCommon.autoFocus) {
				camera.autoFocus();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			camera.showSaveUi();
		}
		// Consuming every event keeps ACTION_UP coming to this listener; other actions such as
		// move or cancel do nothing, so a cancelled touch takes no photo.
		return true;
	}
}
