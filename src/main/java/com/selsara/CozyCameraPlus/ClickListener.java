/*
 * Click listener for the start screen's buttons: opening either camera, cycling the startup mode,
 * and sharing or viewing the photo currently shown.
 */
package com.selsara.CozyCameraPlus;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * The start screen's buttons: the two cameras, the startup mode, share and view in another app.
 */
class ClickListener implements View.OnClickListener {
	/**
	 * Indexed by startupMode - 1, so the order here follows modes 1, 2 and 3.
	 */
	static final int[] STARTUP_TEXTS = { R.string.strHSCamera, R.string.strGIFCamera, R.string.strStartupReview };
	final CozyCamStarter starter;

	ClickListener(CozyCamStarter starter) {
		this.starter = starter;
	}

	@Override
	public void onClick(View v) {
		// The photo that the screen shows: none once the folder is empty.
		String path = starter.fileNames == null ? "" : starter.photoPath;
		Uri photo = Uri.fromFile(new File(path));
		// The type depends only on whether ".gif" appears in the path; every other file is sent as
		// image/jpeg.
		String type = path.contains(".gif") ? "image/gif" : "image/jpeg";
		switch (v.getId()) {
		case R.id.BtnGoHSCamera:
			starter.cameraHandler.sendEmptyMessage(1);
			break;
		case R.id.BtnGoGIFCamera:
			starter.cameraHandler.sendEmptyMessage(2);
			break;
		case R.id.BtnStartup:
			// Cycles 1 → 2 → 3 → 1; mode 3 gives 3 % 3 + 1 = 1.
			AppSettings.startupMode = AppSettings.startupMode % 3 + 1;
			starter.btnStartup.setText(STARTUP_TEXTS[AppSettings.startupMode - 1]);
			// Saved right away, so the new mode holds even if the app is killed.
			starter.appSettings.save();
			break;
		case R.id.BtnShare:
			// With no photo shown, the share button does nothing.
			if (path.length() > 0) {
				Intent share = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, photo);
				starter.startActivity(Intent.createChooser(share, null));
			}
			break;
		case R.id.BtnGoGallery:
			// With no photo selected, the gallery app opens on all images.
			Intent view = new Intent(Intent.ACTION_VIEW);
			if (path.length() > 0)
				view.setDataAndType(photo, type);
			else
				view.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			starter.startActivity(Intent.createChooser(view, null));
			break;
		}
	}
}
