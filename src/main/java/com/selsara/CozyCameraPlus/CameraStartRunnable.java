/*
 * Loads the newest saved thumbnail on a background thread, then shows it on the gallery button
 * from the UI thread.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;

import com.selsara.Common.CozyCommon;

/**
 * Runs off the UI thread when the camera starts: reads the newest photo's thumbnail from the
 * camera folder and puts it on the gallery button.
 */
class CameraStartRunnable implements Runnable {
	final CozyCamera camera;

	CameraStartRunnable(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		final Bitmap thumbnail = CozyCommon.loadLatestThumbnail();
		// When there is no thumbnail, the button and thumbnailBitmap keep what they had.
		if (thumbnail != null) {
			camera.runOnUiThread(new Runnable() {
				public void run() {
					// The static field and the view are both set on the UI thread.
					CozyCamera.thumbnailBitmap = thumbnail;
					camera.btnGallery.setImageBitmap(thumbnail);
				}
			});
		}
	}
}
