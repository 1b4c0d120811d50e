/*
 * Keeps the preview's mColorEffect index and the camera setting in step, using the list position
 * both as the stored index and to look up the effect name.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.AdapterView;

/**
 * The colour-effect list: sets the chosen effect on the camera (HCamera.setColorEffect) and closes
 * the popup.
 */
class EffectItemListener implements AdapterView.OnItemClickListener {
	final CozyCamera camera;

	EffectItemListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup list's order must match listColorEffects, since the same position indexes
		// both.
		camera.cameraPreview.mColorEffect = position;
		camera.cameraHolder.setColorEffect(camera.cameraPreview.listColorEffects.get(position));
		ListTouchListener.closePopup(camera);
	}
}
