/*
 * Handle for one playing SoundPool stream, created by SoundFile from the stream ID that
 * SoundPool.play returns. Each setter forwards to the shared RokonAudio pool and keeps a local
 * copy, so the getters report the last value set here rather than querying the pool.
 */
package com.velriren.finddifferences.audio;

public class AudioStream {

	private int id;
	private float volume;
	private float rate;
	private boolean paused;
	private boolean continuous;

	public AudioStream(int id, boolean continuous, float volume) {
		this.id = id;
		this.continuous = continuous;
		this.volume = volume;
		this.rate = 1.0f;
	}

	public boolean isPaused() {
		return paused;
	}

	public int getId() {
		return id;
	}

	public void pause() {
		paused = true;
		RokonAudio.singleton.getSoundPool().pause(id);
	}

	public void resume() {
		paused = false;
		RokonAudio.singleton.getSoundPool().resume(id);
	}

	public void stop() {
		RokonAudio.singleton.getSoundPool().stop(id);
	}

	/**
	 * SoundPool treats loop -1 as repeat until stopped and 0 as play once.
	 */
	public void setContinuous(boolean continuous) {
		if (continuous) {
			RokonAudio.singleton.getSoundPool().setLoop(id, -1);
		} else {
			RokonAudio.singleton.getSoundPool().setLoop(id, 0);
		}
		this.continuous = continuous;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		RokonAudio.singleton.getSoundPool().setVolume(id,volume,volume);
	}

	public float getVolume() {
		return volume;
	}

	public void setRate(float rate) {
		this.rate = rate;
		RokonAudio.singleton.getSoundPool().setRate(id,rate);
	}

	public float getRate() {
		return rate;
	}
}
