/*
 * Listener for the end of the option panel's slide-out animation: it shows the option button again
 * only if the bottom controls are still visible.
 */
package com.selsara.CozyCameraPlus;

import android.view.View;
import android.view.animation.Animation;

/**
 * The option panel has slid out (hideOptionPanel): its button takes its place again while the
 * controls are shown.
 */
class AnimationEndListener implements Animation.AnimationListener {
	final CozyCamera camera;

	AnimationEndListener(CozyCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// If the bottom controls were hidden while the panel slid out, the option button stays
		// hidden as well.
		if (camera.layoutBottom.getVisibility() == View.VISIBLE) {
			camera.btnOption.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
