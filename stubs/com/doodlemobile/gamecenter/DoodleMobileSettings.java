package com.doodlemobile.gamecenter;

import android.content.Context;

/**
 * Stand-in for the game-center SDK's settings holder: it holds nothing.
 */
public class DoodleMobileSettings {

	public static DoodleMobileSettings getInstance(Context context) {
		return new DoodleMobileSettings();
	}
}
