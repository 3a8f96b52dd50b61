/*
 * One sample loaded into RokonAudio's SoundPool, identified by its load ID. play and
 * playContinuous start it at the current master volume on both channels and wrap the new stream in
 * an AudioStream, remembering only the latest stream for stop.
 */
package com.velriren.finddifferences.audio;

public class SoundFile {
	private int id;
	private AudioStream audioStream;
	private boolean res;
	private int result;


	public SoundFile(int id) {
		this.id = id;

	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null when muted or when SoundPool.play returns 0, its failure value; single plays
	 * use priority 1 and no loop.
	 */
	public AudioStream play() {
		if(RokonAudio.mute) {
			return null;
		} else {
			result = RokonAudio.singleton.getSoundPool().play(id, RokonAudio.singleton.getMasterVolume(), RokonAudio.singleton.getMasterVolume(), 1, 0, 1.0f);
			if (result == 0) {
				return null;
			} else {
				audioStream = new AudioStream(result, false, RokonAudio.singleton.getMasterVolume());
				return audioStream;
			}
		}
	}

	public AudioStream playContinuous() {
		if(RokonAudio.mute) {
			return null;
		} else {
			int result = RokonAudio.singleton.getSoundPool().play(id, RokonAudio.singleton.getMasterVolume(), RokonAudio.singleton.getMasterVolume(), 0, -1, 1.0f);
			if (result == 0) {
				return null;
			} else {
				audioStream = new AudioStream(result, true, RokonAudio.singleton.getMasterVolume());
				return audioStream;
			}
		}
	}

	public void stop() {
		if (audioStream != null) {
			audioStream.stop();
		}
	}

	public void unload() {
		res = RokonAudio.singleton.getSoundPool().unload(id);
	}

}
