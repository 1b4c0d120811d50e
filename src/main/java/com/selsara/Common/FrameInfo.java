/*
 * EXIF data for one burst frame: the orientation, set when the frame is taken, and the capture
 * time in epoch milliseconds.
 */
package com.selsara.Common;

import android.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What EXIF records of one frame: its orientation (EXIF value, 1 = normal) and when it was taken.
 */
public class FrameInfo {
	int orientation = ExifInterface.ORIENTATION_NORMAL;
	/**
	 * Stays 0 until setToNow runs, and 0 formats as the epoch in the device's time zone.
	 */
	long time;

	public void setOrientation(int exifOrientation) {
		orientation = exifOrientation;
	}

	public void setToNow() {
		time = System.currentTimeMillis();
	}

	public int getOrientation() {
		return orientation;
	}

	/** The EXIF DateTime form, "yyyy:MM:dd HH:mm:ss". */
	public String getDateTime() {
		// Locale.US keeps the digits ASCII whatever the device language, and the time is formatted
		// in the default time zone.
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
