/*
 * Sound-effect and music front end used through static methods, so the constructor must run first:
 * it creates the RokonAudio engine, keeps the Context and restores mute and volume settings from
 * the "soundSettings" preferences. loadSounds maps integer IDs to loaded effects for playSound and
 * stopSound, and music goes through RokonMusic. Each setter commits its new value, so the next
 * construction restores it.
 */
package com.velriren.finddifferences.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class AudioController {

	private static final String settingFile = "soundSettings";
	private static boolean isMusicMute;
	private static Context mContext;
	private static HashMap<Integer, SoundFile> soundMap;
	private static float musicVolume = 1.0f;

	private static RokonAudio audio;
	
	/**
	 * Creating RokonAudio also replaces RokonAudio.singleton, which SoundFile and AudioStream use
	 * when playing.
	 */
	public AudioController(Context context) {
		audio = new RokonAudio(); 
		mContext = context;
		SharedPreferences settings = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		RokonAudio.mute = settings.getBoolean("soundMute", false);
		isMusicMute = settings.getBoolean("musicMute", false);
		audio.setMasterVolume(settings.getFloat("soundVolume", 1.0f));
		musicVolume = settings.getFloat("musicVolume", 1.0f);
	}

	/**
	 * soundID and soundName are parallel arrays, with soundID[i] keying the asset "sound/" +
	 * soundName[i]. Each call replaces the whole map, and a file that fails to load maps to null.
	 */
	public void loadSounds(int[] soundID, String[] soundName) {
		int length = soundID.length;
		soundMap = new HashMap<Integer, SoundFile>(length);
		for(int i=0; i<length; i++) {
			soundMap.put(soundID[i], audio.createSoundFile(mContext, "sound/"+soundName[i]));
		}
	}

	/**
	 * An ID that is not in the map, or maps to null, is ignored; the sound mute flag is checked
	 * later inside SoundFile.
	 */
	public static void playSound(int id, boolean isLoop) {
		SoundFile sound = soundMap.get(id);
		if (sound != null) {
			if (isLoop) {
				sound.playContinuous();
			} else {
				sound.play();
			}
		}
	}

	public static void stopSound(int id) {
		SoundFile sound = soundMap.get(id); 
		sound.stop();
	}

	/**
	 * When music is muted nothing starts; otherwise the current track is stopped and the saved
	 * musicVolume is applied to both channels of the new one.
	 */
	public static void playMusic(String fileName, boolean isLoop) {
		if (!isMusicMute) {
			RokonMusic.stop();
			RokonMusic.play(mContext, fileName, isLoop);
			RokonMusic.getMediaPlayer().setVolume(musicVolume, musicVolume);
		}
	}

	public static void pauseMusic() {
		RokonMusic.pause();
	}

	public static void resumeMusic() {
		RokonMusic.play();
	}

	private static void muteSound(boolean b) {
		RokonAudio.mute = b;

		if(mContext != null) {
			SharedPreferences settings = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("soundMute", b).commit();
		}
		
	}
	
	/**
	 * These read the committed preference, not the in-memory flag.
	 */
	public static boolean isMuteSound() {
		return mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE).getBoolean("soundMute", false);
	}
	
	public static boolean isMuteMusic() {
		return mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE).getBoolean("musicMute", false);
	}

	public static void setMuteMusic(boolean b) {
		muteMusic(b);
	}

	public static void setMuteSound(boolean b) {
		muteSound(b);
	}

	private static void muteMusic(boolean b) {
		isMusicMute = b;
		// Unmuting starts nothing; music returns only at the next playMusic call.
		if (b) {
			RokonMusic.stop();
			RokonMusic.releasePlayer();
		} else {
			if(RokonMusic.getMediaPlayer() != null) {
				Log.w("AudioController", "musicVolume: " + musicVolume);
			}
		}
		SharedPreferences settings = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("musicMute", b).commit();
	}

	/**
	 * SoundFile reads master volume at play time, so only sounds started after this call use the
	 * new value.
	 */
	public static void setSoundVolume(float soundVolume) {
		audio.setMasterVolume(soundVolume);
		SharedPreferences settings = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("soundVolume", soundVolume).commit();
	}

	public static float getSoundVolume() {
		return audio.getMasterVolume();
	}

	public static void setMusicVolume(float musicVolume) {
		AudioController.musicVolume = musicVolume;
		RokonMusic.getMediaPlayer().setVolume(musicVolume, musicVolume);		
		SharedPreferences settings = mContext.getSharedPreferences(settingFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("musicVolume", musicVolume).commit();
	}

	public static void stopMusic() {
		RokonMusic.releasePlayer();
	}

	public static void dealloc() {
	
		// A NullPointerException at any step, as when loadSounds never ran, ends the teardown
		// silently.
		try {
			audio.destroy();
			RokonMusic.stop();
			RokonMusic.releasePlayer();
			soundMap.clear();
			audio = null;
			soundMap = null;
		} catch (NullPointerException e) {
		}
	}

}
