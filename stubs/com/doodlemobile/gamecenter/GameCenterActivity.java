package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;

/**
 * Stand-in for the game-center SDK's profile and leaderboard screens: a plain text screen that
 * says which one the extra "classname" asked for and the score the stand-in server holds.
 */
public class GameCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String screen = getIntent().getStringExtra("classname");
		screen = screen.substring(screen.lastIndexOf('.') + 1);
		if (screen.equals("ProfileActivity")) {
			GameCenterPrefences.setIsFirstOpen(false);
		}
		TextView text = new TextView(this);
		text.setText(screen + "\nScore: " + Client.getScore());
		setContentView(text);
	}
}
