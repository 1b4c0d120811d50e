/*
 * Robolectric tests that use each camera control as a user would, then read its effect back from
 * the camera parameters, the window or the preferences. Before each test, the shadow back camera's
 * shared Parameters are given zoom, effects, scene modes and a torch, and the activity is opened
 * after that so it sees them. After each test, both cameras' parameters and the camera list are
 * restored, because the shadow keeps them for the whole run. The helpers read a button's icon
 * resource, find lists in the open menu popup, and pick an item followed by a looper run.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selsara.Common.CozyCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** Each camera control used as a user does, its effect read back from the camera or the preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class ControlsTest {
	/**
	 * The shadow's shared Parameters objects for camera ids 0 and 1.
	 */
	Camera.Parameters back, front;
	/**
	 * The flattened state of both cameras at the start, and of the back camera once its
	 * capabilities were added.
	 */
	String savedBack, savedFront, prepared;
	ActivityController<CozyCamera> controller;
	CozyCamera cam;

	/** The back camera zooms (0..30), has four effects and one more, three scene modes and a torch. */
	@Before
	public void open() throws Exception {
		// The shadow camera keeps one Parameters per id for the whole run: restored after each test.
		back = Camera.open(0).getParameters();
		front = Camera.open(1).getParameters();
		// flatten turns the whole parameter set into one string that unflatten restores.
		savedBack = back.flatten();
		savedFront = front.flatten();
		back.set("zoom-supported", "true");
		back.set("max-zoom", "30");
		back.set("effect-values", "none,mono,negative,sepia,aqua");
		back.set("scene-mode-values", "auto,night,sports");
		back.set("flash-mode-values", "off,torch");
		prepared = back.flatten();
		// Opened only after the changes above, so the screen sees those capabilities.
		controller = TestSupport.openCamera();
		cam = controller.get();
	}

	@After
	public void restore() {
		back.unflatten(savedBack);
		front.unflatten(savedFront);
		// Goes back to a single back camera, undoing any front camera a test added.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	Camera.Parameters params() {
		return cam.cameraPreview.mCamera.getParameters();
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	ListView list(int id) {
		return cam.menuPopup.getContentView().findViewById(id);
	}

	void pick(int listId, int position) {
		list(listId).performItemClick(null, position, position);
		// Idling runs what the pick posted, such as closing the popup.
		TestSupport.idle();
	}

	@Test
	public void exposureAndZoomMapOntoCameraRanges() {
		// 2 s after the start the bars show the settings: exposure 50 is the middle of -6..6.
		TestSupport.idleFor(2100);
		assertEquals(50, cam.exposureBar.getProgress());
		assertEquals(0, params().getExposureCompensation());
		// Progress maps linearly onto the compensation range: 0 gives -6, 75 gives 3 and 100 gives
		// 6.
		int[][] exposure = { { 0, -6 }, { 75, 3 }, { 100, 6 } };
		for (int[] e : exposure) {
			cam.exposureBar.setProgress(e[0]);
			assertEquals(e[1], params().getExposureCompensation());
		}
		assertEquals(View.VISIBLE, cam.zoomBar.getVisibility());
		cam.zoomBar.setProgress(50);
		// 50 out of 100 on max-zoom 30 gives step 15.
		assertEquals(15, params().getZoom());
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN));
		// Zoom in moves the bar up 20 points, so 70 gives step 21. Two zoom-outs bring it to 30,
		// which is step 9.
		assertEquals(70, cam.zoomBar.getProgress());
		assertEquals(21, params().getZoom());
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
		assertEquals(9, params().getZoom());
	}

	@Test
	public void brightnessCyclesFourLevels() {
		// Each click moves to the next of four levels in turn, each with its own icon.
		float[] levels = { 0.6f, 0.2f, -0.5f, 1.0f };
		int[] icons = { R.drawable.img_btn_bright_mid, R.drawable.img_btn_bright_low, R.drawable.img_btn_bright_user,
				R.drawable.img_btn_bright_full };
		for (int i = 0; i < 4; i++) {
			cam.btnBright.performClick();
			assertEquals(levels[i], cam.getWindow().getAttributes().screenBrightness, 0.001f);
			assertEquals(icons[i], icon(cam.btnBright));
		}
	}

	@Test
	public void effectListAndButton() {
		assertEquals(View.VISIBLE, cam.btnEffect.getVisibility());
		// A long click opens the effect list; a short click steps through the effects in order.
		cam.btnEffect.performLongClick();
		ListView effects = list(R.id.listViewEffects);
		assertEquals(5, effects.getAdapter().getCount());
		// The list labels "none" as "None" and the other effects in upper case.
		assertEquals("None", effects.getItemAtPosition(0));
		assertEquals("AQUA", effects.getItemAtPosition(4));
		pick(R.id.listViewEffects, 4);
		assertEquals("aqua", params().getColorEffect());
		assertNull(cam.menuPopup);
		cam.btnEffect.performClick();
		// A click from aqua wraps to none, and the next gives mono.
		assertEquals("none", params().getColorEffect());
		cam.btnEffect.performClick();
		assertEquals("mono", params().getColorEffect());
	}

	@Test
	public void sceneModeListAppliesChoice() {
		assertEquals("auto", params().getSceneMode());
		cam.btnFocusType.performClick();
		// One list entry for each of the three scene modes the camera reports.
		assertEquals(3, list(R.id.listViewModes).getAdapter().getCount());
		pick(R.id.listViewModes, 1);
		assertEquals("night", params().getSceneMode());
		cam.btnFocusType.performClick();
		pick(R.id.listViewModes, 2);
		assertEquals("sports", params().getSceneMode());
		assertNull(cam.menuPopup);
	}

	@Test
	public void delayCyclesWithIcon() {
		int[] delays = { 100, 200, -1, 0 };
		int[] icons = { R.drawable.img_btn_delay_normal, R.drawable.img_btn_delay_slow, R.drawable.img_btn_delay_one,
				R.drawable.img_btn_delay_burst };
		for (int i = 0; i < 4; i++) {
			cam.btnDelay.performClick();
			assertEquals(delays[i], CozyCommon.burstDelay);
			assertEquals(icons[i], icon(cam.btnDelay));
		}
	}

	@Test
	public void previewSizeListRestartsCamera() {
		assertEquals("320\nx240", cam.btnPreviewSize.getText().toString());
		cam.btnOption.performClick();
		cam.btnPreviewSize.performClick();
		ListView sizes = list(R.id.listViewPreviewSizes);
		assertEquals(2, sizes.getAdapter().getCount());
		// Each size shows the frames it holds, as the gauge counts them (buffers - 1).
		assertTrue(((String) sizes.getItemAtPosition(0)).matches("640 x 480     \\[\\d+\\]"));
		assertEquals("320 x 240     [" + (CozyCommon.bufferCount - 1) + "]", sizes.getItemAtPosition(1));
		Camera before = cam.cameraPreview.mCamera;
		pick(R.id.listViewPreviewSizes, 0);
		// A new size reopens the camera as a new Camera object, and buffers become 640 * 480 * 3 /
		// 2 = 460800 bytes.
		assertNotSame(before, cam.cameraPreview.mCamera);
		assertEquals(640, params().getPreviewSize().width);
		assertEquals(480, params().getPreviewSize().height);
		assertEquals("640\nx480", cam.btnPreviewSize.getText().toString());
		assertEquals(640 * 480 * 3 / 2, CozyCommon.bufferSize);
		// The current size again: nothing restarts.
		before = cam.cameraPreview.mCamera;
		cam.btnPreviewSize.performClick();
		assertEquals("640 x 480     [" + (CozyCommon.bufferCount - 1) + "]", list(R.id.listViewPreviewSizes).getItemAtPosition(0));
		pick(R.id.listViewPreviewSizes, 0);
		// Picking the current size again keeps the same Camera object.
		assertSame(before, cam.cameraPreview.mCamera);
	}

	@Test
	public void lightAndCameraSwitch() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Adding a front camera gives the switch somewhere to go.
		ShadowCamera.addCameraInfo(1, front);
		assertEquals(View.VISIBLE, cam.btnLight.getVisibility());
		cam.btnLight.performClick();
		assertEquals("torch", params().getFlashMode());
		assertEquals(R.drawable.img_btn_light_on, icon(cam.btnLight));
		cam.btnLight.performClick();
		assertEquals("off", params().getFlashMode());
		cam.btnSwitch.performClick();
		TestSupport.idle();
		assertTrue(CozyCommon.frontCamera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam.cameraPreview.mCamera).isPreviewing());
		// The front camera has no torch and no zoom: their controls go.
		assertEquals(View.GONE, cam.btnLight.getVisibility());
		assertEquals(View.INVISIBLE, cam.zoomBar.getVisibility());
		cam.btnSwitch.performClick();
		TestSupport.idle();
		assertFalse(CozyCommon.frontCamera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, cam.btnLight.getVisibility());
	}

	@Test
	public void settingsStorageAndVolumeRoles() {
		cam.btnSettings.performClick();
		View popup = cam.menuPopup.getContentView();
		Button storage = popup.findViewById(R.id.BtnStorage);
		Button up = popup.findViewById(R.id.BtnVolumeUp);
		Button down = popup.findViewById(R.id.BtnVolumeDown);
		storage.performClick();
		// No removable card is mounted: external storage falls back to internal.
		assertTrue(CozyCommon.internalStorage);
		assertEquals(cam.getString(R.string.strInternal), storage.getText().toString());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CozyCamera", CozyCommon.cameraDir);
		// Either volume button swaps the roles. After this click, volume up turns on the torch and
		// volume down takes a photo.
		up.performClick();
		assertFalse(CozyCommon.hdVolumeUp);
		assertEquals(cam.getString(R.string.strFlashlight), up.getText().toString());
		assertEquals(cam.getString(R.string.strHDPicture), down.getText().toString());
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("torch", params().getFlashMode());
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		TestSupport.idle();
		// The photo shows once the next frame arrives.
		TestSupport.deliver(cam, TestSupport.frame(1));
		assertTrue(cam.photoTaken);
		down.performClick();
		assertTrue(CozyCommon.hdVolumeUp);
		assertEquals(cam.getString(R.string.strHDPicture), up.getText().toString());
		// With the roles swapped back, volume down is the flashlight key and turns the torch off.
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("off", params().getFlashMode());
	}

	@Test
	public void optionPanelAndPopupsClose() {
		assertEquals(View.VISIBLE, cam.btnOption.getVisibility());
		cam.btnOption.performClick();
		assertEquals(View.GONE, cam.btnOption.getVisibility());
		assertTrue(cam.layoutOption.getVisibility() != View.GONE);
		// The option panel hides itself 5 s after opening: it is still there at 4.9 s and gone by
		// 5.1 s.
		TestSupport.idleFor(4900);
		assertTrue(cam.layoutOption.getVisibility() != View.GONE);
		TestSupport.idleFor(200);
		assertEquals(View.GONE, cam.layoutOption.getVisibility());
		// Back closes a popup.
		cam.btnFocusType.performClick();
		PopupWindow popup = cam.menuPopup;
		assertTrue(popup.isShowing());
		// The focusable popup's content view holds the focus and gets the key.
		View content = popup.getContentView();
		TestSupport.idle();
		// Focus is moved to the content so the dispatched back key reaches it.
		content.requestFocus();
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
		assertNull(cam.menuPopup);
		// A popup closes 5 s after the last touch on its list.
		cam.btnFocusType.performClick();
		popup = cam.menuPopup;
		TestSupport.idleFor(4000);
		// A touch on the list restarts the 5 s close timer, so the popup is still showing 8.9 s
		// after it opened.
		list(R.id.listViewModes).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		TestSupport.idleFor(4900);
		assertTrue(popup.isShowing());
		TestSupport.idleFor(200);
		assertFalse(popup.isShowing());
		assertNull(cam.menuPopup);
		// The confirm popup held upright shows a landscape picture turned, whole.
		CozyCommon.popupLayoutMode = 0;
		cam.cozyCommon.showConfirmPopup(cam.layoutBottom, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), "?", cam.uiHandler, 30, 31, 32, false);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Bitmap logo = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.imgLogo)).getDrawable()).getBitmap();
		assertEquals("240x320", logo.getWidth() + "x" + logo.getHeight());
		// Closed so the popup does not carry over into later steps.
		cam.cozyCommon.dismissPopup();
	}

	@Test
	public void settingsSavedOnPauseAndInForceOnReopen() {
		cam.btnBright.performClick();
		cam.btnDelay.performClick();
		cam.exposureBar.setProgress(80);
		cam.zoomBar.setProgress(40);
		cam.btnSettings.performClick();
		cam.menuPopup.getContentView().findViewById(R.id.BtnVolumeUp).performClick();
		cam.btnPreviewSize.performClick();
		pick(R.id.listViewPreviewSizes, 0);
		// Pausing writes every changed setting to the preferences.
		controller.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cam);
		// One brightness click stores level 1, and one delay click stores 100.
		assertEquals(1, prefs.getInt("BRIGHT", -9));
		assertEquals(100, prefs.getInt("BURST_DELAY", -9));
		assertEquals(80, prefs.getInt("EXPOSURE", -9));
		assertEquals(40, prefs.getInt("ZOOM", -9));
		assertFalse(prefs.getBoolean("HD_VOLUME_UP", true));
		// The device's camera opens with its own parameters again.
		back.unflatten(prepared);
		cam = Robolectric.buildActivity(CozyCamera.class).setup().get();
		TestSupport.idleFor(2100);
		// The saved exposure 80 gives compensation 3, and the saved zoom 40 gives step 12 of 30.
		assertEquals(3, params().getExposureCompensation());
		assertEquals(12, params().getZoom());
		assertEquals(640, params().getPreviewSize().width);
		assertEquals("640\nx480", cam.btnPreviewSize.getText().toString());
		assertEquals(80, cam.exposureBar.getProgress());
		assertEquals(40, cam.zoomBar.getProgress());
		assertEquals(0.6f, cam.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.img_btn_bright_mid, icon(cam.btnBright));
		assertEquals(R.drawable.img_btn_delay_normal, icon(cam.btnDelay));
		// The swapped volume role survives too: volume up still turns on the torch.
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("torch", params().getFlashMode());
	}
}
