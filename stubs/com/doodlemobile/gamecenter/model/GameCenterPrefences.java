package com.doodlemobile.gamecenter.model;

/**
 * Stand-in for the game-center SDK's stored profile: the first-open flag lasts until the profile
 * screen has been shown once, and the game's links are plain values.
 */
public class GameCenterPrefences {
	private static boolean firstOpen = true;

	public static boolean getIsFirstOpen() {
		return firstOpen;
	}

	public static void setIsFirstOpen(boolean isFirstOpen) {
		firstOpen = isFirstOpen;
	}

	public static String getImageuri() {
		return "";
	}

	public static String getGameName() {
		return "Find Differences";
	}

	public static String getMarketuri() {
		return "";
	}
}
