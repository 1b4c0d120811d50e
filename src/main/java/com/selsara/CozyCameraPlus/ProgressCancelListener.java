/*
 * Clears creator.encoder right after quitting it, so the old encoder's run skips its own
 * dismissProgressDialog and GifHandler ignores any later frame request (message 3).
 */
package com.selsara.CozyCameraPlus;

import android.content.DialogInterface;

/**
 * Cancelling the GIF creator's progress dialog (back key or the timeout, message 5) stops the
 * encoder, which deletes its unfinished file.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final AnimatedGIFCreater creator;

	ProgressCancelListener(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (creator.encoder != null) {
			creator.encoder.quit();
			creator.encoder = null;
		}
		// Drops the pending timeout too.
		creator.dismissProgressDialog();
	}
}
