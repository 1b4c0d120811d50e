/*
 * Flips CozyCommon.internalStorage, then lets updateStorageDir work from the new choice before the
 * button text and prepareStorage follow.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.Button;

import com.selsara.Common.CozyCommon;

/**
 * The settings popup's storage button: switches between internal and external storage (external
 * falls back to internal when no card is found), shows the result and prepares the folders.
 */
class StorageClickListener implements View.OnClickListener {
	final CozyCamera camera;
	final Button button;

	StorageClickListener(CozyCamera camera, Button button) {
		this.camera = camera;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		CozyCommon.internalStorage = !CozyCommon.internalStorage;
		// The button text is set after this call, from internalStorage as it then stands.
		camera.cozyCommon.updateStorageDir();
		button.setText(CozyCommon.internalStorage ? R.string.strInternal : R.string.strExternal);
		camera.prepareStorage();
	}
}
