/*
 * Checks the game's audio wrapper under Robolectric after TestApp.launch. Music plays through a
 * MediaPlayer that RokonMusic exposes, and sound effects go through the SoundPool of
 * RokonAudio.singleton. State is read through Robolectric shadows and a reflected field.
 */
package com.velriren.finddifferences.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velriren.finddifferences.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

	@Test
	public void musicPlaysPausesResumesAndMuteStopsIt() throws Exception {
		// Gives every data source a 60 s length and no preparation delay, so the player can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		TestApp.launch();

		// on the first start music is on
		AudioController.playMusic("sound/snd_win.ogg", true);
		MediaPlayer player = RokonMusic.getMediaPlayer();
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		AudioController.pauseMusic();
		assertEquals(State.PAUSED, shadowOf(player).getState());
		AudioController.resumeMusic();
		assertEquals(State.STARTED, shadowOf(player).getState());
		AudioController.setMusicVolume(0.5f);
		// The volume set here must carry over to the player made for the next track.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		// the next track keeps the volume set
		AudioController.playMusic("sound/snd_win.ogg", true);
		player = RokonMusic.getMediaPlayer();
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

		// Muting ends the player and drops it, rather than pausing it.
		AudioController.setMuteMusic(true);
		assertEquals(State.END, shadowOf(player).getState());
		assertNull(RokonMusic.getMediaPlayer());
		// muted music does not start again
		AudioController.playMusic("sound/snd_win.ogg", true);
		assertNull(RokonMusic.getMediaPlayer());
	}

	@Test
	public void deallocReleasesTheSoundPool() throws Exception {
		TestApp.launch();
		SoundPool pool = RokonAudio.singleton.getSoundPool();
		// The pool is read before dealloc, so its state can be checked after release.
		AudioController.dealloc();
		// PlayerBase's state after release: AudioPlaybackConfiguration.PLAYER_STATE_RELEASED
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(pool, "mState"));
	}
}
