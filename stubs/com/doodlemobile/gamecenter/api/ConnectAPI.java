package com.doodlemobile.gamecenter.api;

/**
 * Stand-in for the game-center SDK's connection settings; the flag changes nothing here.
 */
public class ConnectAPI {

	public static void setOldGame(boolean isOldGame) {
	}
}
