/*
 * Shows the top three saved results for two game modes and lets the player reset them. onCreate
 * reads six longs from a private preferences file into fields. It then builds the reset button and
 * six TextViews in code and places each one by scaling positions drawn for an 800x480 screen to
 * the real display. Mode 1 values appear as plain numbers and mode 2 values as mm:ss.t times made
 * from milliseconds. The first entry of each column is red. The reset button opens a confirm
 * dialog whose positive listener writes the getsettings defaults back to both the views and the
 * preferences.
 */
package com.velriren.finddifferences.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;

public class HighScoreActivity extends Activity {

	/**
	 * ARGB colours for the score text: red marks the first entry of each mode, black the other
	 * two.
	 */
	private static final int BLACK = 0xFF000000;
	/**
	 * Sizes and top-left offsets below are in pixels of the 800x480 reference screen; stretch
	 * converts them to the real display. Mode 1 sits in the column at x 290 and mode 2 at x 475.
	 * Rows are 85 apart, starting at y 185.
	 */
	private static final int DEFAULT_MODE1HIGHSCORE1_HEIGHT = 85;
	private static final int DEFAULT_MODE1HIGHSCORE1_WIDTH = 185;
	private static final int DEFAULT_MODE1HIGHSCORE1_X = 290;
	private static final int DEFAULT_MODE1HIGHSCORE1_Y = 185;
	private static final int DEFAULT_MODE1HIGHSCORE2_HEIGHT = 85;
	private static final int DEFAULT_MODE1HIGHSCORE2_WIDTH = 185;
	private static final int DEFAULT_MODE1HIGHSCORE2_X = 290;
	private static final int DEFAULT_MODE1HIGHSCORE2_Y = 270;
	private static final int DEFAULT_MODE1HIGHSCORE3_HEIGHT = 85;
	private static final int DEFAULT_MODE1HIGHSCORE3_WIDTH = 185;
	private static final int DEFAULT_MODE1HIGHSCORE3_X = 290;
	private static final int DEFAULT_MODE1HIGHSCORE3_Y = 355;
	private static final int DEFAULT_MODE2HIGHSCORE1_HEIGHT = 85;
	private static final int DEFAULT_MODE2HIGHSCORE1_WIDTH = 185;
	private static final int DEFAULT_MODE2HIGHSCORE1_X = 475;
	private static final int DEFAULT_MODE2HIGHSCORE1_Y = 185;
	private static final int DEFAULT_MODE2HIGHSCORE2_HEIGHT = 85;
	private static final int DEFAULT_MODE2HIGHSCORE2_WIDTH = 185;
	private static final int DEFAULT_MODE2HIGHSCORE2_X = 475;
	private static final int DEFAULT_MODE2HIGHSCORE2_Y = 270;
	private static final int DEFAULT_MODE2HIGHSCORE3_HEIGHT = 85;
	private static final int DEFAULT_MODE2HIGHSCORE3_WIDTH = 185;
	private static final int DEFAULT_MODE2HIGHSCORE3_X = 475;
	private static final int DEFAULT_MODE2HIGHSCORE3_Y = 355;
	private static final int DEFAULT_RESET_HEIGHT = 35;

	private static final int DEFAULT_RESET_WIDTH = 100;
	private static final int DEFAULT_RESET_X = 490;
	private static final int DEFAULT_RESET_Y = 90;
	private static final int DEFAULT_SCREEN_HEIGHT = 480;

	private static final int DEFAULT_SCREEN_WIDTH = 800;
	private static final int DEFAULT_TEXT_SIZE = 23;
	/**
	 * Axis selector for stretch. Only VERTICAL scales by height; any other value scales by width.
	 */
	private static final int HORIZON = 1;
	/**
	 * Keys in the preferences file PREFS_NAME. They must match in getsettings, the reset listener
	 * and whatever code saves new records, or scores will seem lost.
	 */
	private static final String MODE1HIGHSCORE1 = "M1HS1";
	private static final String MODE1HIGHSCORE2 = "M1HS2";
	private static final String MODE1HIGHSCORE3 = "M1HS3";
	private static final String MODE2HIGHSCORE1 = "M2HS1";

