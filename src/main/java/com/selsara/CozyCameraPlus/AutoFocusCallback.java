/*
 * Callback for the end of an autofocus run: it clears the camera's focusing flag and restores
 * continuous focus. It runs the same way whether focusing succeeded or failed.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;

/**
 * The end of a focus run (CozyCamera.autoFocus): shot keys act again, and a continuous focus mode
 * that the run replaced is put back.
 */
class AutoFocusCallback implements Camera.AutoFocusCallback {
	final CozyCamera camera;

	AutoFocusCallback(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onAutoFocus(boolean success, Camera cam) {
		camera.focusing = false;
		camera.cameraPreview.setContinuousFocus();
	}
}
