/*
 * The last step of a timer shot, after RawPictureCallback: hands the JPEG bytes to
 * showThumbnailData and restarts the preview.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;

/**
 * The timer's full-size picture: the JPEG is saved as it comes (with the EXIF data that
 * RawPictureCallback noted) and the preview, which takePicture stopped, runs again.
 */
class JpegPictureCallback implements Camera.PictureCallback {
	final CozyCamera camera;

	JpegPictureCallback(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		camera.showThumbnailData(data);
		camera.cameraPreview.startPreview();
		// Cleared last, after the preview runs again.
		camera.previewBusy = false;
	}
}
