/*
 * Integer keys for the sound effects that AudioController.loadSounds maps to files and that
 * playSound looks up; the values must stay distinct.
 */
package com.velriren.finddifferences.audio;

public class SoundsConstants {
	
	private SoundsConstants() {
		
	}
	
	public static final int SOUND_BUTTON = 1;
	
	public static final int SOUND_RIGHT = 2;
	
	public static final int SOUND_WRONG = 3;
	
	public static final int SOUND_STAGE = 4;
	
	public static final int SOUND_TIMESUP = 5;
	
	public static final int SOUND_WIN = 6;
	
	public static final int SOUND_PRAISEMENT = 7;
	
	public static final int SOUND_GAMEFINISH = 8;
	
	public static final int SOUND_GAMEOVER = 9;

}
