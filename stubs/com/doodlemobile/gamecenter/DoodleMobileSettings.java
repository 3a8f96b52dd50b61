package com.doodlemobile.gamecenter;

import android.content.Context;

/**
 * Stand-in for the game-center SDK's settings holder: one instance, holding nothing.
 */
public class DoodleMobileSettings {
	private static DoodleMobileSettings instance;

	public static DoodleMobileSettings getInstance(Context context) {
		if (instance == null) {
			instance = new DoodleMobileSettings();
		}
		return instance;
	}
}
