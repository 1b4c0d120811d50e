/*
 * Produces a picture of the start screen from the command line. main runs the single test through
 * JUnit, so the Robolectric runner sets up the Android environment. The test then draws the
 * launcher's decor view into a bitmap and saves it as PNG.
 */
package com.selsara.CozyCameraPlus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app in its host, Robolectric: registers a back camera on the shadow camera, opens
 * the launcher activity, lets its main looper run and writes the window to target/start-screen.png.
 * Run with `mvn test-compile exec:java@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
	public static void main(String[] args) {
		// Failures are printed and the exit status becomes 1, so a calling build step can detect a
		// broken start.
		Result result = JUnitCore.runClasses(StartLauncher.class);
		if (!result.wasSuccessful()) {
			System.err.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registering id 0 as a back camera gives the app a camera to find under the shadow.
		ShadowCamera.addCameraInfo(0, info);

		CozyCamStarter starter = Robolectric.buildActivity(CozyCamStarter.class).setup().get();
		// Running the looper lets layout and posted start-up work finish, so the decor view has
		// its size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = starter.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Start screen written to " + png.getAbsolutePath());
	}
}
