package com.velriren.finddifferences.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Background music for AudioController: one MediaPlayer at a time, playing an asset file. The
 * player stays until releasePlayer, so getMediaPlayer can set its volume after play.
 */
public class RokonMusic {

	private static MediaPlayer mediaPlayer;

	/**
	 * Replaces any earlier player with a new one for the asset file and starts it. If the file
	 * cannot be opened, the new player stays idle.
	 */
	public static void play(Context context, String file, boolean loop) {
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(file);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mediaPlayer.setLooping(loop);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes the current player after pause.
	 */
	public static void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public static void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	public static void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
