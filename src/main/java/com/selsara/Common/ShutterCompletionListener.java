/*
 * Releases the shutter sound's MediaPlayer once it finishes playing; after that, the player cannot
 * be used again.
 */
package com.selsara.Common;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Releases the shutter sound's player when it has played. The music volume that playShutterSound
 * raised stays as it is: the earlier level is not known here.
 */
public class ShutterCompletionListener implements MediaPlayer.OnCompletionListener {
	public ShutterCompletionListener(AudioManager audioManager) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
