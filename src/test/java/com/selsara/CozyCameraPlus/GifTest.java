/*
 * Runs a six-frame select-save burst through the real camera and opens the GIF creator on the
 * intent the camera starts. open() drives the burst and returns the creator, kept in the static
 * controller. play() advances the preview until it stops, and frameAt() resolves a gallery
 * position to its cached bitmap. The tests cover the skip and delay bars, direction, the range
 * popup, resuming after shared state is cleared, and GIF saving, which parse() checks by walking
 * the file's blocks.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.selsara.Common.CozyCommon;
import com.selsara.Common.HImageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The GIF creator on a real select-save burst of 6 frames, opened by the camera (message 9). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class GifTest {
	/**
	 * Static so that a test can pause and resume the same creator that open() built.
	 */
	static ActivityController<AnimatedGIFCreater> controller;

	static AnimatedGIFCreater open() throws Exception {
		CozyCamera camera = TestSupport.openCamera().get();
		camera.cozyCommon.autoSave = false;
		// Holding the key arms the burst. Five frames arrive while it is held, and a sixth after
		// release fills the last slot, which gives frames 0..5.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		for (int i = 0; i < 5; i++) TestSupport.deliver(camera, TestSupport.frame(i));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		TestSupport.deliver(camera, TestSupport.frame(5));
		// Waits up to 10 s for the converter thread, then runs the main looper so that the
		// camera's start of the creator gets recorded.
		camera.cozyCommon.burstConverter.join(10000);
		TestSupport.idle();
		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals(AnimatedGIFCreater.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(AnimatedGIFCreater.class, intent).setup();
		TestSupport.idle();
		return controller.get();
	}

	/** Runs the preview until it stops after the range's last frame; returns the bitmap shown. */
	static Bitmap play(AnimatedGIFCreater c) throws Exception {
		// Each pass sleeps 5 ms for the loader thread and advances the looper by one frame delay.
		// Passes are capped at 400, and newImage reaching -1 marks the stop.
		for (int i = 0; i < 400 && c.newImage >= 0; i++) {
			Thread.sleep(5);
			TestSupport.idleFor(c.frameDelay);
		}
		assertEquals(-1, c.newImage);
		// The preview stops on the last index of the loader's range, not on the gallery's last
		// frame.
		assertEquals(c.loader.count() - 1, c.currentImage);
		Bitmap shown = ((BitmapDrawable) c.imageViewer.getDrawable()).getBitmap();
		assertSame(AnimatedGIFCreater.currentBitmap, shown);
		return shown;
	}

	/**
	 * Maps a gallery position to its slot in bitmapCache, so the result is the same bitmap object
	 * the loader hands out.
	 */
	static Bitmap frameAt(int position) {
		return AnimatedGIFCreater.common.bitmapCache[AnimatedGIFCreater.common.savedFrames.getSlot(position)];
	}

	@Test
	public void opensOnBurstAndPlaysRange() throws Exception {
		AnimatedGIFCreater c = open();
		assertEquals(6, c.gallery.getAdapter().getCount());
		assertEquals(5, c.maxFrame);
		assertEquals(View.VISIBLE, c.btnSave.getVisibility());
		assertEquals("Skip 3", c.txtSkipFrames.getText().toString());
		assertEquals("100 ms", c.txtDelay.getText().toString());
		// Step 4 over 0..5: frames 0 and 4; the last one shown is frame 4.
		assertEquals(2, c.loader.count());
		Bitmap shown = play(c);
		assertEquals(frameAt(4).getPixel(10, 60), shown.getPixel(10, 60));
		assertNotEquals(frameAt(0).getPixel(10, 60), shown.getPixel(10, 60));
		// Skip 1 steps by 2, which gives frames 0, 2 and 4. Delay progress 4 gives 50 ms.
		c.sbarSkipFrames.setProgress(1);
		c.sbarDelay.setProgress(4);
		assertEquals("Skip 1", c.txtSkipFrames.getText().toString());
		assertEquals("50 ms", c.txtDelay.getText().toString());
		assertEquals(50, c.frameDelay);
		assertEquals(3, c.loader.count());
	}

	@Test
	public void directionButtonTogglesMode() throws Exception {
		AnimatedGIFCreater c = open();
		c.btnDirection.performClick();
		assertEquals(1, c.currentMode);
		assertEquals(R.drawable.img_btn_backward, shadowOf(c.btnDirection.getDrawable()).getCreatedFromResId());
		// Backward mode reverses the range: index 0 is frame 4 and index 1 is frame 0.
		assertSame(frameAt(4), c.loader.load(0));
		assertSame(frameAt(0), c.loader.load(1));
		c.btnDirection.performClick();
		assertEquals(0, c.currentMode);
		assertEquals(R.drawable.img_btn_forward, shadowOf(c.btnDirection.getDrawable()).getCreatedFromResId());
		assertSame(frameAt(0), c.loader.load(0));
	}

	@Test
	public void resumeAfterAnotherCreatorClosedPlaysAgain() throws Exception {
		AnimatedGIFCreater c = open();
		play(c);
		controller.pause();
		// Destroying a second creator clears the static common, which the first creator still
		// depends on.
		Robolectric.buildActivity(AnimatedGIFCreater.class).setup().pause().stop().destroy();
		assertNull(AnimatedGIFCreater.common);
		// With suspended set, the resume must reload the 0..5 range and restart the previewer, as
		// the asserts below check.
		c.suspended = true;
		controller.resume();
		TestSupport.idle();
		assertEquals(5, c.maxFrame);
		assertNotNull(c.imagePreviewer);
		assertEquals(frameAt(4).getPixel(10, 60), play(c).getPixel(10, 60));
	}

	@Test
	public void longClickPopupSetsRange() throws Exception {
		AnimatedGIFCreater c = open();
		// Long-pressing position 1 opens the start/end popup. Choosing Start applies the frame,
		// dismisses the popup and nulls the field.
		c.gallery.getOnItemLongClickListener().onItemLongClick(c.gallery, null, 1, 1);
		assertTrue(c.startEndPopup.isShowing());
		c.startEndPopup.getContentView().findViewById(R.id.BtnStart).performClick();
		assertNull(c.startEndPopup);
		c.gallery.getOnItemLongClickListener().onItemLongClick(c.gallery, null, 4, 4);
		c.startEndPopup.getContentView().findViewById(R.id.BtnEnd).performClick();
		assertEquals(1, c.currentFrame);
		assertEquals(4, c.maxFrame);
		c.gallery.getOnItemLongClickListener().onItemLongClick(c.gallery, null, 2, 2);
		PopupWindow popup = c.startEndPopup;
		TestSupport.idle();
		// Back goes to the popup's root view. It only closes the popup and leaves the 1..4 range
		// unchanged.
		View v = popup.getContentView().getRootView();
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
		assertEquals(1, c.currentFrame);
		assertEquals(4, c.maxFrame);
	}

	@Test
	public void saveEncodesGifAndCancelStops() throws Exception {
		AnimatedGIFCreater c = open();
		Bitmap before = play(c);
		c.sbarSkipFrames.setProgress(1);
		c.sbarDelay.setProgress(4);
		GifEncoder enc = save(c);
		await(enc);
		assertFalse(c.progressDialog.isShowing());
		String name = new File(enc.path).getName();
		assertTrue(name.matches("CM\\d{6}-\\d{9}\\.gif"));
		assertEquals(CozyCommon.cameraDir, new File(enc.path).getParent());
		assertTrue(HImageUtils.getImageList(CozyCommon.cameraDir).contains(name));
		// Frames 0, 2, 4 at half size, 5 cs each.
		assertArrayEquals(new int[] { 3, 5, 160, 120 }, parse(Files.readAllBytes(new File(enc.path).toPath())));
		// A second save is cancelled through its progress dialog, so the encoder must stop and
		// delete its partial file.
		GifEncoder cancelled = save(c);
		c.progressDialog.cancel();
		await(cancelled);
		assertFalse(new File(cancelled.path).exists());
		assertFalse(c.progressDialog.isShowing());
		c.btnPreview.performClick();
		assertEquals(0, c.newImage);
		assertNotSame(before, play(c));
	}

	static GifEncoder save(AnimatedGIFCreater c) {
		c.btnSave.performClick();
		assertSame(c.progressDialog, ShadowDialog.getLatestDialog());
		assertTrue(c.progressDialog.isShowing());
		return c.encoder;
	}

	static void await(Thread t) throws Exception {
		// Each pass runs the looper, so the encoder's posts, such as closing the dialog, get
		// handled, then joins for 10 ms. Passes are capped at 1000.
		for (int i = 0; i < 1000 && t.isAlive(); i++) {
			TestSupport.idle();
			t.join(10);
		}
		assertFalse(t.isAlive());
		TestSupport.idle();
	}

	/** Image Descriptor count, delay (cs) of all frames (-2 if they differ), screen width and height of a GIF. */
	static int[] parse(byte[] b) {
		int p = 13, frames = 0, delay = -1, f = b[10];
		// A set top bit means a global colour table of 3 << (N + 1) bytes follows, where N is the
		// low three bits. For example, N = 7 gives 768 bytes.
		if ((f & 0x80) != 0) p += 3 << ((f & 7) + 1);
		while (b[p] != 0x3B) {
			if (b[p] == 0x21) {
				// In a Graphic Control Extension, bytes p+4 and p+5 hold the little-endian delay
				// in hundredths of a second, so 50 ms is stored as 5.
				int d = (b[p + 4] & 0xff) | (b[p + 5] & 0xff) << 8;
				// The first delay found is kept, and a later one that differs sets the result to
				// -2.
				if (b[p + 1] == (byte) 0xF9) delay = delay < 0 || delay == d ? d : -2;
				p += 2;
			} else {
				assertEquals(0x2C, b[p]);
				frames++;
				f = b[p + 9];
				// Skips the 10-byte descriptor, any local colour table and the one-byte LZW code
				// size, which leaves p on the first data sub-block.
				p += 10 + ((f & 0x80) != 0 ? 3 << ((f & 7) + 1) : 0) + 1;
			}
			while (b[p] != 0) p += (b[p] & 0xff) + 1;
			p++;
		}
		return new int[] { frames, delay, (b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8 };
	}
}
