/*
 * Cycles CozyCommon.timerSeconds through four values with a matching countdown image, and rewrites
 * the button label from the new value.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsara.Common.CozyCommon;

/**
 * The timer popup's seconds button: steps the countdown 2 -> 5 -> 10 -> 15 -> 2 s, with its image
 * and "N sec" text.
 */
class TimerSecListener implements View.OnClickListener {
	final CozyCamera camera;
	final ImageView image;
	final Button button;

	TimerSecListener(CozyCamera camera, ImageView image, Button button) {
		this.camera = camera;
		this.image = image;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		switch (CozyCommon.timerSeconds) {
		case 2:
			CozyCommon.timerSeconds = 5;
			image.setImageResource(R.drawable.timer_count5);
			break;
		case 5:
			CozyCommon.timerSeconds = 10;
			image.setImageResource(R.drawable.timer_count10);
			break;
		case 10:
			CozyCommon.timerSeconds = 15;
			image.setImageResource(R.drawable.timer_count15);
			break;
		// Any value other than 2, 5 or 10, 15 included, goes to 2 s, so an unexpected stored value
		// also lands back in the cycle.
		default:
			CozyCommon.timerSeconds = 2;
			image.setImageResource(R.drawable.timer_count2);
			break;
		}
		// With timerSeconds 10 the label is 10, a space and the strTimerSec text.
		button.setText(CozyCommon.timerSeconds + " " + camera.getString(R.string.strTimerSec));
	}
}