	private static final String MODE2HIGHSCORE2 = "M2HS2";
	private static final String MODE2HIGHSCORE3 = "M2HS3";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int MSG_RESET = 10000;
	private static final String PREFS_NAME = "MyPrefsFile";

	private static final int RED = 0xFFFF0000;
	private static final int VERTICAL = 0;

	// Default mode 2 time in milliseconds (20 minutes)
	private static final long DEFAULT_MODE2_TIME = 1200000L;

	private LayoutInflater dialogInflater;
	private RelativeLayout layout;
	/**
	 * Mode 1 values are counts shown as they are. Mode 2 values are milliseconds.
	 */
	private long mode1highscore1_value;
	private TextView mode1highscore1_view;
	private long mode1highscore2_value;
	private TextView mode1highscore2_view;

	private long mode1highscore3_value;
	private TextView mode1highscore3_view;
	private long mode2highscore1_value;
	private TextView mode2highscore1_view;
	private long mode2highscore2_value;
	private TextView mode2highscore2_view;
	private long mode2highscore3_value;

	private TextView mode2highscore3_view;
	private LayoutParams layoutParams;
	private ImageView reset;
	private View rootView;
	/**
	 * Real display size in pixels. It must be set before any stretch call, because until then it
	 * is 0 and every stretched size would be 0.
	 */
	private int screenHeight;
	private int screenWidth;
	private SharedPreferences settings;

	private WindowManager windowManager;

