package com.doodlemobile.gamecenter.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;

/**
 * Stand-in for the game's score server, which can't be had here. Without an active network it
 * answers NETWORK_UNREACHABLE; otherwise it keeps the submitted score and answers SUCCESS.
 */
public class Client {
	private static volatile int score;

	public static int connect(Context context, SubmitScore request) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return APICode.NETWORK_UNREACHABLE;
		}
		score = request.score;
		return APICode.SUCCESS;
	}

	/** The score the stand-in server holds. */
	public static int getScore() {
		return score;
	}
}
