/*
 * SeekBar listener that stores the chosen burst length in CozyCommon.burstNum and shows it in the
 * label.
 */
package com.selsara.CozyCameraPlus;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selsara.Common.CozyCommon;

/**
 * The timer popup's burst bar: the number of frames the timer shoots (0 = one photo), shown in
 * its label.
 */
class BurstSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TextView text;

	/**
	 * The camera argument is not kept, only the label.
	 */
	BurstSeekListener(CozyCamera camera, TextView text) {
		this.text = text;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change is stored, whether it comes from the user or from setProgress, because
		// fromUser is not checked.
		CozyCommon.burstNum = progress;
		text.setText("" + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
