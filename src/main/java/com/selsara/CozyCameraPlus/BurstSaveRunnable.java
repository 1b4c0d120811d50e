package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.selsara.Common.CozyCommon;
import com.selsara.Common.FrameQueue;

import java.io.ByteArrayOutputStream;

/**
 * The daemon of startDaemonThread: saves every frame of the last burst (savedFrames), oldest first,
 * as a JPEG photo with its EXIF data, then reports the last thumbnail like the auto-saver (18).
 */
class BurstSaveRunnable implements Runnable {
	final CozyCamera camera;

	BurstSaveRunnable(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		CozyCommon common = camera.cozyCommon;
		FrameQueue frames = common.savedFrames;
		Rect rect = new Rect(0, 0, common.previewSize.width, common.previewSize.height);
		Bitmap thumbnail = null;
		for (int p = 0; p < frames.getCount(); p++) {
			int slot = frames.getSlot(p);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			new YuvImage(common.dataBuffers[slot], ImageFormat.NV21, rect.right, rect.bottom, null).compressToJpeg(rect, 100, jpeg);
			Bitmap saved = common.saveJpegWithExif(CozyCommon.cameraDir, CozyCommon.thumbnailDir, jpeg.toByteArray(), common.frameInfos[slot]);
			if (saved != null) {
				thumbnail = saved;
			}
		}
		camera.uiHandler.sendMessage(camera.uiHandler.obtainMessage(18, thumbnail));
	}
}
