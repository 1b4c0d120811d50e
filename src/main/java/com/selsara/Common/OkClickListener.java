/*
 * Click listener for the confirm popup's OK button: it posts the popup's ok message to its result
 * handler and closes the popup.
 */
package com.selsara.Common;

import android.view.View;

/**
 * OK on the confirm popup: sends its ok message and closes it. The logo flag has no part in it.
 */
public class OkClickListener implements View.OnClickListener {
	CozyCommon common;

	public OkClickListener(CozyCommon common, boolean logo) {
		this.common = common;
	}

	@Override
	public void onClick(View v) {
		common.resultHandler.sendEmptyMessage(common.okWhat);
		common.dismissPopup();
	}
}
