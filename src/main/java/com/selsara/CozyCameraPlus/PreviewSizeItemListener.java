/*
 * Built with the current preview size, so picking that same entry again neither saves nor
 * restarts.
 */
package com.selsara.CozyCameraPlus;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

import com.selsara.Common.CozyCommon;

/**
 * The preview-size list: a size other than the current (width, height) is saved and the camera
 * restarts at it. The popup closes either way.
 */
class PreviewSizeItemListener implements AdapterView.OnItemClickListener {
	final CozyCamera camera;
	final int width, height;

	PreviewSizeItemListener(CozyCamera camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListTouchListener.closePopup(camera);
		// The popup list's order must match cozyCommon.previewSizes, which supplies the chosen
		// size.
		Camera.Size size = camera.cozyCommon.previewSizes.get(position);
		if (size.width != width || size.height != height) {
			CozyCommon.previewWidth = size.width;
			CozyCommon.previewHeight = size.height;
			camera.cozyCommon.savePreferences();
			// startCamera runs only when restartCamera returns true; on false the new size stays
			// saved, but the camera is not started here.
			if (camera.restartCamera()) {
				camera.startCamera();
			}
		}
	}
}