	/**
	 * Only plays the click sound; the alert dialog dismisses itself, and nothing is reset.
	 */
	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
		}
	};

	// The on click listener of the confirm button of the reset dialog
	DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
			// Mode 1 resets to 0 and mode 2 to DEFAULT_MODE2_TIME, the same defaults getsettings()
			// uses. 1200000 ms gives sec 1200, min 20, sec 0, tenths 0, shown as "20:00.0". The
			// views change first; commit() then writes the preferences synchronously.
			//高分窗口
			mode1highscore1_view.setText("0");
			mode1highscore2_view.setText("0");
			mode1highscore3_view.setText("0");
			int sec = (int) (DEFAULT_MODE2_TIME / 1000);

			int min = sec / 60;

			sec = sec % 60;
			mode2highscore1_view.setText(String.format("%02d:%02d.%d",
					min, sec, (DEFAULT_MODE2_TIME % 1000) / 100));
			
			sec = (int) (DEFAULT_MODE2_TIME / 1000);
			min = sec / 60;
			sec = sec % 60;
			mode2highscore2_view.setText(String.format("%02d:%02d.%d",
					min, sec, (DEFAULT_MODE2_TIME % 1000) / 100));
			
			sec = (int) (DEFAULT_MODE2_TIME / 1000);
			min = sec / 60;
			sec = sec % 60;
			mode2highscore3_view.setText(String.format("%02d:%02d.%d",
					min, sec, (DEFAULT_MODE2_TIME % 1000) / 100));
			
			//更新SharedPreferences
			settings.edit().putLong(MODE1HIGHSCORE1, 0)
					.putLong(MODE1HIGHSCORE2, 0)
					.putLong(MODE1HIGHSCORE3, 0)
					.putLong(MODE2HIGHSCORE1, DEFAULT_MODE2_TIME)
					.putLong(MODE2HIGHSCORE2, DEFAULT_MODE2_TIME)
					.putLong(MODE2HIGHSCORE3, DEFAULT_MODE2_TIME).commit();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 获取SharedPreferences
		settings = getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		getsettings(); // get the high scores

		// 获取LayoutInflater
		dialogInflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		
		//屏幕自适应
		windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// 获取高分页面的根窗口RelativeLayout
		rootView = findViewById(R.id.highscorelayout);
		layout = (RelativeLayout) findViewById(R.id.highscorelayout);

		
		//重置高分按钮
		reset = (ImageView) dialogInflater.inflate(R.layout.chip_view, null);
		layoutParams = new LayoutParams(stretch(DEFAULT_RESET_WIDTH, HORIZON),
				stretch(DEFAULT_RESET_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_RESET_X, HORIZON),
				stretch(DEFAULT_RESET_Y, VERTICAL), 0, 0);
		reset.setLayoutParams(layoutParams);
		reset.setBackgroundResource(R.drawable.reset);
		layout.addView(reset);

		//查找第一个模式的第一个高分
		mode1highscore1_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE1HIGHSCORE1_WIDTH, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE1_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE1HIGHSCORE1_X, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE1_Y, VERTICAL), 0, 0);
		mode1highscore1_view.setLayoutParams(layoutParams);
		// Mode 1 scores are shown as plain integers, for example 0 when nothing is stored.
		mode1highscore1_view.setText(String.valueOf(mode1highscore1_value));
		mode1highscore1_view.setTextColor(RED);
		mode1highscore1_view.setGravity(Gravity.CENTER);
		mode1highscore1_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode1highscore1_view);

		//查找第一个模式的第二个高分
		mode1highscore2_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE1HIGHSCORE2_WIDTH, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE2_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE1HIGHSCORE2_X, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE2_Y, VERTICAL), 0, 0);
		mode1highscore2_view.setLayoutParams(layoutParams);
		mode1highscore2_view.setText(String.valueOf(mode1highscore2_value));
		mode1highscore2_view.setTextColor(BLACK);
		mode1highscore2_view.setGravity(Gravity.CENTER);
		mode1highscore2_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode1highscore2_view);

		//查找第一个模式的第三个高分
		mode1highscore3_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE1HIGHSCORE3_WIDTH, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE3_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE1HIGHSCORE3_X, HORIZON),
				stretch(DEFAULT_MODE1HIGHSCORE3_Y, VERTICAL), 0, 0);
		mode1highscore3_view.setLayoutParams(layoutParams);
		mode1highscore3_view.setText(String.valueOf(mode1highscore3_value));
		mode1highscore3_view.setTextColor(BLACK);
		mode1highscore3_view.setGravity(Gravity.CENTER);
		mode1highscore3_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode1highscore3_view);

		//cal the time
		long tempvalue = mode2highscore1_value;
		// Splits milliseconds into minutes, seconds and tenths. For 83456 ms: seconds 83, minutes
		// 1, seconds 23, tenths 456/100 = 4, shown as "01:23.4". Minutes are not capped, so
		// 6000000 ms shows as "100:00.0".
		int seconds = (int) (tempvalue / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		//show the high scores
		mode2highscore1_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE2HIGHSCORE1_WIDTH, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE1_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE2HIGHSCORE1_X, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE1_Y, VERTICAL), 0, 0);
		mode2highscore1_view.setLayoutParams(layoutParams);
		mode2highscore1_view.setText(String.format("%02d:%02d.%d", minutes,
				seconds, (tempvalue % 1000) / 100));
		mode2highscore1_view.setTextColor(RED);
		mode2highscore1_view.setGravity(Gravity.CENTER);
		mode2highscore1_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode2highscore1_view);
		
		//cal the time
		tempvalue = mode2highscore2_value;
		seconds = (int) (tempvalue / 1000);
		minutes = seconds / 60;
		seconds = seconds % 60;
		//show the high scores
		mode2highscore2_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE2HIGHSCORE2_WIDTH, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE2_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE2HIGHSCORE2_X, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE2_Y, VERTICAL), 0, 0);
		mode2highscore2_view.setLayoutParams(layoutParams);
		mode2highscore2_view.setText(String.format("%02d:%02d.%d", minutes,
				seconds, (tempvalue % 1000) / 100));
		mode2highscore2_view.setTextColor(BLACK);
		mode2highscore2_view.setGravity(Gravity.CENTER);
		mode2highscore2_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode2highscore2_view);
		
		//cal the time
		tempvalue = mode2highscore3_value;
		seconds = (int) (tempvalue / 1000);
		minutes = seconds / 60;
		seconds = seconds % 60;
		//show the high scores
		mode2highscore3_view = (TextView) dialogInflater.inflate(
				R.layout.text_view, null);
		layoutParams = new LayoutParams(
				stretch(DEFAULT_MODE2HIGHSCORE3_WIDTH, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE3_HEIGHT, VERTICAL));
		layoutParams.setMargins(stretch(DEFAULT_MODE2HIGHSCORE3_X, HORIZON),
				stretch(DEFAULT_MODE2HIGHSCORE3_Y, VERTICAL), 0, 0);
		mode2highscore3_view.setLayoutParams(layoutParams);
		mode2highscore3_view.setText(String.format("%02d:%02d.%d", minutes,
				seconds, (tempvalue % 1000) / 100));
		mode2highscore3_view.setTextColor(BLACK);
		mode2highscore3_view.setGravity(Gravity.CENTER);
		mode2highscore3_view.setTextSize(DEFAULT_TEXT_SIZE);
		layout.addView(mode2highscore3_view);

		
		// The back button plays the click sound before closing; the hardware back key in onKeyDown
		// closes without it.
		findViewById(R.id.highscore_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						finish();
					}

				});

		// Listener of the reset button
		reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// The first showDialog for this id builds the dialog in onCreateDialog;
				// onPrepareDialog runs before each display.
				showDialog(MSG_RESET);
			}
		});

	}

	/**
	 * Multiplies before dividing so integer division loses as little as possible. On a 1280x720
	 * display, the reset x of 490 becomes 1280*490/800 = 784 and its height of 35 becomes
	 * 720*35/480 = 52 (52.5 truncated). On the 800x480 reference screen, every value comes back
	 * unchanged.
	 */
	public int stretch(int pixel, int type) {
		if (type == VERTICAL) {
			return screenHeight * pixel / DEFAULT_SCREEN_HEIGHT;
		} else {
			return screenWidth * pixel / DEFAULT_SCREEN_WIDTH;
		}

	}
	
	/**
	 * Values never saved read as 0 for mode 1 and as DEFAULT_MODE2_TIME for mode 2. These are the
	 * same defaults the reset listener writes, so a fresh install and a reset look the same.
	 */
	public void getsettings() {
		mode1highscore1_value = settings.getLong(MODE1HIGHSCORE1, 0);
		mode1highscore2_value = settings.getLong(MODE1HIGHSCORE2, 0);
		mode1highscore3_value = settings.getLong(MODE1HIGHSCORE3, 0);
		mode2highscore1_value = settings.getLong(MODE2HIGHSCORE1, DEFAULT_MODE2_TIME);
		mode2highscore2_value = settings.getLong(MODE2HIGHSCORE2, DEFAULT_MODE2_TIME);
		mode2highscore3_value = settings.getLong(MODE2HIGHSCORE3, DEFAULT_MODE2_TIME);
	}

	// Dialog for reset high scores
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids other than MSG_RESET return null.
		switch (id) {
		case MSG_RESET:

			dialog = new Builder(this).setTitle(R.string.reset_title)
					.setMessage(R.string.reset_msg)
					.setPositiveButton(R.string.reset_yes, positiveOnClick)
					.setNegativeButton(R.string.reset_no, cancelOnClick)
					.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case MSG_RESET:
			// removeDialog drops the cached dialog for this id, so the next showDialog calls
			// onCreateDialog again and gets a new one.
			removeDialog(id);
			new Builder(this).setTitle(R.string.reset_title)
					.setMessage(R.string.reset_msg)
					.setPositiveButton(R.string.reset_yes, positiveOnClick)
					.setNegativeButton(R.string.reset_no, cancelOnClick)
					.create();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key; all other keys take the normal path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {

		// Fields are cleared after the superclass call. unbindDrawables must run before rootView
		// is set to null, because it starts from that view.
		super.onDestroy();

		windowManager = null;
		dialogInflater = null;
		reset = null;
		layout = null;
		layoutParams = null;
		settings = null;
		mode1highscore1_view = null;
		mode1highscore2_view = null;
		mode1highscore3_view = null;
		mode2highscore1_view = null;
		mode2highscore2_view = null;
		mode2highscore3_view = null;
		unbindDrawables(rootView);
		rootView = null;
		System.gc();
	}

	/**
	 * Walks the tree depth first. It detaches each background drawable's callback so the drawable
	 * no longer refers to its view. Each group's children are visited before removeAllViews
	 * empties that group. A null view, or a null background, is skipped.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
