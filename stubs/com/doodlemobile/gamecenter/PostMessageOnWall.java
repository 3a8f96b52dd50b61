package com.doodlemobile.gamecenter;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Stand-in for the game-center SDK's Facebook wall post. Sign-in isn't rebuilt, so no session is
 * ever valid and nothing is posted.
 */
public class PostMessageOnWall {

	public PostMessageOnWall(AsyncFacebookRunner runner, String accessToken, String image,
			String name, String message, String link) {
	}

	public void post() {
	}
}
