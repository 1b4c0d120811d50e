/*
 * Click listener for the confirm popup's cancel button: it posts the cancel message to the popup's
 * result handler and closes the popup.
 */
package com.selsara.Common;

import android.view.View;

/**
 * Cancel on the confirm popup: sends its cancel message and closes it. The logo flag has no part
 * in it.
 */
public class CancelClickListener implements View.OnClickListener {
	CozyCommon common;

	public CancelClickListener(CozyCommon common, boolean logo) {
		this.common = common;
	}

	@Override
	public void onClick(View v) {
		common.resultHandler.sendEmptyMessage(common.cancelWhat);
		common.dismissPopup();
	}
}
