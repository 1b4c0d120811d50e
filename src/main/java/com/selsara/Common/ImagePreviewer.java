/*
 * Shows bitmaps in an ImageView from any thread by posting to the UI thread. startPreview also
 * schedules a delayed message, which the caller can use to step frames. Once release runs, the
 * previewer stays released for good.
 */
package com.selsara.Common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows bitmaps in an ImageView, on the UI thread, scaled down to fit maxSize when larger. As a
 * previewer it also sends the set handler's what once each shown frame has had its delay. The fit,
 * quality and minSize arguments of the callers take no part.
 */
public class ImagePreviewer {
	Activity activity;
	ImageView view;
	Handler handler;
	int what;
	/**
	 * Never reset, so a released previewer shows nothing more.
	 */
	boolean released = false;

	public ImagePreviewer(Activity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	public void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	public void showBitmap(Bitmap b, int fit, int quality, int minSize, int maxSize) {
		if (b != null && Math.max(b.getWidth(), b.getHeight()) > maxSize) {
			float scale = (float) maxSize / Math.max(b.getWidth(), b.getHeight());
			// A 3200x2400 bitmap with a maxSize of 1600 scales by 0.5 to 1600x1200. The caller
			// keeps the original, which is not recycled here.
			b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
		}
		final Bitmap shown = b;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// released is checked when the posted code runs, so a release that comes between
				// the post and the run leaves the view empty.
				if (!released) view.setImageBitmap(shown);
			}
		});
	}

	/** Shows b, then after delayMs sends what to the handler, unless released by then. */
	public void startPreview(Bitmap b, int fit, int delayMs, int minSize, int maxSize) {
		showBitmap(b, fit, 100, minSize, maxSize);
		// The delay counts from this call, not from the moment the bitmap appears on screen.
		if (handler != null) handler.sendEmptyMessageDelayed(what, delayMs);
	}

	/** Stops the pending message and lets go of the shown bitmap, which its owner may recycle. */
	public void release() {
		released = true;
		// Only messages with this what are removed; other messages on the same handler are left
		// alone.
		if (handler != null) handler.removeMessages(what);
		view.setImageDrawable(null);
	}
}
