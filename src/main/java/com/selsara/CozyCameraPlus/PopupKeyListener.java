/*
 * One listener class for two screens: the constructor used sets either camera or creator, and
 * onKey branches on camera being non-null.
 */
package com.selsara.CozyCameraPlus;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes the popup that holds this listener: the camera screen's menu popup (and its 5 s
 * auto-close, message 22) or the GIF creator's start/end popup.
 */
class PopupKeyListener implements View.OnKeyListener {
	CozyCamera camera;
	AnimatedGIFCreater creator;

	PopupKeyListener(CozyCamera camera) {
		this.camera = camera;
	}

	PopupKeyListener(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		// Only the release closes the popup, while every Back event is consumed, so neither the
		// press nor the release goes on to other handlers.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (camera != null) {
				ListTouchListener.closePopup(camera);
			} else if (creator.startEndPopup != null) {
				creator.startEndPopup.dismiss();
				creator.startEndPopup = null;
			}
		}
		return true;
	}
}
