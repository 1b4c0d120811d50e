/*
 * Toggles CozyCommon.soundEnabled and sets both the text and the icon from the new value, so they
 * match it after every click.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsara.Common.CozyCommon;

/**
 * The timer popup's sound button: turns the countdown sound on or off, with its text and icon.
 */
class TimerSoundListener implements View.OnClickListener {
	final Button button;
	final ImageView image;

	TimerSoundListener(CozyCamera camera, Button button, ImageView image) {
		this.button = button;
		this.image = image;
	}

	@Override
	public void onClick(View v) {
		// The change is not saved here; TimerStartListener saves preferences when a countdown
		// starts.
		CozyCommon.soundEnabled = !CozyCommon.soundEnabled;
		button.setText(CozyCommon.soundEnabled ? R.string.strSoundOn : R.string.strSoundOff);
		image.setImageResource(CozyCommon.soundEnabled ? R.drawable.img_sound_on : R.drawable.img_sound_off);
	}
}
