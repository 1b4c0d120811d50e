/*
 * Sets the start of the GIF range from creator.longClickPosition and raises maxFrame if needed, so
 * the range is not empty after this button.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

/**
 * BtnStart of the start/end popup: the long-clicked frame becomes the range's first frame (the
 * end moves along if it lay before it), then the popup closes and the gallery shows the new ends.
 */
class StartButtonListener implements View.OnClickListener {
	final AnimatedGIFCreater creator;
	final Animation anim;

	StartButtonListener(AnimatedGIFCreater creator, Animation anim) {
		this.creator = creator;
		this.anim = anim;
	}

	@Override
	public void onClick(View v) {
		v.startAnimation(anim);
		creator.currentFrame = creator.longClickPosition;
		// Example: end 3 with the start set to 6 gives start 6 and end 6, a one-frame range.
		if (creator.maxFrame < creator.currentFrame) creator.maxFrame = creator.currentFrame;
		creator.startEndPopup.dismiss();
		// Cleared so PopupKeyListener's Back finds no popup left.
		creator.startEndPopup = null;
		((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
	}
}
