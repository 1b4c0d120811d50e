/*
 * Runs on the main looper and drives both the preview loop and the encoder's frame pump. For the
 * preview it swaps the frame GifPlayerThread left in cachedBitmap into currentBitmap under
 * frameLock, advances newImage and wakes the thread. For the encoder it turns each request into
 * the next frame in play order, or a finish.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Messages of the GIF creator: 2 show the next preview frame (sent by the ImagePreviewer after
 * each frame's delay), 3 frame request for the encoder (arg1 = frames left), 4 frames ready,
 * 5 progress dialog timeout.
 */
class GifHandler extends Handler {
	final AnimatedGIFCreater creator;

	GifHandler(AnimatedGIFCreater creator) {
		super(Looper.getMainLooper());
		this.creator = creator;
	}

	/** Plays the range once from its first frame in the play direction (message 4 and BtnPreview). */
	void replay() {
		synchronized (creator.frameLock) {
			if (AnimatedGIFCreater.cachedBitmap != null) {
				AnimatedGIFCreater.cachedBitmap.recycle();
				AnimatedGIFCreater.cachedBitmap = null;
			}
			// newImage 0 plus a notify makes GifPlayerThread prepare the first frame at once.
			creator.newImage = 0;
			creator.frameLock.notify();
		}
		removeMessages(2);
		creator.beginPreview();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			Bitmap shown = AnimatedGIFCreater.currentBitmap;
			synchronized (creator.frameLock) {
				if (AnimatedGIFCreater.cachedBitmap == null) {
					// Past the range's last frame the preview stops; otherwise the current frame stays
					// up for one more delay while GifPlayerThread prepares the next one.
					if (creator.newImage >= creator.loader.count()) creator.newImage = -1;
					if (creator.newImage < 0) break;
					shown = null;
				} else {
					AnimatedGIFCreater.currentBitmap = AnimatedGIFCreater.cachedBitmap;
					AnimatedGIFCreater.cachedBitmap = null;
					// currentImage gets the index now shown; newImage moves on to the one
					// GifPlayerThread should prepare next.
					creator.currentImage = creator.newImage++;
					creator.frameLock.notify();
				}
			}
			creator.beginPreview();
			// The old frame is recycled only after the swap and outside the lock; it came from
			// GifPlayerThread.fit, not straight from bitmapCache.
			if (shown != null) shown.recycle();
			break;
		case 3:
			if (creator.encoder == null) break;
			// The timeout counts from the last frame, not from the start.
			removeMessages(5);
			sendEmptyMessageDelayed(5, 60000);
			// With totalFrames 5, arg1 5 loads frame 0 and arg1 1 loads frame 4; arg1 0 or a
			// missing frame ends the GIF.
			Bitmap frame = creator.loader.load(creator.totalFrames - msg.arg1);
			if (msg.arg1 > 0 && frame != null) {
				creator.encoder.addFrame(frame);
			} else {
				creator.encoder.finish();
			}
			break;
		case 4:
			creator.btnPreview.setVisibility(View.VISIBLE);
			creator.btnSave.setVisibility(View.VISIBLE);
			((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
			replay();
			break;
		case 5:
			// Cancelling runs the dialog's ProgressCancelListener, which stops the encoder.
			creator.progressDialog.cancel();
			break;
		}
	}
}
