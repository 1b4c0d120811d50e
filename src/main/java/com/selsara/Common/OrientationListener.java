/*
 * Turns the sensor angle into the nearest quarter turn and stores two static values from it: the
 * EXIF orientation for frames and the popup layout mode. When a camera is attached, the camera
 * rotates its controls each time the layout mode flips.
 */
package com.selsara.Common;

import android.content.Context;
import android.media.ExifInterface;
import android.view.OrientationEventListener;

import com.selsara.CozyCameraPlus.CozyCamera;

/**
 * Follows how the device is held. orientationMode gets the EXIF orientation of a frame taken now
 * on the landscape camera screen (1 when held landscape, 6 when held upright); popupLayoutMode is
 * 1 while the device is held upright, 0 in landscape. The camera's listener turns the buttons when
 * that mode changes.
 */
public class OrientationListener extends OrientationEventListener {
	/** EXIF orientation for the device turned 0, 90, 180 and 270 degrees from upright. */
	static final int[] EXIF_ORIENTATIONS = {ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180,
			ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_NORMAL};
	CozyCamera camera;
	/**
	 * It starts at -1, so the first valid reading always rotates the camera's controls.
	 */
	int mode = -1;

	/**
	 * No camera is kept with this constructor, so only the two static values are updated.
	 */
	public OrientationListener(CozyCommon common, Context context, int rate) {
		super(context, rate);
	}

	public OrientationListener(CozyCamera camera, Context context, int rate) {
		super(context, rate);
		this.camera = camera;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) return;
		// Adding 45 rounds to the nearest quarter: 100° gives 145/90 = 1, which means ROTATE_180
		// and layout 0, and 350° gives 395/90 % 4 = 0, which means ROTATE_90 and layout 1.
		int quarter = (orientation + 45) / 90 % 4;
		CozyCommon.orientationMode = EXIF_ORIENTATIONS[quarter];
		CozyCommon.popupLayoutMode = quarter % 2 == 0 ? 1 : 0;
		if (camera != null && mode != CozyCommon.popupLayoutMode) {
			mode = CozyCommon.popupLayoutMode;
			camera.animateRotation(mode, true);
		}
	}
}
