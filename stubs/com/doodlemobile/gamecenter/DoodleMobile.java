package com.doodlemobile.gamecenter;

import android.content.Context;

/**
 * Stand-in for the game-center SDK's session statistics, which can't be had here: it records
 * nothing.
 */
public class DoodleMobile {

	public static void onStartSession(Context context, String gameId) {
	}
}
