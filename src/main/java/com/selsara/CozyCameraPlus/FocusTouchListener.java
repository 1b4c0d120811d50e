package com.selsara.CozyCameraPlus;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * The on-screen shutters. BtnFocus: pressing focuses (when auto focus is on), releasing takes a
 * photo (showSaveUi). BtnBurst is the camera key on screen: held, it shoots a burst.
 */
class FocusTouchListener implements View.OnTouchListener {
	final CozyCamera camera;

	FocusTouchListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (v.getId() == R.id.BtnBurst) {
			if (action == MotionEvent.ACTION_DOWN) {
				camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			if (CozyCommon.autoFocus) {
				camera.autoFocus();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			camera.showSaveUi();
		}
		return true;
	}
}
