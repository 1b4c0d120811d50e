/*
 * Writes the bar's value straight into skipFrames, which FrameLoader reads on every call, so the
 * next preview frame and the next GIF use it.
 */
package com.selsara.CozyCameraPlus;

import android.widget.SeekBar;

/**
 * The skip-frames bar: its progress is the number of frames left out between two frames of the
 * preview and the GIF, shown in txtGIFSkipFrames.
 */
class SkipFramesSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AnimatedGIFCreater creator;

	SkipFramesSeekListener(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 2 keeps every third frame: range frames 0, 3 and 6.
		creator.skipFrames = progress;
		creator.txtSkipFrames.setText("Skip " + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
