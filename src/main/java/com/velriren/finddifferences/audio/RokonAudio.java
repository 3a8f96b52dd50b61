/*
 * Wraps one SoundPool of five streams on the music stream and registers itself as a static
 * singleton, so SoundFile and AudioStream can reach the pool and the master volume.
 * createSoundFile loads an asset and tracks it in a fixed table of fifty slots, while
 * removeSoundFile and destroy unload from the pool. Every instance shares the static mute flag.
 */
package com.velriren.finddifferences.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

public class RokonAudio {

	public static final int MAX_SOUNDS = 50;
	public static final int MAX_STREAMS = 5;
	public static RokonAudio singleton;

	private SoundFile[] soundArr = new SoundFile[MAX_SOUNDS];
	private int index;
	private int freeIndex;
	private SoundPool soundPool;
	private float masterVolume;
	public static boolean mute =false;

	public RokonAudio() {
		RokonAudio.singleton = this;
		soundPool = new SoundPool(MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
		masterVolume=1.0f;
	}

	public void mute() {
		RokonAudio.mute = true;
	}

	public void unmute() {
		RokonAudio.mute = false;
	}

	public boolean isMuted() {
		return RokonAudio.mute;
	}

	public void destroy() {
		try {
			for(index = 0; index < MAX_STREAMS; ++index)
				if(soundArr[index] != null)
					soundArr[index].unload();

			soundPool.release();
		} catch(Exception e) {
		}
		soundPool = null;
	}

	public SoundFile[] getSounds() {
		return soundArr;
	}

	public SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * The highest-index empty slot is taken, because the scan does not stop at the first one.
	 * Returns null when the asset cannot be opened or loaded, or when all fifty slots are full.
	 */
	public SoundFile createSoundFile(Context context, String file) {
		int soundID = -1;
		SoundFile sound;
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(file);
			soundID = soundPool.load(afd, 0);
			afd.close();

			sound = new SoundFile(soundID);

			freeIndex = -1;
			for(index = 0;index<MAX_SOUNDS;++index) {
				if(soundArr[index] == null) {
					freeIndex = index;
				}
			}

			if(freeIndex == -1) {
				return null;
			}

			soundArr[freeIndex] = sound;
		} catch(Exception fileNotFound) {
			fileNotFound.printStackTrace();
			return null;
		}
		return sound;
	}

	/**
	 * Slots are compared with equals, which SoundFile does not override, so only this same object
	 * is cleared.
	 */
	public void removeSoundFile(SoundFile snd) {
		soundPool.unload(snd.getId());
		for(index = 0; index < MAX_SOUNDS; ++index) {
			if(soundArr[index] != null) {
				if(soundArr[index].equals(snd)) {
					soundArr[index] = null;
				}
			}
		}
	}

	public void removeAllSoundFiles() {
		for(index = 0; index < MAX_SOUNDS; ++index) {
			soundArr[index] = null;
		}
		soundPool.release();
	}

	public void setMasterVolume(float f) {
		masterVolume = f;
	}

	public float getMasterVolume() {
		return masterVolume;
	}
}
