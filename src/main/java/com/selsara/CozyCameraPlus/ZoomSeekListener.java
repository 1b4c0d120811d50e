/*
 * Stores each bar position in the shared zoomSetting and, when the camera zooms, writes the scaled
 * step into the camera's parameters.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;
import android.widget.SeekBar;

import com.selsara.Common.CozyCommon;

/**
 * The zoom bar and zoom keys: 0..100 (CozyCommon.zoomSetting) maps onto the camera's zoom steps
 * 0..maxZoom, where the camera zooms (CozyCommon.zoomSupported).
 */
class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
	final CozyCamera camera;

	ZoomSeekListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		CozyCommon.zoomSetting = progress;
		if (CozyCommon.zoomSupported) {
			Camera.Parameters params = camera.cameraPreview.mCamera.getParameters();
			// Integer scaling truncates: with maxZoom 30, progress 50 gives step 15 and progress
			// 70 gives step 21.
			params.setZoom(camera.maxZoom * progress / 100);
			camera.cameraPreview.doSetParameters(params);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
