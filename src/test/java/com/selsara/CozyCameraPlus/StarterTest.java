/*
 * Drives the start screen on real image files. folder() resets the process and makes an empty
 * photo folder, and photo() writes JPEG or PNG files into it. launch() builds the starter and
 * remembers it so the @After hook can pause it. shows() waits until the viewer displays a bitmap
 * of a given size. The tests cover listing order, thumbnails, EXIF rotation, the camera and
 * startup buttons, sharing, the rating prompt and the image-list helpers.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;

import com.selsara.Common.CozyCommon;
import com.selsara.Common.HImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen on photos written into the camera folder, launched as the user does. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {
	/**
	 * The names differ only in a few digits, so by name OLD < MID < NEW, and the listing puts the
	 * greatest name first.
	 */
	static final String OLD = "CM240101-120000000.jpg", MID = "CM240102-120000000.jpg", NEW = "CM240103-120000000.jpg";

	/** A new process with an empty photo folder. */
	static String folder() throws Exception {
		TestSupport.newProcess();
		CozyCommon.getInstance().updateStorageDir();
		new File(CozyCommon.cameraDir).mkdirs();
		return CozyCommon.cameraDir;
	}

	/** A real w x h JPEG (or PNG by its name) in the photo folder, with an EXIF orientation if not 0. */
	static void photo(String name, int w, int h, int orientation) throws Exception {
		String path = CozyCommon.cameraDir + "/" + name;
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(name.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Only non-zero orientations get an EXIF tag, so the PNG files here, which pass 0, never
		// go through ExifInterface.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
			exif.saveAttributes();
		}
	}

	static ActivityController<CozyCamStarter> last;

	static ActivityController<CozyCamStarter> launch() {
		last = Robolectric.buildActivity(CozyCamStarter.class).setup();
		TestSupport.idle();
		return last;
	}

	/** Pausing stops the review thread; a finishing starter is never destroyed (that exits). */
	@After
	public void pauseStarter() {
		if (last != null && last.get().isResumed()) last.pause();
	}

	/** Lets the review and loader threads work (up to 5 s) until the viewer shows a w x h bitmap. */
	static void shows(CozyCamStarter s, int w, int h) throws Exception {
		String seen = "nothing";
		// Each pass advances the looper clock by 20 ms and sleeps 20 ms of real time for the
		// background threads. seen keeps the last size for the failure message.
		for (int i = 0; i < 250; i++) {
			TestSupport.idleFor(20);
			if (s.imgViewer.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) s.imgViewer.getDrawable()).getBitmap();
				if (b.getWidth() == w && b.getHeight() == h) return;
				seen = b.getWidth() + "x" + b.getHeight();
			}
			Thread.sleep(20);
		}
		fail("viewer shows " + seen + ", not " + w + "x" + h);
	}

	static Intent started(CozyCamStarter s) {
		// Idling first lets clicks whose work is posted reach startActivity before the shadow is
		// asked.
		TestSupport.idle();
		return shadowOf(s).getNextStartedActivity();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsPhotosNewestFirstAndReselectsLastOnLaunch() throws Exception {
		folder();
		ActivityController<CozyCamStarter> c = launch();
		CozyCamStarter s = c.get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imgNoPhoto).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.GONE, s.imgViewer.getVisibility());
		c.pause();
		// The files are written while paused and out of name order, so resume must rescan and sort
		// them.
		photo(OLD, 120, 80, 0);
		photo(NEW, 100, 50, 0);
		photo(MID, 90, 60, 0);
		c.resume();
		TestSupport.idle();
		assertEquals(View.INVISIBLE, s.findViewById(R.id.imgNoPhoto).getVisibility());
		Adapter a = s.gallery.getAdapter();
		assertEquals(Arrays.asList(NEW, MID, OLD), Arrays.asList(a.getItem(0), a.getItem(1), a.getItem(2)));
		assertEquals(3, a.getCount());
		for (String name : Arrays.asList(NEW, MID, OLD))
			assertEquals(200, BitmapFactory.decodeFile(AppSettings.thumbnailFolder + "/" + name).getWidth());
		shows(s, 100, 50);
		assertEquals("1/3", s.textPosition.getText().toString());
		s.gallery.setSelection(2);
		shows(s, 120, 80);
		assertEquals("3/3", s.textPosition.getText().toString());
		c.pause();
		// After a simulated new process the starter reopens at 3/3, so the selection outlives the
		// static state.
		TestSupport.newProcess();
		s = launch().get();
		shows(s, 120, 80);
		assertEquals("3/3", s.textPosition.getText().toString());
	}

	@Test
	public void selectedPhotoLoadsLargeTurnedByExifAndGifThroughLoader() throws Exception {
		folder();
		// The GIF's name sorts above the JPEGs, so it is selected first and reaches the viewer at
		// 40x30 through the loader.
		FileOutputStream out = new FileOutputStream(CozyCommon.cameraDir + "/CM240104-120000000.gif");
		new com.squareup.gifencoder.GifEncoder(out, 40, 30, 0)
				.addImage(new int[40 * 30], 40, new com.squareup.gifencoder.ImageOptions()).finishEncoding();
		out.close();
		photo(NEW, 120, 80, ExifInterface.ORIENTATION_ROTATE_90);
		photo(OLD, 100, 50, 0);
		CozyCamStarter s = launch().get();
		shows(s, 40, 30);
		s.gallery.setSelection(1);
		// NEW is stored at 120x80 with a 90-degree EXIF turn, so the viewer shows it at 80x120.
		shows(s, 80, 120);
		s.gallery.setSelection(2);
		shows(s, 100, 50);
	}

	@Test
	public void cameraButtonsOpenCameraInTheirSaveMode() throws Exception {
		folder();
		CozyCamStarter s = launch().get();
		s.btnHSCamera.performClick();
		assertEquals(CozyCamera.class.getName(), started(s).getComponent().getClassName());
		assertTrue(prefs().getBoolean("AUTO_SAVE", false));
		// The HS button stored AUTO_SAVE true and this button stores false. The camera built from
		// this intent then reads false into CozyCommon.autoSave.
		s.btnGIFCamera.performClick();
		Intent camera = started(s);
		assertEquals(CozyCamera.class.getName(), camera.getComponent().getClassName());
		assertFalse(prefs().getBoolean("AUTO_SAVE", true));
		Robolectric.buildActivity(CozyCamera.class, camera).setup();
		assertFalse(CozyCommon.autoSave);
	}

	@Test
	public void startupModeCyclesAndNextLaunchJumpsToThatCamera() throws Exception {
		folder();
		ActivityController<CozyCamStarter> c = launch();
		CozyCamStarter s = c.get();
		// Each click moves STARTUP_MODE through 1, 2 and 3, then back to 1. After five clicks it
		// is left at mode 2, the GIF camera.
		int[] texts = { R.string.strHSCamera, R.string.strGIFCamera, R.string.strStartupReview, R.string.strHSCamera, R.string.strGIFCamera };
		for (int i = 0; i < 5; i++) {
			s.btnStartup.performClick();
			assertEquals(s.getString(texts[i]), s.btnStartup.getText().toString());
			assertEquals(i % 3 + 1, prefs().getInt("STARTUP_MODE", 0));
		}
		// Cycling the mode starts nothing; only a later launch acts on it.
		assertNull(started(s));
		c.pause();
		TestSupport.newProcess();
		c = launch();
		assertEquals(s.getString(R.string.strGIFCamera), c.get().btnStartup.getText().toString());
		assertEquals(CozyCamera.class.getName(), started(c.get()).getComponent().getClassName());
		assertFalse(prefs().getBoolean("AUTO_SAVE", true));
		// A plain pause and resume does not start the camera again; only the first launch of a
		// process does.
		c.pause().resume();
		assertNull(started(c.get()));
	}

	@Test
	public void shareAndViewTheSelectedPhoto() throws Exception {
		folder();
		photo(OLD, 100, 50, 0);
		ActivityController<CozyCamStarter> c = launch();
		CozyCamStarter s = c.get();
		shows(s, 100, 50);
		Uri uri = Uri.fromFile(new File(CozyCommon.cameraDir, OLD));
		// Share wraps an image/jpeg ACTION_SEND carrying the file URI in a chooser. Gallery wraps
		// an ACTION_VIEW of the same URI.
		s.btnShare.performClick();
		Intent chooser = started(s);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		s.btnGallery.performClick();
		Intent view = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(uri, view.getData());
		// Emptied in another app: nothing to share, and the gallery opens on all images.
		new File(CozyCommon.cameraDir, OLD).delete();
		// Resume rescans the now empty folder, so no photo is selected.
		c.pause().resume();
		TestSupport.idle();
		assertEquals(View.VISIBLE, s.findViewById(R.id.imgNoPhoto).getVisibility());
		s.btnShare.performClick();
		assertNull(started(s));
		s.btnGallery.performClick();
		view = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, view.getData());
	}

	@Test
	public void backExitsAndEveryFifthOffersRatingOnce() throws Exception {
		folder();
		CozyCamStarter s = null;
		// Each pass is a new process and so one more launch. Back on the fifth launch shows the
		// rating dialog instead of finishing, and on the tenth it finishes without the dialog.
		for (int i = 1; i <= 10; i++) {
			TestSupport.newProcess();
			ActivityController<CozyCamStarter> c = launch();
			s = c.get();
			ShadowAlertDialog.reset();
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			TestSupport.idle();
			assertEquals(i != 5, s.isFinishing());
			AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(i == 5, rating != null);
			if (i == 5) {
				// Accepting opens the app's store page through an ACTION_VIEW intent.
				rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Intent store = started(s);
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertEquals("market://details?id=com.selsara.CozyCameraPlus", store.getDataString());
			}
			c.pause();
		}
		// When called directly the dialog can still be declined: the negative button closes it and
		// starts nothing.
		s.showRatingDialog();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertFalse(rating.isShowing());
		assertNull(started(s));
	}

	@Test
	public void imageListAndThumbnailRules() throws Exception {
		String f = folder();
		// A missing folder and an empty folder both give null, not an empty list.
		assertNull(HImageUtils.getImageList(f + "/absent"));
		assertNull(HImageUtils.getImageList(f));
		photo(OLD, 60, 40, 0);
		photo(NEW, 60, 40, 0);
		String png = "CM240102-120000000.PNG", empty = "CM240105-120000000.jpg", orphan = "CM230101-120000000.jpg";
		photo(png, 60, 40, 0);
		new FileOutputStream(f + "/notes.txt").close();
		new FileOutputStream(f + "/" + empty).close();
		new File(CozyCommon.thumbnailDir).mkdirs();
		new FileOutputStream(CozyCommon.thumbnailDir + "/" + orphan).close();
		// The listing keeps image extensions in either case, even for an empty file, drops
		// notes.txt, and sorts names greatest first.
		assertEquals(Arrays.asList(empty, NEW, png, OLD), HImageUtils.getImageList(f));
		assertEquals(new HashSet<String>(Arrays.asList(NEW, png, OLD)),
				new HashSet<String>(HMakeThumbnails.MakeThumbnails(f, CozyCommon.thumbnailDir)));
		assertFalse(new File(CozyCommon.thumbnailDir, orphan).exists());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 4000;
		o.outHeight = 3000;
		// A sample size of 4 turns 4000x3000 into 1000x750, which still covers 1000x700; 8 would
		// give only 500x375.
		assertEquals(4, HImageUtils.calculateInSampleSize(o, 1000, 700));
		// A 0x0 request leaves the image at full size.
		assertEquals(1, HImageUtils.calculateInSampleSize(o, 0, 0));
	}
}
