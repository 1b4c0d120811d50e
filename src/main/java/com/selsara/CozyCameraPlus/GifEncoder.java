/*
 * Runs as a daemon worker that pulls frames one at a time from the creator: addFrame, finish and
 * quit set fields under creator.encodeLock and notify, while encode waits on that same lock. After
 * each written frame it asks for the next with sendFrameRequest, so only one frame is in hand at a
 * time. The GIF's width and height come from the first frame.
 */
package com.selsara.CozyCameraPlus;

import android.graphics.Bitmap;

import com.selsara.Common.CozyCommon;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames the creator hands it (one per frame request, message 3) into an animated GIF
 * in CozyCommon.cameraDir that loops forever, each frame shown for the creator's frameDelay at the
 * time of creation. When the GIF is finished the file is scanned; when quit first, given no frame or
 * failing, the file is deleted. Either way the progress dialog is dismissed at the end.
 */
class GifEncoder extends Thread {
	final AnimatedGIFCreater creator;
	final String path = CozyCommon.cameraDir + "/" + CozyCommon.createFileNameWithExt("gif");
	final int delay;
	Bitmap frame;
	boolean finished = false;
	boolean quit = false;

	GifEncoder(AnimatedGIFCreater creator) {
		this.creator = creator;
		// Copied once, so moving the delay bar during encoding does not change this GIF.
		delay = creator.frameDelay;
		setDaemon(true);
	}

	/** Hands over the next frame; the encoder requests the one after when it has written it. */
	void addFrame(Bitmap b) {
		synchronized (creator.encodeLock) {
			frame = b;
			creator.encodeLock.notify();
		}
	}

	/** Ends the GIF after the frames handed over so far. */
	void finish() {
		synchronized (creator.encodeLock) {
			finished = true;
			creator.encodeLock.notify();
		}
	}

	void quit() {
		synchronized (creator.encodeLock) {
			quit = true;
			creator.encodeLock.notify();
		}
	}

	@Override
	public void run() {
		boolean done = false;
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
			done = encode(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (done) {
			AnimatedGIFCreater.common.scanMediaFile(path);
		} else {
			new File(path).delete();
		}
		// A cancelled encoder has already been cleared from creator.encoder, so it leaves the
		// current dialog alone.
		if (creator.encoder == this) creator.dismissProgressDialog();
	}

	/** True when the GIF got its frames and its end before a quit. */
	boolean encode(OutputStream out) throws IOException, InterruptedException {
		com.squareup.gifencoder.GifEncoder gif = null;
		ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
		while (true) {
			Bitmap b;
			synchronized (creator.encodeLock) {
				while (!quit && !finished && frame == null) creator.encodeLock.wait();
				if (quit) return false;
				if (frame == null) break;
				b = frame;
				frame = null;
			}
			int w = b.getWidth(), h = b.getHeight();
			int[] pixels = new int[w * h];
			b.getPixels(pixels, 0, w, 0, 0, w, h);
			if (gif == null) gif = new com.squareup.gifencoder.GifEncoder(out, w, h, 0);
			gif.addImage(pixels, w, options);
			synchronized (creator.encodeLock) {
				// Checked again after the slow encode step, so a quit during it stops before
				// another frame is requested.
				if (quit) return false;
			}
			creator.sendFrameRequest();
		}
		if (gif == null) return false;
		gif.finishEncoding();
		return true;
	}
}
