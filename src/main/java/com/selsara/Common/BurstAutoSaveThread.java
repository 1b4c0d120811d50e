/*
 * Auto-save worker: it empties the pending ring one frame at a time, converts each frame to a JPEG
 * and writes it out, and keeps only the newest thumbnail. quit stops it between frames, and the
 * target set by setTarget hears the outcome.
 */
package com.selsara.Common;

import android.graphics.Bitmap;
import android.os.Handler;


/**
 * Saves the frames held in common.pendingFrames, oldest first, as JPEG files with EXIF into
 * CozyCommon.cameraDir (thumbnails into thumbnailDir), dropping each from the ring once saved.
 * The ring is busy meanwhile. Sends okWhat with the last thumbnail as obj, or cancelWhat when quit.
 */
public class BurstAutoSaveThread extends Thread {
	CozyCommon common;
	Handler target;
	int okWhat, cancelWhat;
	/**
	 * volatile, because quit() is called from another thread while run() polls this flag before
	 * each frame.
	 */
	volatile boolean quit = false;

	public BurstAutoSaveThread(CozyCommon common) {
		this.common = common;
	}

	public void setTarget(Handler h, int okWhat, int cancelWhat) {
		target = h;
		this.okWhat = okWhat;
		this.cancelWhat = cancelWhat;
	}

	public void quit() {
		quit = true;
	}

	@Override
	public void run() {
		FrameQueue frames = common.pendingFrames;
		Bitmap thumbnail = null;
		int slot;
		// The ring is marked busy before the first slot is read and cleared only after the loop
		// and the reset, so nothing else sees a half-saved ring.
		frames.setBusy(true);
		// getSlot(0) returns -1 once no frame is left, which ends the loop. A quit ends it too,
		// with the remaining frames still counted in the ring.
		while (!quit && (slot = frames.getSlot(0)) >= 0) {
			Bitmap t = common.saveJpegWithExif(CozyCommon.cameraDir, CozyCommon.thumbnailDir, common.frameToJpeg(slot, 100), common.frameInfos[slot]);
			if (t != null) {
				// Only the latest thumbnail is kept, and each one it replaces is recycled. A frame
				// whose save returns null leaves the previous thumbnail in place.
				if (thumbnail != null) thumbnail.recycle();
				thumbnail = t;
			}
			frames.removeOldest();
		}
		// All saved: the next burst starts at slot 0 (resumeCapture's savedFrames head).
		if (!quit) frames.reset(frames.getSize());
		frames.setBusy(false);
		// obj is null when no frame produced a thumbnail, for example an empty ring or a quit
		// before the first save.
		if (target != null) target.sendMessage(target.obtainMessage(quit ? cancelWhat : okWhat, thumbnail));
	}
}
