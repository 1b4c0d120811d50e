/*
 * Builds photoPath from photoFolder plus the selected name, so the preview shows the file the
 * strip points at, and stores only the bare name in appSettings.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.widget.AdapterView;

/**
 * A photo selected in the gallery strip becomes the one to preview and to remember, with "n/total".
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final CozyCamStarter starter;

	ItemSelectedListener(CozyCamStarter starter) {
		this.starter = starter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String name = starter.fileNames.get(position);
		starter.photoPath = AppSettings.photoFolder + "/" + name;
		starter.appSettings.lastFileName = name;
		// Position is zero-based, so the third of ten photos reads 3/10.
		starter.textPosition.setText((position + 1) + "/" + starter.fileNames.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// the last selection stays
	}
}
