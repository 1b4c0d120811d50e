/*
 * Click listener shared by two screens. The constructor used decides which screen's buttons it
 * handles: the camera screen (brightness, effects, timer, save, switch, burst options, GIF rewind)
 * or the GIF creator (direction, preview, save).
 */
package com.selsara.CozyCameraPlus;

import android.content.Intent;
import android.view.View;

import com.selsara.Common.CozyCommon;

/**
 * Clicks on the buttons of the camera screen and of the GIF creator.
 */
class ButtonClickListener implements View.OnClickListener {
	CozyCamera camera;
	AnimatedGIFCreater creator;

	ButtonClickListener(CozyCamera camera) {
		this.camera = camera;
	}

	ButtonClickListener(AnimatedGIFCreater creator) {
		this.creator = creator;
	}

	@Override
	public void onClick(View v) {
		// camera is null only when the GIF creator constructor was used.
		if (camera != null) {
			onCameraClick(v);
		} else {
			onCreatorClick(v);
		}
	}

	void onCameraClick(View v) {
		CozyCommon common = camera.cozyCommon;
		switch (v.getId()) {
		case R.id.BtnBright: // four screen brightness levels in turn
			// Goes round 0, 1, 2, 3 and back to 0.
			CozyCommon.brightness = (CozyCommon.brightness + 1) % 4;
			common.setScreenBrightness(camera, CozyCommon.brightness);
			camera.updateBrightIcon();
			break;
		case R.id.BtnEffect:
			camera.cameraPreview.nextColorEffect();
			break;
		case R.id.BtnTimer:
			camera.showTimerDialog(v);
			break;
		case R.id.BtnLight:
			camera.toggleLight();
			break;
		case R.id.BtnSave: // the photo shown is saved, then back to live
			// Does nothing while the live preview is showing, because only a photo that has been
			// taken is saved.
			if (camera.photoTaken) {
				camera.showThumbnailBitmap(common.liveBitmap, common.defaultFrameInfo);
				camera.photoTaken = false;
				camera.showCaptureUi();
			}
			break;
		case R.id.BtnUpload: // the photo goes to the app that asked for it (EXTRA_OUTPUT)
			camera.imgView.setImageBitmap(null);
			common.returnResultImage(camera, common.liveBitmap);
			camera.finish();
			break;
		case R.id.BtnGallery: // the start screen shows the saved photos
			camera.startActivity(new Intent(camera, CozyCamStarter.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.BtnSwitch:
			CozyCommon.frontCamera = !CozyCommon.frontCamera;
			if (camera.restartCamera()) {
				// The camera starts again only when restartCamera returns true.
				camera.startCamera();
			}
			break;
		case R.id.BtnHelp:
			camera.uiHandler.sendEmptyMessage(0);
			break;
		case R.id.BtnDelay: // -1, 0, 100, 200 ms between burst frames, in turn
			int delay = CozyCommon.burstDelay;
			// The cycle runs -1, 0, 100, 200 and back to -1; any other value also goes back to -1.
			CozyCommon.burstDelay = delay == -1 ? 0 : delay == 0 ? 100 : delay == 100 ? 200 : -1;
			camera.updateDelayIcon();
			break;
		case R.id.BtnFocusType:
			camera.showModeDialog(v);
			break;
		case R.id.BtnPreviewSize:
			camera.showPreviewSizeDialog(v);
			break;
		case R.id.BtnAutoSave:
			camera.showAutoSaveDialog(v);
			break;
		case R.id.BtnOption:
			camera.showOptionPanel();
			break;
		case R.id.BtnSettings:
			camera.showSettingsDialog(v);
			break;
		case R.id.BtnGifRewind: // the last burst is converted again and the GIF creator opens on it (9)
			// With no burst in savedFrames, the button does nothing.
			if (!common.savedFrames.isEmpty()) {
				common.createBurstConverter();
				// A new converter is made on each press and reports 9 when it succeeds or 10 when
				// it is cancelled.
				common.burstConverter.setHandler(camera.uiHandler, 9, 10);
				common.burstConverter.start();
				camera.showWaitDialog();
			}
			break;
		}
	}

	void onCreatorClick(View v) {
		switch (v.getId()) {
		case R.id.BtnDirection:
			// Flips currentMode between 0 (forward) and 1 (backward).
			creator.currentMode = 1 - creator.currentMode;
			creator.btnDirection.setImageResource(creator.currentMode == 0 ? R.drawable.img_btn_forward : R.drawable.img_btn_backward);
			break;
		case R.id.BtnPreview:
			creator.handler.replay();
			break;
		case R.id.BtnSave:
			// The frame count is taken once, and framesSent restarts at 0, before the encoder is
			// created and the first frame is requested.
			creator.totalFrames = creator.loader.count();
			creator.framesSent = 0;
			creator.encoder = new GifEncoder(creator);
			creator.encoder.start();
			creator.showProgressDialog();
			creator.sendFrameRequest();
			break;
		}
	}
}
