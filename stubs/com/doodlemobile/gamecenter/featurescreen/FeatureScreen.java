package com.doodlemobile.gamecenter.featurescreen;

import android.app.Activity;

/**
 * Stand-in for the game-center SDK's full-screen promotion (an ad): nothing is shown.
 */
public class FeatureScreen {

	public static void SetOnFeatureScreen(Activity activity, float seconds) {
	}

	public static void setInactiveThisTime() {
	}
}
