/*
 * Robolectric tests that drive bursts with key and touch events and delivered preview frames. They
 * then read back the frame rings, bitmap cache, JPEG files and static settings in CozyCommon.
 * TestSupport opens the camera, builds seeded frames and runs the main looper, while
 * ShadowYuvImage stands in for frame conversion. The converter and auto-save threads are joined
 * before the looper is idled, so the results they post land before the assertions. The last test
 * checks the FrameQueue ring arithmetic and FrameInfo timestamps directly.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsara.Common.CozyCommon;
import com.selsara.Common.FrameInfo;
import com.selsara.Common.FrameQueue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Bursts in select-save and auto-save mode, the timer, and the ring rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class BurstTest {
	/**
	 * Only the camera key is sent: a down event starts a burst and an up event ends it.
	 */
	static void key(CozyCamera camera, int action) {
		camera.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_CAMERA));
	}

	static void touch(View v, int action) {
		// A single touch event at (0,0); ACTION_DOWN and ACTION_UP stand for pressing and
		// releasing the burst button.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static int res(View v) {
		// Reads the resource id the drawable was built from, which tells which icon a button
		// shows.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The green of pixel (0,0) is the luma of the frame of that seed (neutral chroma). */
	static void assertSeed(int seed, Bitmap b) {
		// 1.164 * (Y - 16) is the BT.601 luma-to-RGB scale; the tolerance of 12 absorbs rounding
		// and JPEG loss.
		assertEquals(1.164 * ((TestSupport.frame(seed)[0] & 0xff) - 16), Color.green(b.getPixel(0, 0)), 12);
	}

	static String[] jpegs() {
		// The later assertions match the i-th sorted name to the i-th seed, so they rely on name
		// order following shot order.
		String[] names = new File(CozyCommon.cameraDir).list((d, n) -> n.endsWith(".jpg"));
		Arrays.sort(names);
		return names;
	}

	@Test
	public void selectSaveBurstKeepsNewestFramesAndOpensCreator() throws Exception {
		CozyCamera camera = TestSupport.openCamera().get();
		CozyCommon c = camera.cozyCommon;
		CozyCommon.autoSave = false;
		// Six buffers, so the ring holds five frames and the gauge reads x/5.
		CozyCommon.bufferCount = 6;
		key(camera, KeyEvent.ACTION_DOWN);
		assertEquals("0/5", text(camera.labelBuffer));
		// At the full mark (5) the gauge blinks.
		String[] gauge = { "1/5", "2/5", "3/5", "4/5", "", "5/5", "" };
		for (int seed = 1; seed <= 7; seed++) {
			TestSupport.deliver(camera, TestSupport.frame(seed));
			assertEquals(gauge[seed - 1], text(camera.labelBuffer));
		}
		key(camera, KeyEvent.ACTION_UP);
		// Releasing the key alone keeps nothing yet.
		assertTrue(c.savedFrames.isEmpty());
		// This frame still lands in the ring and pushes out seed 3, so the five kept frames are
		// seeds 4 to 8.
		TestSupport.deliver(camera, TestSupport.frame(8));
		// Waits up to 10 s for the converter; idling then runs the messages it posted, which open
		// the GIF creator.
		c.burstConverter.join(10000);
		TestSupport.idle();
		assertEquals(5, c.savedFrames.getCount());
		for (int p = 0; p < 5; p++) {
			int slot = c.savedFrames.getSlot(p);
			assertEquals(TestSupport.frame(4 + p)[0], c.dataBuffers[slot][0]);
			// Cached bitmaps are 160 wide, half the 320-pixel preview width.
			assertEquals(160, c.bitmapCache[slot].getWidth());
			assertSeed(4 + p, c.bitmapCache[slot]);
		}
		assertEquals(AnimatedGIFCreater.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoSaveBurstWritesJpegsWithExif() throws Exception {
		CozyCamera camera = TestSupport.openCamera().get();
		CozyCommon c = camera.cozyCommon;
		camera.btnAutoSave.performClick();
		// Choosing select-save in the popup also closes the popup.
		camera.menuPopup.getContentView().findViewById(R.id.radioSelectSave).performClick();
		assertFalse(CozyCommon.autoSave);
		assertNull(camera.menuPopup);
		assertEquals(R.drawable.img_btn_select_save, res(camera.btnAutoSave));
		// A select-save burst's frames are not saved by the next auto-save burst.
		key(camera, KeyEvent.ACTION_DOWN);
		TestSupport.deliver(camera, TestSupport.frame(7));
		key(camera, KeyEvent.ACTION_UP);
		TestSupport.deliver(camera, TestSupport.frame(8));
		c.burstConverter.join(10000);
		camera.btnAutoSave.performClick();
		camera.menuPopup.getContentView().findViewById(R.id.radioAutoSave).performClick();
		assertTrue(CozyCommon.autoSave);
		assertEquals(R.drawable.img_btn_auto_save, res(camera.btnAutoSave));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(camera).getBoolean("AUTO_SAVE", false));

		// n is the gauge's denominator, one less than the ring size.
		String n = "/" + (c.pendingFrames.getSize() - 1);
		touch(camera.btnBurst, MotionEvent.ACTION_DOWN);
		// Pressing the button counts one frame before any is delivered; two deliveries then make
		// 3.
		assertEquals("1" + n, text(camera.labelBuffer));
		TestSupport.deliver(camera, TestSupport.frame(1));
		TestSupport.deliver(camera, TestSupport.frame(2));
		assertEquals("3" + n, text(camera.labelBuffer));
		touch(camera.btnBurst, MotionEvent.ACTION_UP);
		// The frame after release is still saved, which gives three JPEGs with seeds 1 to 3.
		TestSupport.deliver(camera, TestSupport.frame(3));
		c.autoSaveThread.join(10000);
		TestSupport.idle();
		String[] names = jpegs();
		assertEquals(3, names.length);
		for (int i = 0; i < 3; i++) {
			String path = CozyCommon.cameraDir + "/" + names[i];
			assertSeed(1 + i, BitmapFactory.decodeFile(path));
			ExifInterface exif = new ExifInterface(path);
			// The EXIF orientation is orientationMode written as a decimal string.
			assertEquals("" + CozyCommon.orientationMode, exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			// The EXIF date pattern is yyyy:MM:dd HH:mm:ss.
			assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertTrue(new File(CozyCommon.thumbnailDir, names[i]).exists());
		}
		assertEquals("0" + n, text(camera.labelBuffer));
		assertNotNull(CozyCamera.thumbnailBitmap);
		assertSame(CozyCamera.thumbnailBitmap, ((BitmapDrawable) camera.btnGallery.getDrawable()).getBitmap());
		// A paused saver resumes as a new thread that reports to the same screen.
		c.pauseAutoSave();
		// Blanking the label shows that the resumed thread writes it again.
		camera.labelBuffer.setText("");
		c.resumeAutoSave();
		c.autoSaveThread.join(10000);
		TestSupport.idle();
		assertEquals("0" + n, text(camera.labelBuffer));
		// A slot that memory cannot hold is refused, not thrown.
		int free = CozyCommon.bufferCount - 1;
		// After a three-frame burst the last slot has not been allocated yet.
		assertNull(c.dataBuffers[free]);
		// A size no allocation can meet makes allocBuffer return false; the real size is put back
		// afterwards so later slots match slot 0.
		CozyCommon.bufferSize = Integer.MAX_VALUE;
		assertFalse(c.allocBuffer(free));
		CozyCommon.bufferSize = c.dataBuffers[0].length;

		// The saved burst goes to the GIF creator (BtnGifRewind).
		camera.btnGifRewind.performClick();
		c.burstConverter.join(10000);
		TestSupport.idle();
		assertEquals(3, c.savedFrames.getCount());
		assertNotNull(c.bitmapCache[c.savedFrames.getSlot(2)]);

		// A new burst waits while the saver is busy.
		c.pendingFrames.setBusy(true);
		key(camera, KeyEvent.ACTION_DOWN);
		assertFalse(CozyCommon.burstActive);
	}

	@Test
	public void timerCountsDownShootsAndIsKept() throws Exception {
		ActivityController<CozyCamera> controller = TestSupport.openCamera();
		CozyCamera camera = controller.get();
		CozyCommon c = camera.cozyCommon;
		CozyCommon.autoSave = false;
		camera.btnTimer.performClick();
		View popup = camera.menuPopup.getContentView();
		popup.findViewById(R.id.BtnSoundSwitch).performClick();
		assertTrue(CozyCommon.soundEnabled);
		assertEquals(camera.getString(R.string.strSoundOn), text(popup.findViewById(R.id.BtnSoundSwitch)));
		assertEquals(R.drawable.img_sound_on, res(popup.findViewById(R.id.iViewSound)));
		Button sec = popup.findViewById(R.id.BtnTimerSec);
		// Each click moves to the next value of 2, 5, 10 and 15, wrapping after 15.
		for (int s : new int[] { 15, 2, 5, 10, 15, 2 }) {
			sec.performClick();
			assertEquals(s, CozyCommon.timerSeconds);
		}
		assertEquals("2 " + camera.getString(R.string.strTimerSec), text(sec));
		assertEquals(R.drawable.timer_count2, res(popup.findViewById(R.id.iViewTimer)));
		((SeekBar) popup.findViewById(R.id.seekBarBurst)).setProgress(3);
		assertEquals(3, CozyCommon.burstNum);
		assertEquals("3", text(popup.findViewById(R.id.textViewBurst)));

		popup.findViewById(R.id.BtnTimerStart).performClick();
		assertNull(camera.menuPopup);
		// The first tick shows 2, and each later second takes one off.
		TestSupport.idle();
		assertEquals("2", text(camera.labelCount));
		TestSupport.idleFor(1000);
		assertEquals("1", text(camera.labelCount));
		assertFalse(CozyCommon.burstActive);
		TestSupport.idleFor(1000);
		// At zero the timer presses the camera key, which starts a burst of three frames.
		assertEquals(View.GONE, camera.labelCount.getVisibility());
		assertTrue(CozyCommon.burstActive);
		for (int seed = 1; seed <= 3; seed++) {
			TestSupport.deliver(camera, TestSupport.frame(seed));
		}
		// The third frame ends the burst as if the key had been released.
		assertFalse(CozyCommon.burstActive);
		assertEquals(3, c.savedFrames.getCount());
		c.burstConverter.join(10000);
		TestSupport.idle();

		// Back during the countdown cancels it.
		camera.btnTimer.performClick();
		camera.menuPopup.getContentView().findViewById(R.id.BtnTimerStart).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, camera.labelCount.getVisibility());
		// Back cancels the countdown; no tick follows, so five idle seconds shoot nothing.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, camera.labelCount.getVisibility());
		TestSupport.idleFor(5000);
		assertFalse(CozyCommon.burstActive);
		assertEquals(0, jpegs().length);

		// With no burst count the timer takes one picture, saved as the camera delivers it.
		camera.btnTimer.performClick();
		popup = camera.menuPopup.getContentView();
		((SeekBar) popup.findViewById(R.id.seekBarBurst)).setProgress(0);
		popup.findViewById(R.id.BtnTimerStart).performClick();
		TestSupport.idle();
		TestSupport.idleFor(1000);
		TestSupport.idleFor(1000);
		assertFalse(CozyCommon.burstActive);
		assertEquals(1, jpegs().length);

		// The timer settings survive a pause and a fresh start: 2 s, no burst count, and sound on.
		controller.pause();
		TestSupport.newProcess();
		Robolectric.buildActivity(CozyCamera.class).create();
		assertEquals(2, CozyCommon.timerSeconds);
		assertEquals(0, CozyCommon.burstNum);
		assertTrue(CozyCommon.soundEnabled);
	}

	@Test
	public void frameQueueAndFrameInfoRules() throws Exception {
		FrameQueue q = new FrameQueue();
		// A four-slot ring holds at most three frames.
		q.reset(4);
		assertEquals(-1, q.getSlot(0));
		for (int i = 0; i < 3; i++) {
			// From empty, each advance hands out the next slot in turn: 0, 1, 2.
			assertEquals(i, q.nextIndex(true));
		}
		assertEquals(1, q.getSlot(1));
		// Full (size - 1 held): auto-save hands the free slot out again, select overwrites the oldest.
		assertEquals(3, q.nextIndex(false));
		assertEquals(3, q.nextIndex(false));
		// Handing out the free slot twice without advancing leaves the ring unwrapped.
		assertFalse(q.isWrapped());
		assertEquals(3, q.nextIndex(true));
		assertEquals(0, q.nextIndex(true));
		assertTrue(q.isWrapped());
		// After five advances over four slots, the three newest frames are in slots 2, 3 and 0,
		// with slot 1 free; asking past the count gives -1.
		assertEquals(3, q.getCount());
		assertEquals(2, q.getSlot(0));
		assertEquals(3, q.getSlot(1));
		assertEquals(0, q.getSlot(2));
		assertEquals(-1, q.getSlot(3));
		// removeOldest drops from the front; a fourth call on the now-empty ring leaves it empty
		// without failing.
		q.removeOldest();
		assertEquals(3, q.getSlot(0));
		q.removeOldest();
		q.removeOldest();
		q.removeOldest();
		assertTrue(q.isEmpty());
		assertEquals(-1, q.getSlot(0));

		FrameInfo fi = new FrameInfo();
		fi.setToNow();
		// getDateTime uses the EXIF pattern, parsed here with Locale.US; the parsed time must be
		// within 2 s of now.
		long t = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(fi.getDateTime()).getTime();
		assertEquals(System.currentTimeMillis(), t, 2000);
	}
}
