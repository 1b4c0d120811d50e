package com.selsara.CozyCameraPlus;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

/**
 * The colour-effect list: sets the chosen effect on the camera as nextColorEffect does and closes
 * the popup.
 */
class EffectItemListener implements AdapterView.OnItemClickListener {
	final CozyCamera camera;

	EffectItemListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CamSurface preview = camera.cameraPreview;
		Camera.Parameters ps = preview.mCamera.getParameters();
		preview.mColorEffect = position;
		ps.setColorEffect(preview.listColorEffects.get(position));
		preview.doSetParameters(ps);
		ListTouchListener.closePopup(camera);
	}
}
