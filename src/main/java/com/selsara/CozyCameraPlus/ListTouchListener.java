/*
 * Keeps a camera menu popup open while the user works in it: every touch pushes the pending
 * message 22 back by another 5 s.
 */
package com.selsara.CozyCameraPlus;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on a popup list restarts the popup's 5 s auto-close (message 22). The touch is not
 * consumed, so the list still scrolls and clicks. closePopup is the popup listeners' shared close.
 */
class ListTouchListener implements View.OnTouchListener {
	final CozyCamera camera;

	ListTouchListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		camera.uiHandler.removeMessages(22);
		camera.uiHandler.sendEmptyMessageDelayed(22, 5000);
		return false;
	}

	// Closes the camera's menu popup, if one is open, and drops its 5 s auto-close (message 22).
	static void closePopup(CozyCamera camera) {
		// Removed before the null check, so a leftover auto-close is dropped even when no popup is
		// open.
		camera.uiHandler.removeMessages(22);
		if (camera.menuPopup != null) {
			camera.menuPopup.dismiss();
			camera.menuPopup = null;
		}
	}
}
