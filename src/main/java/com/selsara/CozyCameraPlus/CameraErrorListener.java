/*
 * Camera error callback: it shows the camera error dialog on the UI thread.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;

/**
 * The camera reported an error (e.g. the camera service died): the camera error dialog shows.
 */
class CameraErrorListener implements Camera.ErrorCallback {
	final CozyCamera camera;

	CameraErrorListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onError(int error, Camera cam) {
		// runOnUiThread puts the dialog on the UI thread whichever thread the callback arrives on.
		camera.runOnUiThread(new Runnable() {
			public void run() {
				camera.showCameraError();
			}
		});
	}
}
