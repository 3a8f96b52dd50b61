package com.doodlemobile.gamecenter.api;

import android.content.Context;

/**
 * Stand-in for the game-center SDK's score-submit request: it carries the score to Client.connect.
 */
public class SubmitScore {
	public final int score;

	public SubmitScore(Context context, int score) {
		this.score = score;
	}
}
