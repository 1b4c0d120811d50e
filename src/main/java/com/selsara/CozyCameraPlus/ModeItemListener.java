/*
 * Stores the chosen scene-mode name in cozyCommon.selectedSceneMode and leaves the camera change
 * to the UI handler's message 24.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.AdapterView;

/**
 * The scene-mode list: the chosen mode name (the list shows the preview's supportedSceneModes) is
 * applied through message 24 and the popup closes.
 */
class ModeItemListener implements AdapterView.OnItemClickListener {
	final CozyCamera camera;

	ModeItemListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name comes from the adapter itself, so whatever the list shows is exactly what gets
		// set.
		camera.cozyCommon.selectedSceneMode = (String) parent.getItemAtPosition(position);
		camera.uiHandler.sendEmptyMessage(24);
		ListTouchListener.closePopup(camera);
	}
}
