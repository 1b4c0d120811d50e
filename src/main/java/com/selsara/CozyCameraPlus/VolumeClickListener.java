/*
 * Each click flips the shared hdVolumeUp flag and relabels both buttons from it, so the two labels
 * always show opposite roles, whichever button was pressed.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.Button;

import com.selsara.Common.CozyCommon;

/**
 * The settings popup's two volume-key buttons: either one swaps the roles of volume up and down
 * (HD picture / flashlight).
 */
class VolumeClickListener implements View.OnClickListener {
	final Button up, down;

	/**
	 * The camera argument is accepted but not stored.
	 */
	VolumeClickListener(CozyCamera camera, Button up, Button down) {
		this.up = up;
		this.down = down;
	}

	@Override
	public void onClick(View v) {
		CozyCommon.hdVolumeUp = !CozyCommon.hdVolumeUp;
		up.setText(CozyCommon.hdVolumeUp ? R.string.strHDPicture : R.string.strFlashlight);
		down.setText(CozyCommon.hdVolumeUp ? R.string.strFlashlight : R.string.strHDPicture);
	}
}
