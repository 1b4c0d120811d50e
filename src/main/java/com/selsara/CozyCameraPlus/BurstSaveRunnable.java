/*
 * Starts the auto-save worker on the frames of the last burst. Results come back to the camera's
 * UI handler as 18 when done or 19 when cancelled.
 */
package com.selsara.CozyCameraPlus;

import com.selsara.Common.CozyCommon;

/**
 * The daemon of startBurstSaveThread: hands the last burst (savedFrames) to the auto-saver, which
 * saves every frame, oldest first, as a JPEG photo with its EXIF data and reports the last
 * thumbnail (18).
 */
class BurstSaveRunnable implements Runnable {
	final CozyCamera camera;

	BurstSaveRunnable(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		CozyCommon common = camera.cozyCommon;
		// Only the ring positions and count are copied, so the saver reads the same slots that
		// savedFrames points to.
		common.pendingFrames.copyFrom(common.savedFrames);
		common.createAutoSaveThread();
		// The target is set before the saver resumes, so the final message has a handler to go to.
		common.setAutoSaveTarget(camera.uiHandler, 18, 19);
		common.resumeAutoSave();
	}
}
