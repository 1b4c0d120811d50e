/*
 * The background half of a producer-consumer pair with GifHandler: all its work runs while holding
 * frameLock, which wait releases, so it touches cachedBitmap and newImage only while GifHandler
 * cannot.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;

/**
 * Prepares the preview's next frame off the UI thread: a copy of frame creator.newImage of the
 * range, scaled down to at most the screen's pixel count, left in cachedBitmap for GifHandler
 * (message 2) to show. Waits on frameLock while a prepared frame is unshown or nothing plays.
 */
class GifPlayerThread extends Thread {
	final AnimatedGIFCreater creator;
	boolean quit = false;

	GifPlayerThread(AnimatedGIFCreater creator) {
		this.creator = creator;
		setDaemon(true);
	}

	/** Once this returns, the thread no longer touches cachedBitmap. */
	void quit() {
		synchronized (creator.frameLock) {
			quit = true;
			creator.frameLock.notify();
		}
	}

	@Override
	public void run() {
		synchronized (creator.frameLock) {
			while (!quit) {
				if (AnimatedGIFCreater.cachedBitmap == null) {
					Bitmap frame = creator.loader.load(creator.newImage);
					if (frame != null) AnimatedGIFCreater.cachedBitmap = fit(frame);
				}
				try {
					// Polls while the wanted frame is still being converted; else waits for GifHandler.
					creator.frameLock.wait(AnimatedGIFCreater.cachedBitmap == null && creator.newImage >= 0 ? 50 : 0);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	Bitmap fit(Bitmap frame) {
		// Scaling keeps the aspect ratio and matches the pixel count: a 4000x3000 frame on a
		// 2,073,600-pixel screen gets a scale of about 0.416 and becomes 1662x1247.
		double scale = Math.sqrt((double) creator.screenArea / (frame.getWidth() * frame.getHeight()));
		// Even a small frame is copied, so GifHandler can recycle what it shows without freeing a
		// bitmapCache entry.
		if (scale >= 1) return frame.copy(Bitmap.Config.ARGB_8888, false);
		return Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale), true);
	}
}
