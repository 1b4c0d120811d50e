/*
 * Index arithmetic shared by the GIF preview and the encoder, mapping a play-order index onto
 * saved-frame slots in common.bitmapCache.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;

/**
 * The frames of the GIF creator's range as the preview and the encoder take them: every
 * (skipFrames + 1)-th saved frame from currentFrame up to maxFrame, in reverse order when
 * currentMode is 1 (backward). Reads the creator's current settings on each call.
 */
class FrameLoader {
	final AnimatedGIFCreater creator;

	FrameLoader(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	/** Frames in the range after skipping; 0 for an empty range. */
	int count() {
		if (creator.maxFrame < creator.currentFrame) return 0;
		// Example: currentFrame 2, maxFrame 10, skipFrames 2 gives 8 / 3 + 1 = 3 frames, namely 2,
		// 5 and 8.
		return (creator.maxFrame - creator.currentFrame) / (creator.skipFrames + 1) + 1;
	}

	/**
	 * The converted bitmap (common.bitmapCache, not a copy) of the i-th frame in play order, or
	 * null when i is outside the range or the frames are still being converted.
	 */
	Bitmap load(int i) {
		if (i < 0 || i >= count() || AnimatedGIFCreater.common.burstConverter.isAlive()) return null;
		// Backward mode walks the same frames from the other end: in the example above, i = 0
		// gives step 2 and frame 2 + 2 * 3 = 8.
		int step = creator.currentMode == 0 ? i : count() - 1 - i;
		int slot = AnimatedGIFCreater.common.savedFrames.getSlot(creator.currentFrame + step * (creator.skipFrames + 1));
		return slot < 0 ? null : AnimatedGIFCreater.common.bitmapCache[slot];
	}
}
