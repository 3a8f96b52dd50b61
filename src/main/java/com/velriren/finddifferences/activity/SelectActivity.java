/*
 * Shows the mode selection screen. Two buttons are sized and placed from an 800x480 design layout
 * scaled to the real screen. Each opens one game mode's activity and then finishes this one, so
 * backing out of a mode skips this screen. The on-screen back button and the hardware back key
 * both just finish the activity, and onDestroy clears references and detaches the view tree.
 */
package com.velriren.finddifferences.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;

public class SelectActivity extends Activity{

	private View rootView;

	private Button count_select;
	private Button time_select;
	private WindowManager windowmanager;
	private LayoutInflater dialogInflater;
	private LayoutInflater inflater;

	private int screenWidth;
	private int screenHeight;

	/**
	 * These select the axis for stretch: VERTICAL scales by height, and any other value scales by
	 * width.
	 */
	private static final int HORIZON = 1;
	private static final int VERTICAL = 0;

	/**
	 * Button size and top-left margins are measured on the 800x480 design screen defined below.
	 */
	private static final int DEFAULT_WIDTH= 547;
	private static final int DEFAULT_HEIGHT= 169;

	private static final int DEFAULT_COUNT_X = 138;
	private static final int DEFAULT_COUNT_Y = 100;
	private static final int DEFAULT_TIME_X = 165;
	private static final int DEFAULT_TIME_Y = 250;

	private static final int DEFAULT_SCREEN_WIDTH = 800;
	private static final int DEFAULT_SCREEN_HEIGHT = 480;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		windowmanager = this.getWindowManager();

		screenWidth = windowmanager.getDefaultDisplay().getWidth();
		screenHeight = windowmanager.getDefaultDisplay().getHeight();

		// This must run before the listeners below are attached, because it is where the two
		// buttons are looked up.
		initLayout();

		rootView = findViewById(R.id.select);

        count_select.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences", "com.velriren.finddifferences.activity.Mode1Activity");
				startActivity(intent);
				SelectActivity.this.finish();
			}
		});

		time_select.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences", "com.velriren.finddifferences.activity.Mode2Activity");
				startActivity(intent);
				SelectActivity.this.finish();
			}
		});

		findViewById(R.id.select_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				SelectActivity.this.finish();
			}
		});
	}

	/**
	 * Gives each button fresh LayoutParams, so only the size and the left and top margins set here
	 * apply. On a 1280x720 screen, the count button sits at 220, 150 and the time button at 264,
	 * 375.
	 */
	public void initLayout() {
		count_select = (Button) findViewById(R.id.count_select);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_WIDTH,HORIZON), stretch(DEFAULT_HEIGHT,VERTICAL));
		para.setMargins(stretch(DEFAULT_COUNT_X,HORIZON), stretch(DEFAULT_COUNT_Y,VERTICAL), 0, 0);
		count_select.setLayoutParams(para);

		time_select = (Button) findViewById(R.id.time_select);
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_WIDTH,HORIZON), stretch(DEFAULT_HEIGHT,VERTICAL));
		para2.setMargins(stretch(DEFAULT_TIME_X,HORIZON), stretch(DEFAULT_TIME_Y,VERTICAL), 0, 0);
		time_select.setLayoutParams(para2);
	}
	/**
	 * Multiplying before dividing keeps precision in integer math. Example on 1280x720: width
	 * 547*1280/800 = 875, and height 169*720/480 = 253 (253.5 truncated).
	 */
	public int stretch(int x, int type) {
		if (type == VERTICAL) {
			return screenHeight * x / DEFAULT_SCREEN_HEIGHT;
		} else {
			return screenWidth * x / DEFAULT_SCREEN_WIDTH;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back finishes the activity directly and reports the key as handled, so the default
		// handling never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dropping these references and detaching the tree lets the views and their drawables be
		// collected after the activity ends.
		inflater = null;
		windowmanager = null;
		count_select = null;
		time_select = null;
		dialogInflater = null;

		unbindDrawables(rootView);
		rootView = null;
		System.gc();
	}

	/**
	 * This is the same depth-first pass as in MainActivity. Background callbacks are cleared on
	 * every view, and children are removed only after their subtrees have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
}
