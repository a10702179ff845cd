/*
 * Checks that two playAsset calls in a row on AudioPlayer's shared static player leave it playing,
 * so a second beep restarts the sound and does not stop it. The shadow gives every source a 150 ms
 * length and emulates invalid-state calls, so a call the player would refuse in its current state
 * is treated as it would be on a device.
 */
package com.valnovio.common.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	@Test
	public void theSwipeBeepStartsAgainWhileItPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		shadowOf(AudioPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		AudioPlayer.playAsset(RuntimeEnvironment.getApplication(), "SwipingBeep.mp3");
		AudioPlayer.playAsset(RuntimeEnvironment.getApplication(), "SwipingBeep.mp3");
		assertTrue(AudioPlayer.mediaPlayer.isPlaying());
	}
}
