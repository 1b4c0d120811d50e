/*
 * Stores the bar's value in CozyCommon.exposure and at once pushes the matching compensation to
 * the open camera through the preview's doSetParameters.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;
import android.widget.SeekBar;

import com.selsara.Common.CozyCommon;

/**
 * The exposure bar: 0..100 (CozyCommon.exposure) maps onto the camera's exposure compensation
 * range as CamSurface.initCamera does, 0 the minimum, 100 the maximum.
 */
class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {
	final CozyCamera camera;

	ExposureSeekListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		CozyCommon.exposure = progress;
		Camera.Parameters params = camera.cameraPreview.mCamera.getParameters();
		// Linear map with integer division: for a range of -12..12, progress 50 gives 24 * 50 /
		// 100 - 12 = 0, and 33 gives 792 / 100 - 12 = -5.
		params.setExposureCompensation((params.getMaxExposureCompensation() - params.getMinExposureCompensation()) * progress / 100 + params.getMinExposureCompensation());
		camera.cameraPreview.doSetParameters(params);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
