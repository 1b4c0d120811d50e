/*
 * Turns the delay bar's position into the creator's frameDelay, which a new GifEncoder copies once
 * when it is built.
 */
package com.selsara.CozyCameraPlus;

import android.widget.SeekBar;

/**
 * The delay bar: each frame of the preview and the GIF shows for (progress + 1) * 10 ms (progress 9
 * gives the default 100 ms), shown in txtGIFDelay.
 */
class DelaySeekListener implements SeekBar.OnSeekBarChangeListener {
	final AnimatedGIFCreater creator;

	DelaySeekListener(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 gives 10 ms and 4 gives 50 ms, so the delay is never zero.
		creator.frameDelay = (progress + 1) * 10;
		creator.txtDelay.setText(creator.frameDelay + " ms");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
