/*
 * Robolectric tests that run the camera activity through its licence and error dialogs, shutter,
 * volume and back keys, and an image-capture intent. They then check the camera parameters, views,
 * written JPEG and thumbnail files, EXIF tags and started activities. The helpers find shown alert
 * dialogs by message text, press keys and touches followed by a looper run, and check which
 * buttons the right-hand bar draws. A shadow camera that throws on open stands for a device whose
 * camera cannot be reached.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selsara.Common.CozyCommon;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera screen as a user runs it: licence check, photos, a caller's photo, keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class CameraTest {
	/** A device whose camera service refuses to connect. */
	@Implements(Camera.class)
	public static class ShadowBrokenCamera extends ShadowCamera {
		/**
		 * Every open fails, whatever the id, so the activity has to cope with having no camera.
		 */
		@Implementation
		protected static Camera open(int id) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	static AlertDialog dialog(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The shown-dialog list covers the whole test, so the last match wins; here that is
			// the dialog of the most recently opened camera.
			if (d instanceof AlertDialog && text.equals("" + shadowOf((AlertDialog) d).getMessage())) found = (AlertDialog) d;
		}
		assertNotNull(text, found);
		return found;
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs the work the click posted, such as finishing or starting an activity.
		TestSupport.idle();
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		TestSupport.idle();
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		TestSupport.idle();
	}

	/** The shutter on screen, then the device's next frame: the photo is shown. */
	static void shoot(CozyCamera c, int seed) {
		touch(c.btnFocus, MotionEvent.ACTION_UP);
		TestSupport.deliver(c, TestSupport.frame(seed));
	}

	/** The right-hand bar draws just these buttons: a hidden one that holds an animation is drawn too. */
	static void drawnOnRight(CozyCamera c, View... shown) {
		List<View> expected = Arrays.asList(shown);
		for (int i = 0; i < c.layoutButton.getChildCount(); i++) {
			View v = c.layoutButton.getChildAt(i);
			// The assertion message names the view that breaks the rule.
			assertEquals("" + v, expected.contains(v), v.getVisibility() == View.VISIBLE || v.getAnimation() != null);
		}
	}

	static String[] list(String dir) {
		String[] names = new File(dir).list((d, n) -> n.endsWith(".jpg"));
		Arrays.sort(names);
		return names;
	}

	@Test
	public void cameraOpensBehindRefusedLicence() throws Exception {
		CozyCamera c = TestSupport.openCamera().get();
		Camera.Parameters p = c.cameraPreview.mCamera.getParameters();
		// The camera was given the preview size stored in CozyCommon.
		assertEquals(CozyCommon.previewWidth + "x" + CozyCommon.previewHeight, p.getPreviewSize().width + "x" + p.getPreviewSize().height);
		assertEquals(320 * 240, c.cozyCommon.previewSize.width * c.cozyCommon.previewSize.height);
		assertEquals(ImageFormat.NV21, p.getPreviewFormat());
		assertEquals(View.VISIBLE, c.layoutButton.getVisibility());
		assertEquals(View.VISIBLE, c.btnFocus.getVisibility());
		assertEquals("0/" + (CozyCommon.bufferCount - 1), c.labelBuffer.getText().toString());
		assertEquals(CozyCommon.bufferCount - 1, c.bufferBar.getMax());
		// NV21 frames take 1.5 bytes per pixel: 320 * 240 * 3 / 2 = 115200.
		for (int i = 0; i < 5; i++) assertEquals(320 * 240 * 3 / 2, c.cozyCommon.dataBuffers[i].length);
		assertTrue(CozyCommon.bufferedPreview);
		// The positive button leaves the app.
		click(dialog(R.string.strLicenseFail), DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());

		c = TestSupport.openCamera().get();
		// Cancelling the dialog finishes the activity as well.
		dialog(R.string.strLicenseFail).cancel();
		TestSupport.idle();
		assertTrue(c.isFinishing());

		c = TestSupport.openCamera().get();
		// The neutral button opens a mailto intent and then finishes.
		click(dialog(R.string.strLicenseFail), DialogInterface.BUTTON_NEUTRAL);
		Intent mail = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(c.isFinishing());
	}

	@Test
	@Config(shadows = ShadowBrokenCamera.class)
	public void cameraThatCannotOpenShowsErrorAndResetsChoice() throws Exception {
		TestSupport.newProcess();
		// Stored choices of the front camera and a 640 width; after the failed open both are reset
		// to the back camera and 0.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("FRONT_CAMERA", true).putInt("PREVIEW_WIDTH", 640).commit();
		CozyCamera c = Robolectric.buildActivity(CozyCamera.class).setup().get();
		TestSupport.idle();
		assertNull(c.cameraPreview);
		// With no camera, the button bar stays invisible.
		assertEquals(View.INVISIBLE, c.layoutButton.getVisibility());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		assertFalse(prefs.getBoolean("FRONT_CAMERA", true));
		assertEquals(0, prefs.getInt("PREVIEW_WIDTH", -1));
		click(dialog(R.string.strErrOpenCamera), DialogInterface.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
	}

	@Test
	public void photosTakenSavedAndShown() throws Exception {
		CozyCamera c = TestSupport.openCamera().get();
		Camera cam = c.cameraPreview.mCamera;
		// Pressing the shutter starts autofocus, and the autofocus callback ends it.
		touch(c.btnFocus, MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf(cam).hasRequestedAutoFocus());
		assertTrue(c.focusing);
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertFalse(c.focusing);
		// ROTATE_90 is EXIF orientation 6, which is read back from the saved file.
		CozyCommon.orientationMode = ExifInterface.ORIENTATION_ROTATE_90;
		shoot(c, 1);
		assertEquals(View.VISIBLE, c.imgView.getVisibility());
		assertEquals(View.VISIBLE, c.btnSave.getVisibility());
		drawnOnRight(c, c.btnSave);
		assertTrue(c.photoTaken);
		Bitmap shown = ((BitmapDrawable) c.imgView.getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());

		c.btnSave.performClick();
		TestSupport.idle();
		assertFalse(c.photoTaken);
		assertEquals(View.GONE, c.imgView.getVisibility());
		assertEquals(View.GONE, c.btnSave.getVisibility());
		String[] photos = list(CozyCommon.cameraDir);
		assertEquals(1, photos.length);
		String photo = CozyCommon.cameraDir + "/" + photos[0];
		Bitmap saved = BitmapFactory.decodeFile(photo);
		// The saved photo has the preview's pixel count, whichever way it is turned.
		assertEquals(320 * 240, saved.getWidth() * saved.getHeight());
		ExifInterface exif = new ExifInterface(photo);
		assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		long taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif.getAttribute(ExifInterface.TAG_DATETIME)).getTime();
		// The EXIF time must be within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - taken) < 60000);
		Bitmap thumb = BitmapFactory.decodeFile(CozyCommon.thumbnailDir + "/" + photos[0]);
		// Thumbnails are 200 by 200, and the gallery button shows one.
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
		assertEquals(200, ((BitmapDrawable) c.btnGallery.getDrawable()).getBitmap().getWidth());

		// Nothing to save: the button writes nothing.
		c.btnSave.performClick();
		assertEquals(1, list(CozyCommon.cameraDir).length);

		// The volume key takes a photo, and saves it when pressed again.
		key(c, KeyEvent.KEYCODE_VOLUME_UP);
		TestSupport.deliver(c, TestSupport.frame(2));
		assertTrue(c.photoTaken);
		assertEquals(View.VISIBLE, c.imgView.getVisibility());
		key(c, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(2, list(CozyCommon.cameraDir).length);
		assertEquals(2, list(CozyCommon.thumbnailDir).length);
		// Back on the save screen discards the photo and returns to live view without exiting.
		key(c, KeyEvent.KEYCODE_BACK);
		assertFalse(c.photoTaken);
		assertEquals(View.GONE, c.imgView.getVisibility());
		assertEquals(View.VISIBLE, c.btnFocus.getVisibility());
		assertFalse(c.isFinishing());

		// A camera that gives NV16 frames: the photo is shown all the same.
		Camera.Parameters p = cam.getParameters();
		p.setPreviewFormat(ImageFormat.NV16);
		cam.setParameters(p);
		touch(c.btnFocus, MotionEvent.ACTION_UP);
		// NV16 keeps the same luma plane and then a full-size chroma plane (2 bytes per pixel),
		// filled with neutral 128.
		byte[] nv16 = Arrays.copyOf(TestSupport.frame(4), 320 * 240 * 2);
		Arrays.fill(nv16, 320 * 240, nv16.length, (byte) 128);
		shadowOf(cam).invokePreviewCallback(nv16);
		p.setPreviewFormat(ImageFormat.NV21);
		cam.setParameters(p);
		TestSupport.idle();
		assertTrue(c.photoTaken);
		BurstTest.assertSeed(4, ((BitmapDrawable) c.imgView.getDrawable()).getBitmap());
	}

	@Test
	public void callerGetsPhotoThroughExtraOutput() throws Exception {
		TestSupport.newProcess();
		File out = File.createTempFile("photo", ".jpg");
		// EXTRA_OUTPUT names the file the photo is written to.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		CozyCamera c = Robolectric.buildActivity(CozyCamera.class, intent).setup().get();
		TestSupport.idle();
		TestSupport.deliver(c, TestSupport.frame(0));
		shoot(c, 3);
		// A caller's capture also shows the upload button on the right-hand bar.
		drawnOnRight(c, c.btnSave, c.btnUpload);
		c.btnUpload.performClick();
		Bitmap photo = BitmapFactory.decodeFile(out.getPath());
		assertEquals(320 * 240, photo.getWidth() * photo.getHeight());
		// Upload writes the file, returns RESULT_OK and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
		out.delete();
	}

	@Test
	public void keysToggleControlsAndExitTwice() throws Exception {
		CozyCamera c = TestSupport.openCamera().get();
		assertEquals(View.VISIBLE, c.layoutBottom.getVisibility());
		// The menu key toggles the bottom bar.
		key(c, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, c.layoutBottom.getVisibility());
		key(c, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, c.layoutBottom.getVisibility());
		key(c, KeyEvent.KEYCODE_MENU);
		key(c, KeyEvent.KEYCODE_BACK);
		// Back while the bar is hidden brings it back instead of starting an exit.
		assertEquals(View.VISIBLE, c.layoutBottom.getVisibility());
		assertEquals(1, ShadowToast.shownToastCount());

		c.btnGallery.performClick();
		assertEquals(CozyCamStarter.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		String wantFinish = c.getString(R.string.strWantFinish);
		// The first back asks for a second press. By 2.1 s later message 3 has cleared
		// exitRequested, so the next back asks again instead of finishing.
		key(c, KeyEvent.KEYCODE_BACK);
		assertEquals(wantFinish, ShadowToast.getTextOfLatestToast());
		TestSupport.idleFor(2100);
		key(c, KeyEvent.KEYCODE_BACK);
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(c.isFinishing());

		// With runCount 9, the exit shows the rating question and sets gaveStar. With 19, the app
		// finishes and counts the run, giving 20.
		CozyCommon.runCount = 9;
		key(c, KeyEvent.KEYCODE_BACK);
		assertFalse(c.isFinishing());
		assertTrue(CozyCommon.gaveStar);
		dialog(R.string.strGiveRatingQuestion).cancel();
		CozyCommon.runCount = 19;
		key(c, KeyEvent.KEYCODE_BACK);
		assertTrue(c.isFinishing());
		assertEquals(20, CozyCommon.runCount);
	}
}
