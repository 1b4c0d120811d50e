/*
 * Runs on the main thread and turns numbered messages into changes to CozyCamera's views and
 * fields and to the static settings in CozyCommon. The messages come from the camera activity, its
 * listeners and background workers. A few cases post follow-ups back to this handler: 7 after a
 * save report, 17 when a timer ends, and 27 once a second while a countdown runs. Cases depend on
 * the order of these messages; for example, 5 and 15 pace a burst, and 8, 9 and 10 close the wait
 * dialog. Every case is skipped once cozyCommon is null.
 */
package com.selsara.CozyCameraPlus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selsara.Common.CozyCommon;

/**
 * The camera screen's messages: photo frame ready, burst steps, timer ticks, converter and
 * auto-save results, and the delayed resets and closes that CozyCamera and its listeners post.
 */
class UiHandler extends Handler {
	final CozyCamera camera;
	/**
	 * Made on the first tick that should beep, then reused by later ticks.
	 */
	ToneGenerator tone;

	UiHandler(CozyCamera camera) {
		// The main looper lets every case touch views, whichever thread sent the message.
		super(Looper.getMainLooper());
		this.camera = camera;
	}

	@Override
	public void handleMessage(Message msg) {
		CozyCommon common = camera.cozyCommon;
		// A finishing pause has dropped the shared state; what is still queued has nothing to act on.
		if (common == null) return;
		
		switch (msg.what) {
		case 0: // first launch of the process, or BtnHelp: how to shoot
			Toast.makeText(camera, "Tap the shutter for a photo, hold the burst button or the camera key for a burst. The volume key takes or saves a photo.", Toast.LENGTH_LONG).show();
			break;
			
		case 2: // 2 s after the camera started: the bars and the screen take the saved settings
			// Setting the zoom bar with no open camera could make the zoom listener reach through
			// a null cameraPreview.
			if (camera.cameraPreview == null) break;
			camera.exposureBar.setProgress(CozyCommon.exposure);
			camera.zoomBar.setProgress(CozyCommon.zoomSetting);
			common.setScreenBrightness(camera, CozyCommon.brightness);
			camera.updateBrightIcon();
			break;
			
		case 3: // the second back press did not come within 2 s
			camera.exitRequested = false;
			break;
			
		case 4: // captureShotCallback has decoded the photo into CamSurface.mBmpPreview
			camera.captureShotMode = false;
			camera.volumeShooting = false;
			common.liveBitmap = CamSurface.mBmpPreview;
			camera.imgView.setImageBitmap(common.liveBitmap);
			camera.imgView.setVisibility(View.VISIBLE);
			camera.photoTaken = true;
			// Also runs updateIcons and turns the save buttons with the others; the hidden burst
			// button drops its turn, or it is drawn on the save screen.
			camera.rotateControls(CozyCommon.popupLayoutMode);
			camera.btnBurst.clearAnimation();
			break;
			
		case 5: // a burst frame is in its slot
		case 15: // no frame came in time (auto-save paces with it): go on without one
			// Drops any queued timeout, so a frame and a late timeout for it do not both advance
			// the burst.
			removeMessages(15);
			// A timer burst counts its frames down in timerShotsLeft and ends like a released key.
			if (msg.what == 5 && CozyCommon.timerShotsLeft > 0 && --CozyCommon.timerShotsLeft == 0) {
				CozyCommon.timerShotsLeft = -1;
				camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
				sendEmptyMessage(17);
			}
			// Takes the next frame, or ends the burst once it is no longer active.
			camera.resumeCapture();
			// Only a select-save burst that has ended while its converter thread still runs shows
			// the dialog; message 8, 9 or 10 hides it later.
			if (!CozyCommon.burstActive && !CozyCommon.autoSave && common.burstConverter != null && common.burstConverter.isAlive()) {
				camera.showWaitDialog();
			}
			break;
			
		case 6: // volume-key shot: the save screen with a photo from the next preview frame (message 4)
			camera.showSaveUi();
			if (camera.capturing) {
				camera.volumeShooting = false;
			}
			break;
			
		case 7: // saving is over: the save-mode and GIF buttons come back (a new burst cancels this)
			// A running capture or a photo on screen keeps these buttons hidden.
			if (!camera.capturing && !camera.photoTaken) {
				camera.btnGifRewind.setVisibility(View.VISIBLE);
				if (CozyCommon.controlsShown) {
					camera.btnAutoSave.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		case 8: // the wait dialog's timeout; a late result (9) still opens the GIF creator
			camera.hideWaitDialog();
			break;
			
		case 9: // the burst is converted: the GIF creator takes it
			camera.hideWaitDialog();
			camera.startActivity(new Intent(camera, AnimatedGIFCreater.class));
			break;
			
		case 10: // the conversion was stopped: back to live
			camera.hideWaitDialog();
			camera.capturing = false;
			camera.showLiveUi();
			break;
			
		case 17: // the timer was cancelled or its shots are done: the controls come back
			camera.labelCount.setVisibility(View.GONE);
			if (CozyCommon.controlsShown) {
				camera.showControls(false);
			}
			break;
			
		case 18: // frames saved: msg.obj is the last thumbnail
			// With no thumbnail, the gallery button keeps its image, and the gauge below is still
			// updated.
			if (msg.obj != null) {
				CozyCamera.thumbnailBitmap = (Bitmap) msg.obj;
				camera.btnGallery.setImageBitmap(CozyCamera.thumbnailBitmap);
			}
			// fall through
		case 19: // saving stopped or done: the gauge shows what is left
			// The gauge's maximum is one less than the ring size, because the ring keeps one slot
			// free; a ring of size 6 with 2 pending reads 2/5.
			camera.labelBuffer.setText(common.pendingFrames.getCount() + "/" + (common.pendingFrames.getSize() - 1));
			camera.bufferBar.setProgress(common.pendingFrames.getCount());
			// Queued rather than run inline, so it runs after this message has finished.
			sendEmptyMessage(7);
			break;
			
		case 21: // the first buffers exist: check that the camera fills a queued buffer (testPreviewCallback)
			if (camera.cameraPreview != null) {
				camera.resumePreviewBuffer();
			}
			break;
			
		case 22: // a menu popup closes by itself
			ListTouchListener.closePopup(camera);
			break;
			
		case 24: // apply the scene mode named in selectedSceneMode
			if (camera.cameraPreview != null) {
				camera.cameraPreview.setSceneMode();
			}
			break;
			
		case 26: // the option panel hides itself
			camera.hideOptionPanel();
			break;
			
		case 27: // timer tick: timerSecondsLeft is the seconds left; arg1 = 1 once a second has passed
			if (camera.cameraPreview == null) {
				// No further tick is posted, so the countdown stops here.
				CozyCommon.timerSecondsLeft = -1;
				camera.labelCount.setVisibility(View.GONE);
				break;
			}
			// A tick with arg1 0 shows the value without counting down. For example, a value of 2
			// shows "2", the next tick shows "1", and the one after reaches 0 and shoots.
			if (msg.arg1 == 1) {
				CozyCommon.timerSecondsLeft--;
			}
			if (CozyCommon.timerSecondsLeft > 0) {
				camera.hideControls(false);
				camera.labelCount.setText("" + CozyCommon.timerSecondsLeft);
				camera.labelCount.setVisibility(View.VISIBLE);
				if (CozyCommon.soundEnabled) {
					if (tone == null) {
						tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
					}
					tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
				}
				// arg1 set to 1 makes the next tick take one second off.
				sendMessageDelayed(obtainMessage(27, 1, 0), 1000);
				break;
			}
			camera.labelCount.setVisibility(View.GONE);
			CozyCommon.timerSecondsLeft = -1;
			if (CozyCommon.burstNum > 0) {
				// burstNum frames as a burst of the camera key; message 5 counts them down.
				camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
				// The key may start no burst, for example while the saver is busy; the controls
				// then come back at once.
				if (CozyCommon.burstActive) {
					CozyCommon.timerShotsLeft = CozyCommon.burstNum;
				} else {
					sendEmptyMessage(17);
				}
			} else {
				// One full-size picture, saved as it comes (JpegPictureCallback).
				camera.previewBusy = true;
				try {
					camera.cameraPreview.mCamera.takePicture(null, camera.rawCallback, camera.jpegCallback);
				} catch (RuntimeException e) {
					camera.previewBusy = false;
				}
				sendEmptyMessage(17);
			}
			break;
		}
	}
}
