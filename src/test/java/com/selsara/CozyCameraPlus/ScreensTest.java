/*
 * Checks that each screen comes up: the start screen on a fresh process, the camera with its
 * buffer label, and the GIF creator after a four-frame burst. Each test builds its own camera
 * through TestSupport.
 */
package com.selsara.CozyCameraPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each screen opens through the real classes on a camera registered on the shadow camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class ScreensTest {
	@Test
	public void startScreenOpens() throws Exception {
		// Resets the static state, so the starter sees no photos and shows its no-photo image.
		TestSupport.newProcess();
		CozyCamStarter starter = Robolectric.buildActivity(CozyCamStarter.class).setup().get();
		TestSupport.idle();
		assertEquals(View.VISIBLE, starter.findViewById(R.id.BtnGoHSCamera).getVisibility());
		assertEquals(View.VISIBLE, starter.findViewById(R.id.imgNoPhoto).getVisibility());
	}

	@Test
	public void cameraScreenOpens() throws Exception {
		CozyCamera camera = TestSupport.openCamera().get();
		assertNotNull(camera.cameraPreview);
		assertEquals(View.VISIBLE, camera.layoutButton.getVisibility());
		// The label counts from 0 against the last index of pendingFrames.
		assertEquals("0/" + (camera.cozyCommon.pendingFrames.getSize() - 1), camera.labelBuffer.getText().toString());
	}

	@Test
	public void gifCreatorOpensAfterBurst() throws Exception {
		CozyCamera camera = TestSupport.openCamera().get();
		camera.cozyCommon.autoSave = false;
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		for (int i = 0; i < 3; i++) {
			TestSupport.deliver(camera, TestSupport.frame(i));
		}
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		// The next preview frame fills the last armed slot and ends the burst.
		TestSupport.deliver(camera, TestSupport.frame(3));
		camera.cozyCommon.burstConverter.join(10000);
		TestSupport.idle();
		// The creator is built without the camera's intent, yet it still lists the four burst
		// frames, which it reads from state the camera left behind.
		AnimatedGIFCreater creator = Robolectric.buildActivity(AnimatedGIFCreater.class).setup().get();
		TestSupport.idle();
		assertEquals(4, creator.gallery.getAdapter().getCount());
	}
}
