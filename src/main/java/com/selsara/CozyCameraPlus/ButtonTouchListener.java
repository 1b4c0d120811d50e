/*
 * Touch listener for buttons. On a press it plays a short grow animation, and for BtnBurst it also
 * sends camera-key down and up events. It never consumes the touch, so the normal click handling
 * still runs.
 */
package com.selsara.CozyCameraPlus;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Gives a pressed button the short shrink-and-grow feedback. The touch is not consumed, so the
 * button's click and long click still follow. The camera's BtnBurst is the camera key on screen:
 * held, it shoots a burst.
 */
class ButtonTouchListener implements View.OnTouchListener {
	final Activity activity;

	ButtonTouchListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Scales from 80% to 100% around the button's centre over 200 ms.
			Animation anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(200);
			v.startAnimation(anim);
		}
		if (v.getId() == R.id.BtnBurst) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The button sends a camera key press to the activity, so the on-screen button and
				// the hardware camera key go through the same key handling.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
			}
		}
		return false;
	}
}
