/*
 * Resets a media player once playback finishes, returning it to idle.
 */
package com.valnovio.common.util;

import android.media.MediaPlayer;

final class ResetOnCompletionListener implements MediaPlayer.OnCompletionListener {

	public void onCompletion(MediaPlayer mp) {
		mp.reset();
	}

}
