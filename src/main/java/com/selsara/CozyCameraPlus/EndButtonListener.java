/*
 * Sets the end of the GIF range from the frame last long-clicked in the creator's gallery, and
 * pulls currentFrame down if needed, so the range is not empty after this button.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

/**
 * BtnEnd of the start/end popup: the long-clicked frame becomes the range's last frame (the start
 * moves along if it lay after it), then the popup closes and the gallery shows the new ends.
 */
class EndButtonListener implements View.OnClickListener {
	final AnimatedGIFCreater creator;
	final Animation anim;

	EndButtonListener(AnimatedGIFCreater creator, Animation anim) {
		this.creator = creator;
		this.anim = anim;
	}

	@Override
	public void onClick(View v) {
		v.startAnimation(anim);
		creator.maxFrame = creator.longClickPosition;
		// Example: start 7 with the end set to 4 gives start 4 and end 4, a one-frame range.
		if (creator.currentFrame > creator.maxFrame) creator.currentFrame = creator.maxFrame;
		creator.startEndPopup.dismiss();
		// Cleared so PopupKeyListener's Back finds no open popup.
		creator.startEndPopup = null;
		((BaseAdapter) creator.galleryAdapter).notifyDataSetChanged();
	}
}
