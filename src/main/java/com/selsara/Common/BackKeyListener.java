/*
 * Key listener for the confirm popup: when the back key is released, it sends the popup's cancel
 * message to its result handler and closes the popup.
 */
package com.selsara.Common;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back on the confirm popup cancels it: sends its cancel message and closes it.
 */
public class BackKeyListener implements View.OnKeyListener {
	CozyCommon common;

	public BackKeyListener(CozyCommon common) {
		this.common = common;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			common.resultHandler.sendEmptyMessage(common.cancelWhat);
			common.dismissPopup();
		}
		// The back key's down event is consumed as well, so the cancel message and the close run
		// once, on release.
		return true;
	}
}
