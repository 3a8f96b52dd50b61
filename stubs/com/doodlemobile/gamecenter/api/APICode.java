package com.doodlemobile.gamecenter.api;

/**
 * Stand-in for the game-center SDK's result codes of a server call.
 */
public class APICode {
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int NETWORK_UNREACHABLE = 2;
}
