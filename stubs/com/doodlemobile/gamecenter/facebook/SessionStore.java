package com.doodlemobile.gamecenter.facebook;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Stand-in for the game-center SDK's stored Facebook session. Sign-in isn't rebuilt, so no session
 * is restored.
 */
public class SessionStore {

	public static boolean restore(Facebook session, Context context) {
		return false;
	}
}
