/*
 * Static helpers for the start screen: listing the photo folder and choosing a decode sample size.
 */
package com.selsara.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Image helpers for the start screen.
 */
public class HImageUtils {
	/** Names of the images (.jpg, .jpeg, .png, .gif) in folder, newest first; null when none. */
	public static ArrayList<String> getImageList(String folder) {
		String[] names = new File(folder).list();
		// File.list returns null when the folder is missing or cannot be read, and so does this
		// method.
		if (names == null) return null;
		ArrayList<String> list = new ArrayList<String>();
		for (String name : names) {
			// The name is lowercased first, so ".JPG" counts, and matches() has to cover the whole
			// name.
			if (name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) list.add(name);
		}
		if (list.isEmpty()) return null;
		Collections.sort(list, new FileNameComparator());
		return list;
	}

	/** The largest power of two that keeps both sides of the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A view not laid out yet asks for 0: full size then, as the loop below would overflow.
		if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
		// For a 4000x3000 image and a 1000x750 request, the size grows to 2 and then 4 (1000x750
		// still fits), and stops before 8 (500 < 1000), so 4 is returned.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Turns the bitmap 90 degrees clockwise; the source is recycled. */
	public static Bitmap BmpRotateRight(Bitmap bitmap) {
		return CozyCommon.rotateAndRecycle(bitmap, 90);
	}
}
