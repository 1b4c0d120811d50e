/*
 * Notes orientation and time in defaultFrameInfo; the raw data argument is not read.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;

import com.selsara.Common.CozyCommon;

/**
 * Called when takePicture has captured the image, before the JPEG: that moment and the current
 * orientation are what EXIF records for the picture.
 */
class RawPictureCallback implements Camera.PictureCallback {
	final CozyCamera camera;

	RawPictureCallback(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		// orientationMode is read at capture time, so EXIF follows the phone's position when the
		// shutter fired.
		camera.cozyCommon.defaultFrameInfo.setOrientation(CozyCommon.orientationMode);
		camera.cozyCommon.defaultFrameInfo.setToNow();
	}
}
