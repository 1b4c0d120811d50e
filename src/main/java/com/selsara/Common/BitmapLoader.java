/*
 * Decodes an image file on its own thread, shrunk by a power of two, into the static bitmap that
 * the receiver of what then reads. The first pass reads only the bounds, and those bounds choose
 * the sample size for the second pass.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * Decodes an image file (a GIF's first frame) into the static bitmap, halved until no side is
 * over 1600 pixels, then sends what to the handler. A loader marked stopped leaves bitmap alone
 * and sends nothing.
 */
public class BitmapLoader extends Thread {
	public static Bitmap bitmap;
	public boolean stopped = false;
	String path;
	Handler handler;
	int what;

	public BitmapLoader(Context context, String path, Handler handler, int what) {
		this.path = path;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and returns
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// For a 4000x3000 file: 4000/1 and 4000/2 are both over 1600, and 4000/4 = 1000 is not, so
		// inSampleSize ends at 4 and the bitmap decodes at 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) {
			options.inSampleSize *= 2;
		}
		Bitmap b = BitmapFactory.decodeFile(path, options);
		// The check comes after the slow decode, so a loader stopped during the decode neither
		// replaces bitmap nor sends a message.
		if (stopped) return;
		bitmap = b;
		handler.sendEmptyMessage(what);
	}
}
