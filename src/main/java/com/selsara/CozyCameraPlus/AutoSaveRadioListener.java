/*
 * Click listener for the auto-save popup's radio buttons. It switches between auto-save and
 * select-save, updates the icons, saves the setting, and closes the popup.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * The auto-save popup's two radio buttons: auto-save when radioAutoSave is clicked, select-save
 * otherwise. The save button's icon follows, the choice is saved and the popup closes.
 */
class AutoSaveRadioListener implements View.OnClickListener {
	final CozyCamera camera;

	AutoSaveRadioListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(View v) {
		// Frames of a select-save burst are not to be saved by the next auto-save burst.
		if (v.getId() == R.id.radioAutoSave && !CozyCommon.autoSave) camera.cozyCommon.pendingFrames.reset(CozyCommon.bufferCount);
		// The check above reads autoSave before this line changes it, so the ring is reset only
		// when switching from select-save to auto-save.
		CozyCommon.autoSave = v.getId() == R.id.radioAutoSave;
		camera.updateIcons();
		camera.cozyCommon.savePreferences();
		ListTouchListener.closePopup(camera);
	}
}
