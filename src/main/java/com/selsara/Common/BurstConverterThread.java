/*
 * Worker that turns the frames of the last burst into bitmaps for the GIF creator and the camera.
 * It reports twice: once to handler with an ok or cancel message, and once to a completion handler
 * that may be set before or after the work ends. The monitor on this object makes sure the
 * completion message goes out exactly once.
 */
package com.selsara.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;


/**
 * Converts the NV21 frames of common.savedFrames into common.bitmapCache, turned upright by each
 * frame's orientation. Half size in RGB_565, the share computeMaxBufferCount leaves per frame.
 * Reports the end to the camera (ok / cancel) and, once set, to the GIF creator.
 */
public class BurstConverterThread extends Thread {
	CozyCommon common;
	Handler handler, completionHandler;
	int okWhat, cancelWhat, completionCancelWhat, doneWhat;
	/**
	 * volatile, because quit() comes from another thread while the loop polls this flag.
	 */
	volatile boolean quit = false;
	/**
	 * finished is written and read only under this object's lock, here and in
	 * setCompletionHandler.
	 */
	boolean finished = false;

	public BurstConverterThread(CozyCommon common) {
		this.common = common;
	}

	public void setHandler(Handler h, int okWhat, int cancelWhat) {
		handler = h;
		this.okWhat = okWhat;
		this.cancelWhat = cancelWhat;
	}

	/** If the conversion has already ended, the result is sent at once. */
	public synchronized void setCompletionHandler(Handler h, int cancelWhat, int doneWhat) {
		completionHandler = h;
		completionCancelWhat = cancelWhat;
		this.doneWhat = doneWhat;
		if (finished) notifyCompletion();
	}

	public void quit() {
		quit = true;
	}

	@Override
	public void run() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Every side is halved, so a 1920x1080 frame decodes to 960x540, with two bytes per pixel
		// in RGB_565.
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// getCount() is read again on every pass, and a quit stops the loop before the next frame.
		for (int p = 0; p < common.savedFrames.getCount() && !quit; p++) {
			int slot = common.savedFrames.getSlot(p);
			byte[] jpeg = common.frameToJpeg(slot, 90);
			Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			int o = common.frameInfos[slot].getOrientation();
			// Only the three rotating EXIF values turn the bitmap; every other value, mirrored
			// ones included, leaves it as decoded.
			int angle = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (angle != 0) b = CozyCommon.rotateAndRecycle(b, angle);
			// A bitmap cached from an earlier conversion of the same slot is recycled before it is
			// replaced.
			if (common.bitmapCache[slot] != null) common.bitmapCache[slot].recycle();
			common.bitmapCache[slot] = b;
		}
		// The camera is told before finished is set, so its message is not held back by the
		// completion handler.
		if (handler != null) handler.sendEmptyMessage(quit ? cancelWhat : okWhat);
		synchronized (this) {
			finished = true;
			if (completionHandler != null) notifyCompletion();
		}
	}

	/** doneWhat when all frames are converted; cancelWhat with arg1 = 0 (no frames left) when quit. */
	void notifyCompletion() {
		// Called only while the lock on this object is held, from one of the two synchronized
		// places.
		if (quit) {
			completionHandler.sendMessage(completionHandler.obtainMessage(completionCancelWhat, 0, 0));
		} else {
			completionHandler.sendEmptyMessage(doneWhat);
		}
	}
}
