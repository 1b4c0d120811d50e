/*
 * Resets the app's static state and the device shadows so that each test starts as a fresh process
 * would, then drives the camera screen the way a device does. newProcess records every non-final
 * static field of the STATEFUL classes on its first call and writes those values back on every
 * call. openCamera builds on newProcess, runs the main looper, and feeds a first frame through
 * deliver. deliver copies a frame into the shadow camera's last queued callback buffer before it
 * invokes the preview callback.
 */
package com.selsara.CozyCameraPlus;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.selsara.Common.CozyCommon;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests share: the app's static state put back as a new process has it, a back camera
 * on the shadow camera, mounted storage, NV21 frames and their delivery as the device does it.
 */
class TestSupport {
	/**
	 * Statics are reset only for the classes listed here; a class left out keeps its state from
	 * earlier tests.
	 */
	static final Class<?>[] STATEFUL = { CozyCommon.class, AppSettings.class, CozyCamera.class,
			CozyCamStarter.class, AnimatedGIFCreater.class, CamSurface.class };
	static Map<Field, Object> initial;

	/** A fresh process: static fields back to their first values, a camera, storage mounted. */
	static void newProcess() throws Exception {
		// The snapshot is taken only once, so the first call must come before any test changes
		// these statics.
		if (initial == null) {
			initial = new HashMap<Field, Object>();
			for (Class<?> c : STATEFUL) {
				for (Field f : c.getDeclaredFields()) {
					// Final statics are skipped because reflection cannot set them back.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						// Only the reference is kept, so any change made inside a mutable object
						// held here survives the reset.
						initial.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A default CameraInfo has facing 0, which is the back camera.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	/** Opens the camera screen as a launch does, with the licence check run, and a first frame. */
	static ActivityController<CozyCamera> openCamera() throws Exception {
		newProcess();
		ActivityController<CozyCamera> controller = Robolectric.buildActivity(CozyCamera.class).setup();
		idle();
		// The first preview frame tells the camera screen that buffered preview works.
		deliver(controller.get(), frame(0));
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's delayed messages up to ms from now. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** A 320x240 NV21 frame: a luma gradient shifted by seed, neutral chroma. */
	static byte[] frame(int seed) {
		// 320*240*3/2 = 115200 bytes: a full luma plane, then interleaved chroma at a quarter of
		// that resolution.
		byte[] nv21 = new byte[320 * 240 * 3 / 2];
		for (int i = 0; i < 320 * 240; i++) {
			// Luma stays within 16..235. For example, column 319 with seed 1 gives (319+40)%220 =
			// 139, so the byte is 155. Each seed shifts the gradient by 40 columns.
			nv21[i] = (byte) (16 + ((i % 320) + seed * 40) % 220);
		}
		for (int i = 320 * 240; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		return nv21;
	}

	/** The device writes the frame into the last queued buffer, if any, and calls back. */
	static void deliver(CozyCamera camera, byte[] data) {
		ShadowCamera shadow = shadowOf(camera.cameraPreview.mCamera);
		List<byte[]> buffers = shadow.getAddedCallbackBuffers();
		if (!buffers.isEmpty()) {
			byte[] buffer = buffers.get(buffers.size() - 1);
			// A shorter buffer truncates the frame, and a shorter frame leaves the tail of the
			// buffer unchanged.
			System.arraycopy(data, 0, buffer, 0, Math.min(data.length, buffer.length));
			data = buffer;
		}
		// When no buffer is queued, the frame array itself is passed.
		shadow.invokePreviewCallback(data);
		// Idling runs whatever the callback posted to the main thread.
		idle();
	}
}
