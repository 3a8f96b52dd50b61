/*
 * Runs a timed round of five find-the-differences pictures. Each picture pair is picked at random
 * from those not yet played, its five difference areas are read from a coordinate asset and scaled
 * from an 800x480 design to the screen, and taps on either picture are tested against those areas.
 * A clock driven by main-thread handlers counts the total time of the round, a wrong tap adds
 * twenty seconds, and three one-use hints each reveal an area. Game steps are chained through
 * handler messages: a completed picture passes through checkWin, win and showmark, then leads to
 * the next picture or gameFinish, while reaching twenty minutes leads to showLeftDifferences and
 * gameOver. Played pictures, the sound setting and the three best times are kept in shared
 * preferences.
 */
package com.velriren.finddifferences.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.FeatureView;
import com.velriren.finddifferences.R;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;
import com.velriren.finddifferences.util.AricView;
import com.velriren.finddifferences.util.BounceInterpolator;
import com.velriren.finddifferences.util.Coordinates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Mode2Activity extends Activity

{

	/**
	 * Smallest side, in 800x480 design units, that a difference area is enlarged to so it stays
	 * easy to tap.
	 */
	private static final int DEFAULT_MIN_SQUARE = 64;
	private static final int DEFAULT_STROKE_WIDTH = 5;

	/**
	 * Design size that every layout constant is given in; stretch scales from these values to the
	 * real screen.
	 */
	private static final int DEFAULT_CONTENT_WIDTH = 800;
	private static final int DEFAULT_CONTENT_HEIGHT = 480;

	private AssetManager assetManager;
	private ImageView leftview;
	private ImageView rightview;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private Random ran;
	private static final int FINDED = 1;
	private static final int UNFINDED = 0;
	/**
	 * Replaced in initGame by DEFAULT_STROKE_WIDTH scaled to the screen height.
	 */
	private int stroke_width = 4;

	private static final int PICNUM = 100;

	/**
	 * ARGB outline colours: green for an area the player found, orange for one a hint revealed,
	 * red for one shown after time ran out.
	 */
	private static final int ORANGE = 0xffffc125;
	private static final int RED = 0xffff0000;
	private static final int GREEN = 0xff00ff00;

	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String X = "x";
	private static final String Y = "y";

	/**
	 * Direction argument for stretch: VERTICAL scales by screen height, any other value by screen
	 * width.
	 */
	private static final int VERTICAL = 0;
	private static final int HORIZON = 1;

	/**
	 * Parallel arrays for the current picture's five areas, in pixels inside a picture view, after
	 * scaling and enlarging to the minimum square; judge_difference reads them.
	 */
	private int[] difference_width;
	private int[] difference_height;
	private int[] difference_x;
	private int[] difference_y;

	/**
	 * Outline views for the five areas; one set goes into each picture layout so a find shows on
	 * both sides.
	 */
	private AricView[] difference_left;
	private AricView[] difference_right;

	/**
	 * Drawing-cache bitmap of the root view shown by screenShot; recycled in setScreenShotGone or
	 * onDestroy.
	 */
	Bitmap screenBitmap;

	private static final String PREFS_NAME = "MyPrefsFile";
	BitmapFactory.Options opts;

	/**
	 * Areas found on the current picture, from 0 to 5; reaching 5 in checkWin completes the
	 * picture.
	 */
	private int count = 0;

	private WindowManager windowManager;
	private View rootView;

	private SharedPreferences settings;
	private static final String PIC = "PIC";
	private static final String SOUND = "SOUND";
	// One character per picture: '1' once played, '0' otherwise
	private String picRes = "";
	private static final String UNPLAYED = "UNPLAYED";
	/**
	 * Number of '0' entries expected in picRes; the random pick in startNewGame and
	 * startNextPicture draws a value from 1 to this number.
	 */
	private int unplayed = 0;
	/**
	 * Position of the current picture in both picRes and xml_files_name, so both must list the
	 * pictures in the same order.
	 */
	private int index = 0;

	/**
	 * FINDED or UNFINDED for each of the five areas; keeps a second tap on a found area from
	 * counting again.
	 */
	private int[] differences_flag;
	private boolean sound;

	private int screenWidth;
	private int screenHeight;

	private RelativeLayout gameItems;
	private TextView textclock;
	private ImageView time_title;
	private ImageView hintsTitle;
	private ImageView hints1;
	private ImageView hints2;
	private ImageView hints3;
	private ImageView soundTitle;
	private ImageView pause;
	private ImageView mark;
	private FeatureView featureview;
	ImageView gameScore;
	private ImageView imageStage = null;
	private RelativeLayout stage_view;
	/**
	 * Picture number within the round, from 1 to 5, drawn by drawStage as a single digit glyph.
	 */
	private int stage;
	private float num_width;
	private float num_height;
	private Context mycontext;
	private Resources resources;

	/**
	 * Preference keys for the three best finishing times in milliseconds, best first.
	 */
	private static final String MODE2HIGHSCORE1 = "M2HS1";
	private static final String MODE2HIGHSCORE2 = "M2HS2";
	private static final String MODE2HIGHSCORE3 = "M2HS3";
	private long highscore1;
	private long highscore2;
	private long highscore3;
	private String gameFinishScore;

  /**
   * Pictures completed in this round; the fifth win leads to gameFinish instead of a new picture.
   */
  private int pic_played = 0;
  /**
   * Round total in lastTime at the previous win, so win can grade the latest picture on its own.
   */
  private long prevTime;

	/**
	 * STATUS_INIT until the first game starts, then STATUS_GAMING while a picture is in play, and
	 * STATUS_WIN from win until the next picture starts.
	 */
	private int gameStatus;
	private static final int STATUS_INIT = 200;
	private static final int STATUS_GAMING = 201;
	private static final int STATUS_WIN = 202;

  float centerX;
  float centerY;

	/**
	 * Message codes for handler; MSG_QUIT_GAME is used only as the dialog id, and removeWhat
	 * clears every code from 100 to 110.
	 */
	private static final int MSG_START_NEW_GAME = 100;
	private static final int MSG_COUNT_SCORE = 101;
	private static final int MSG_WIN = 102;
	private static final int MSG_GAMEOVERDIALOG = 107;
	private static final int MSG_QUIT_GAME = 108;
	private static final int MSG_PUNISH=109;
	private static final int MSG_SHOW_LEFT_DIFF_BEFORE = 110;
	private static final int MSG_GAME_FINISH=104;
	private static final int MSG_SHOW_LEFT_DIFF=106;
	private static final int MSG_PAUSE=103;
	private static final int MSG_SHOW_MARK=105;
	/**
	 * Runs the game's delayed steps on the main thread; each case either performs a step or posts
	 * the next one, so the order of play follows this chain of messages.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_START_NEW_GAME:
					try
					{
						// Waits one more second before the next picture, on the thread that runs
						// this handler.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// If the game is paused at this point, the continue button starts the next
					// picture instead, because it checks for STATUS_WIN; if it already has, the
					// status is no longer STATUS_WIN and nothing starts here.
					if (!lockpause && gameStatus == STATUS_WIN)
					{
						startNextPicture();
					}
					break;
				case MSG_COUNT_SCORE:
					// A round is five pictures; checkWin has already counted this one.
					if(pic_played == 5)
					{
						handler.sendEmptyMessageDelayed(MSG_GAME_FINISH, 0);
					}
					else
					{
						handler.sendEmptyMessageDelayed(MSG_START_NEW_GAME, 0);
					}
					break;
				case MSG_WIN:
					win();
					break;
				case MSG_GAMEOVERDIALOG:
					gameOver();
					break;
				case MSG_PUNISH:
					// Ends the one-second flash of the penalty image started by punishment.
					punishImage.setVisibility(View.INVISIBLE);
					break;
				case MSG_SHOW_LEFT_DIFF_BEFORE:
					// Time is up: input is disabled before the remaining areas are revealed one
					// per second.
					leftview.setEnabled(false);
					rightview.setEnabled(false);
					hints1.setEnabled(false);
					hints2.setEnabled(false);
					hints3.setEnabled(false);
					handler.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF,1000);
					break;
				case MSG_GAME_FINISH:
					gameFinish();
					break;
				case MSG_PAUSE:
					pauselayout.setVisibility(View.VISIBLE);
					break;
				case MSG_SHOW_LEFT_DIFF:
					showLeftDifferences();
					break;
				case MSG_SHOW_MARK:
					showmark();
			}
		}
	};

	/**
	 * startTime marks when the current running stretch of the clock began; lastTime holds the
	 * total of the earlier stretches, and the displayed time is their sum.
	 */
	private long startTime;
	private long lastTime;
	/**
	 * Positions and sizes below are in the 800x480 design units that stretch scales.
	 */
	private final static int DEFAULT_TIME_X = 135;
	private final static int DEFAULT_TIME_Y = 0;
	private final static int DEFAULT_TIME_WIDTH = 69;
	private final static int DEFAULT_TIME_HEIGHT = 23;

	private final static int DEFAULT_SOUNDTITLE_X = 663;
	private final static int DEFAULT_SOUNDTITLE_Y = 0;
	private final static int DEFAULT_SOUNDTITLE_WIDTH = 72;
	private final static int DEFAULT_SOUNDTITLE_HEIGHT = 74;

	private final static int DEFAULT_HINTSTITLE_X = 540;
	private final static int DEFAULT_HINTSTITLE_Y = 0;
	private final static int DEFAULT_HINTSTITLE_WIDTH = 62;
	private final static int DEFAULT_HINTSTITLE_HEIGHT = 21;

	private final static int DEFAULT_PAUSE_X = 738;
	private final static int DEFAULT_PAUSE_Y = 0;
	private final static int DEFAULT_PAUSE_WIDTH = 57;
	private final static int DEFAULT_PAUSE_HEIGHT = 74;

	private final static int DEFAULT_STAGEVIEW_X = 305;
	private final static int DEFAULT_STAGEVIEW_Y = 0;
	private final static int DEFAULT_STAGEVIEW_WIDTH = 164;
	private final static int DEFAULT_STAGEVIEW_HEIGHT = 80;

  private final static int DEFAULT_PIC_HEIGHT = 342;
  private final static int DEFAULT_PIC_WIDTH = 362;
  private final static int DEFAULT_LEFTPIC_X = 23;
  private final static int DEFAULT_LEFTPIC_Y = 105;
  private final static int DEFAULT_RIGHTPIC_X = 420;
  private final static int DEFAULT_RIGHTPIC_Y = 105;

  private final static int DEFAULT_LETTER_DISPLAY_X = 80;
  private final static int DEFAULT_LETTER_DISPLAY_Y = 20;

	private final static int DEFAULT_HINTS1_X = 486;
	private final static int DEFAULT_HINTS1_Y = 21;
	private final static int DEFAULT_HINTS1_WIDTH = 51;
	private final static int DEFAULT_HINTS1_HEIGHT = 53;

	private final static int DEFAULT_HINTS2_X = 543;
	private final static int DEFAULT_HINTS2_Y = 21;
	private final static int DEFAULT_HINTS2_WIDTH = 51;
	private final static int DEFAULT_HINTS2_HEIGHT = 53;

	private final static int DEFAULT_HINTS3_X = 602;
	private final static int DEFAULT_HINTS3_Y = 21;
	private final static int DEFAULT_HINTS3_WIDTH = 51;
	private final static int DEFAULT_HINTS3_HEIGHT = 53;

	private final static int DEFAULT_HIGHSCORE_X = 560;
	private final static int DEFAULT_HIGHSCORE_Y = 350;
	private final static int DEFAULT_HIGHSCORE_WIDTH = 180;
	private final static int DEFAULT_HIGHSCORE_HEIGHT = 60;

	private final static int DEFAULT_MENU_X = 310;
	private final static int DEFAULT_MENU_Y = 350;
	private final static int DEFAULT_MENU_WIDTH = 180;
	private final static int DEFAULT_MENU_HEIGHT = 60;

	private final static int DEFAULT_PLAYAGAIN_X = 60;
	private final static int DEFAULT_PLAYAGAIN_Y = 350;
	private final static int DEFAULT_PLAYAGAIN_WIDTH = 180;
	private final static int DEFAULT_PLAYAGAIN_HEIGHT = 60;

	private final static int DEFAULT_GAMEOVERIMAGE_HEIGHT = 443;
	private final static int DEFAULT_GAMEOVERIMAGE_WIDTH = 469;
	private final static int DEFAULT_GAMEOVERIMAGE_X = 150;
	private final static int DEFAULT_GAMEOVERIMAGE_Y = 0;

	private final static int DEFAULT_GAMEOVER_SCORE_HEIGHT = 50;
	private final static int DEFAULT_GAMEOVER_SCORE_WIDTH = 265;
	private final static int DEFAULT_GAMEOVER_SCORE_X = 170;
	private final static int DEFAULT_GAMEOVER_SCORE_Y = 170;

	private final static int DEFAULT_GAME_ITEMS_HEIGHT = 85;
	private final static int DEFAULT_TEXTCLOCK_SIZE = 25;
	private final static int DEFAULT_TEXTCLOCK_WIDTH = 335;
	private final static int DEFAULT_LETTER_WIDTH = 35;
	/**
	 * Glyphs cut from the letter strip: indices 0 to 9 are digits, 10 is ':' and 11 is '.'.
	 */
	private Bitmap[] numberBitmap = new Bitmap[12];	
	// Splits the letter strip into 12 glyphs: digits 0-9, ':' and '.'
	private void loadNumberBitmap(){
	  // opts has inScaled off, so the strip keeps the pixel size of its file.
	  Bitmap all = BitmapFactory.decodeResource(resources, R.drawable.letter, opts);
    // A float width spreads the slices evenly; for example, a strip 420 pixels wide gives 35-pixel
    // glyphs starting at x = 0, 35, 70 and so on.
    num_width = (float) all.getWidth() / 12;
    num_height = all.getHeight();
    for(int i = 0; i < 12; i++)
    {
      numberBitmap[i] = Bitmap.createBitmap(all, (int) (i * num_width), 0,(int) num_width, (int) num_height);
    }
    // The strip is not needed once it has been sliced into glyphs.
    if(all != null && !all.isRecycled())
		{
			all.recycle();
			all = null;
		}
	}
	/**
	 * Updates the clock text from the running stretch plus lastTime; startTimer and restartTimer
	 * post it, and it re-posts itself while clockRunning is set.
	 */
	private Runnable timeTask = new Runnable()
	{
		public void run()
		{
			if (clockRunning)
			{
				long now = System.currentTimeMillis();
				long elapsed = now - startTime;

				elapsed += lastTime;

				// Example: elapsed 83,450 ms gives 83 s, so minute 1, second 23 and tenths 4,
				// shown as 01:23.4.
				int second = (int) (elapsed / 1000);
				int minute = second / 60;
				second = second % 60;
				int tenths = (int) ((elapsed % 1000) / 100);

				// gameFinish draws and recordHighScore parses this seven-character MM:SS.t form by
				// fixed positions.
				textclock.setText(String.format("%02d:%02d.%d", minute, second, tenths));

				// Twenty minutes is the round's time limit, which also keeps the minutes at two
				// digits.
				if (elapsed >= 20 * 60 * 1000)
				{
					stopTimer();
					handler.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF_BEFORE, 0);
				}
				// Re-posts itself every 50 ms; the chain ends at the first run after clockRunning
				// turns false.
				handler.postDelayed(this, 50);
			}
		}
	};

	/**
	 * True while the clock is counting; timeTask stops re-posting itself once this is false.
	 */
	private boolean clockRunning;
	/**
	 * True while the pause screen is up; it blocks a second pause and keeps MSG_START_NEW_GAME
	 * from starting a picture behind the pause screen.
	 */
	private boolean lockpause = false;
	/**
	 * Counts outstanding stops: stopTimer adds one and restartTimer removes one, and the clock
	 * runs again only when none are left.
	 */
	private ArrayList<Boolean> pauses = new ArrayList<Boolean>();

	/**
	 * Starts the clock from zero; called at the start of a round, after resetTimer.
	 */
	private void startTimer()
	{
		startTime = System.currentTimeMillis();
		lastTime = 0;
		clockRunning = true;
		timerHandler.post(timeTask);
	}

	/**
	 * Clears the clock and every outstanding stop without starting it again.
	 */
	private void resetTimer()
	{
		startTime = System.currentTimeMillis();
		lastTime = 0;
		clockRunning = false;
		pauses.clear();
	}

	private void stopTimer()
	{
		// Only the first of several overlapping stops adds the running time; a later stop would
		// count the same stretch twice.
		if (pauses.isEmpty())
		{
			long now = System.currentTimeMillis();
			long elapsed = now - startTime;
			lastTime += elapsed;
		}
		pauses.add(true);
		clockRunning = false;
	}

	/**
	 * Undoes one stop and resets startTime so stopped time is not counted. Example: a win stops
	 * the clock and a pause stops it again; the first restart leaves it stopped and the second
	 * resumes it.
	 */
	private void restartTimer()
	{
		startTime = System.currentTimeMillis();
		if (!pauses.isEmpty())
		{
			pauses.remove(0);
		}
		if (pauses.isEmpty())
		{
			clockRunning = true;
			timerHandler.post(timeTask);
		}
	}

	/**
	 * Second main-thread handler, used for the first post of timeTask; later posts go through
	 * handler.
	 */
	private Handler timerHandler = new Handler();

	private RelativeLayout gameOverLayout;
	private ImageView gameOverPlayagain;
	private ImageView gameOverMenu;
	private ImageView gameOverHighscore;

	private RelativeLayout gameOverImageLayout;
	private TranslateAnimation gameover;
	private TranslateAnimation gamefinish;
	private TranslateAnimation praisement;

	private ImageView punishImage;
	private RelativeLayout pauselayout;
	private final static int DEFAULT_SCREEN_WIDTH = 800;
	private final static int DEFAULT_SCREEN_HEIGHT = 480;

	private RelativeLayout mainLayout;

	// A wrong tap adds 20 seconds to the clock
	private void punishment()
	{
		// Removing a pending hide first gives each quick wrong tap a full second of the penalty
		// image.
		handler.removeMessages(MSG_PUNISH);
		punishImage.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(MSG_PUNISH, 1000);
		// Moving startTime back makes every later clock reading 20,000 ms larger.
		startTime -= 20000;
	}

	/**
	 * Builds the screen and its listeners; the first game starts later, from onWindowFocusChanged,
	 * once the window has focus.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game2);
		DoodleMobileSettings.getInstance(Mode2Activity.this);
		mycontext = getApplicationContext();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialogInflater = (LayoutInflater) mycontext.getSystemService(LAYOUT_INFLATER_SERVICE);
		windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		PowerManager pm = (PowerManager) mycontext.getSystemService(POWER_SERVICE);
		// Keeps the screen bright during play; onPause releases the lock and onResume takes a new
		// one.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FindDifferences Mode2");
		mWakeLock.acquire();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		opts = new BitmapFactory.Options();
		// Bitmaps are decoded at their file size, without density scaling.
		opts.inScaled = false;

		gameStatus = STATUS_INIT;

		// Default of all pictures unplayed, replaced in initGame by the saved string if one
		// exists.
		for (int i = 0; i < PICNUM; i++)
		{
			picRes = picRes + "0";
		}

		resources = mycontext.getResources();

		rootView = findViewById(R.id.game2);
		pauselayout = (RelativeLayout) findViewById(R.id.pauselayout);

		// Must run before the listeners below, since it creates the game-over buttons they attach
		// to.
		initGame();

		findViewById(R.id.left_picture).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();

				switch (action)
				{
					// Only the press is handled, so each tap is judged once.
					case MotionEvent.ACTION_DOWN:
						int x = (int) event.getX();
						int y = (int) event.getY();

						// Coordinates are relative to the touched picture, and both pictures share
						// one set of areas, so the same test serves either side.
						int difference_num = judge_difference(x, y);
						// A miss costs time; a tap on an area already found matches it but is
						// ignored, with no penalty.
						if (difference_num == -1)
						{
							AudioController.playSound(SoundsConstants.SOUND_WRONG, false);
							punishment();
						}
						else if (differences_flag[difference_num] != FINDED)
						{
							AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
							difference_left[difference_num].setVisibility(View.VISIBLE);
							difference_right[difference_num].setVisibility(View.VISIBLE);
							differences_flag[difference_num] = FINDED;
							count++;
							checkWin();
						}
						break;
				}
				return false;
			}
		});
		// Same handling as the left picture, so a tap on either side counts.
		findViewById(R.id.right_picture).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();

				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
						int x = (int) event.getX();
						int y = (int) event.getY();

						int difference_num = judge_difference(x, y);
						if (difference_num == -1)
						{
							AudioController.playSound(SoundsConstants.SOUND_WRONG, false);
							punishment();
						}
						else if (differences_flag[difference_num] != FINDED)
						{
							AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
							difference_left[difference_num].setVisibility(View.VISIBLE);
							difference_right[difference_num].setVisibility(View.VISIBLE);
							differences_flag[difference_num] = FINDED;
							count++;
							checkWin();
						}
						break;
				}
				return false;
			}
		});
		findViewById(R.id.hints1).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// Reveals the first unfound area in orange, counts it as found and hides this hint
				// for the rest of the round; if all areas are already found, only the button sound
				// plays.
				for (int i = 0; i < 5; i++)
				{
					if (differences_flag[i] == UNFINDED)
					{
						difference_left[i].setColor(ORANGE);
						difference_right[i].setColor(ORANGE);
						AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
						difference_left[i].setVisibility(View.VISIBLE);
						difference_right[i].setVisibility(View.VISIBLE);
						differences_flag[i] = FINDED;
						hints1.setVisibility(View.INVISIBLE);
						count++;
						checkWin();
						break;
					}
				}
			}
		});
		// Same as the first hint button, hiding its own image after use.
		findViewById(R.id.hints2).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				for (int i = 0; i < 5; i++)
				{
					if (differences_flag[i] == UNFINDED)
					{
						difference_left[i].setColor(ORANGE);
						difference_right[i].setColor(ORANGE);
						AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
						difference_left[i].setVisibility(View.VISIBLE);
						difference_right[i].setVisibility(View.VISIBLE);
						differences_flag[i] = FINDED;
						hints2.setVisibility(View.INVISIBLE);
						count++;
						checkWin();
						break;
					}
				}
			}
		});
		// Same as the first hint button, hiding its own image after use.
		findViewById(R.id.hints3).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				for (int i = 0; i < 5; i++)
				{
					if (differences_flag[i] == UNFINDED)
					{
						difference_left[i].setColor(ORANGE);
						difference_right[i].setColor(ORANGE);
						AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
						difference_left[i].setVisibility(View.VISIBLE);
						difference_right[i].setVisibility(View.VISIBLE);
						differences_flag[i] = FINDED;
						hints3.setVisibility(View.INVISIBLE);
						count++;
						checkWin();
						break;
					}
				}
			}
		});
		findViewById(R.id.pause).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The pictures are hidden while paused so they cannot be studied with the clock
				// stopped.
				if (!lockpause)
				{
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					leftLayout.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.INVISIBLE);
					lockpause = true;
					stopTimer();
					handler.sendEmptyMessageDelayed(MSG_PAUSE, 0);
				}
			}
		});
		gameOverPlayagain.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				playAgain();
			}
		});

		gameOverMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// Queued game steps are dropped so none of them runs after finish.
				removeWhat();
				finish();
			}
		});

		gameOverHighscore.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Names the target component explicitly by package and class name.
				intent.setClassName("com.velriren.finddifferences", "com.velriren.finddifferences.activity.HighScoreActivity");
				removeWhat();
				finish();
				startActivity(intent);
			}
		});

		findViewById(R.id.sound_title).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click sound plays before muting and after unmuting, so it is heard either
				// way; the choice is saved for initGame to restore.
				if (sound)
				{
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					AudioController.setMuteSound(true);
					sound = false;
					v.setBackgroundResource(R.drawable.sound_off);
					settings.edit().putBoolean(SOUND, sound).commit();
				}
				else
				{
					AudioController.setMuteSound(false);
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					sound = true;
					v.setBackgroundResource(R.drawable.sound);
					settings.edit().putBoolean(SOUND, sound).commit();
				}
			}
		});
		findViewById(R.id.pausecontinue).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				lockpause = false;
				// A win that came in while paused skipped startNextPicture, so it is started here,
				// unless it was the fifth, which ends the game instead. Its restartTimer and the
				// one below balance the stops from checkWin and from the pause.
				if (gameStatus == STATUS_WIN && pic_played < 5)
				{
					startNextPicture();
				}
				restartTimer();
				pauselayout.setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.pausequit).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				pauselayout.setVisibility(View.INVISIBLE);
				// Queued game steps are dropped before the activity finishes.
				removeWhat();
				Mode2Activity.this.finish();
			}
		});
	}

	/**
	 * Restores saved settings, then sizes and places the fixed screen items from design units;
	 * onCreate calls it once, before any picture is loaded.
	 */
	public void initGame()
	{
		pauses.clear();
		loadNumberBitmap();
		settings = mycontext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The saved played-picture string replaces the all-unplayed default if one exists.
		picRes = settings.getString(PIC, picRes);

		sound = settings.getBoolean(SOUND, true);
		if (sound)
		{
			AudioController.setMuteSound(false);
			((ImageView) findViewById(R.id.sound_title)).setBackgroundResource(R.drawable.sound);
		}
		else
		{
			AudioController.setMuteSound(true);
			((ImageView) findViewById(R.id.sound_title)).setBackgroundResource(R.drawable.sound_off);
		}
		
		// Defaults to PICNUM, which matches the all-'0' default of picRes.
		unplayed = settings.getInt(UNPLAYED, PICNUM);
		
		// Seeded from the current time, so each launch picks in a different order.
		ran = new Random(System.currentTimeMillis());
		difference_width = new int[5];
		difference_height = new int[5];
		difference_x = new int[5];
		difference_y = new int[5];
		differences_flag = new int[5];

		// Penalty image flashed by punishment, added hidden on top of the main layout.
		punishImage = new ImageView(mycontext);
		punishImage.setBackgroundResource(R.drawable.add20s);
		RelativeLayout.LayoutParams layoutP = new LayoutParams(56, 25);
		layoutP.setMargins(50, 30, 0, 0);
		punishImage.setLayoutParams(layoutP);
		mainLayout = (RelativeLayout) findViewById(R.id.game2);
		mainLayout.addView(punishImage);
		punishImage.setVisibility(View.INVISIBLE);

		stroke_width = stretch(DEFAULT_STROKE_WIDTH, VERTICAL);

		gameItems = (RelativeLayout) findViewById(R.id.game_items);
		LayoutParams lp = new LayoutParams(screenWidth, stretch(DEFAULT_GAME_ITEMS_HEIGHT, VERTICAL));
		gameItems.setLayoutParams(lp);

		time_title = (ImageView) findViewById(R.id.time_title);
		LayoutParams lp2 = new LayoutParams(stretch(DEFAULT_TIME_WIDTH, HORIZON), stretch(DEFAULT_TIME_HEIGHT, VERTICAL));
		lp2.setMargins(stretch(DEFAULT_TIME_X, HORIZON), stretch(DEFAULT_TIME_Y, VERTICAL), 0, 0);
		time_title.setLayoutParams(lp2);

		textclock = (TextView) findViewById(R.id.textclock);
		textclock.setWidth(stretch(DEFAULT_TEXTCLOCK_WIDTH, HORIZON));
		textclock.setTextSize(DEFAULT_TEXTCLOCK_SIZE);

		stage_view = (RelativeLayout) findViewById(R.id.mode2stage);
		LayoutParams lp3 = new LayoutParams(stretch(DEFAULT_STAGEVIEW_WIDTH, HORIZON), stretch(DEFAULT_STAGEVIEW_HEIGHT, VERTICAL));
		lp3.setMargins(stretch(DEFAULT_STAGEVIEW_X, HORIZON), stretch(DEFAULT_STAGEVIEW_Y, VERTICAL), 0, 0);

		stage_view.setLayoutParams(lp3);
		stage_view.setBackgroundResource(R.drawable.stage);
		stage_view.setVisibility(View.VISIBLE);

		soundTitle = (ImageView) findViewById(R.id.sound_title);
		LayoutParams lp5 = new LayoutParams(stretch(DEFAULT_SOUNDTITLE_WIDTH, HORIZON), stretch(DEFAULT_SOUNDTITLE_HEIGHT, VERTICAL));
		lp5.setMargins(stretch(DEFAULT_SOUNDTITLE_X, HORIZON), stretch(DEFAULT_SOUNDTITLE_Y, VERTICAL), 0, 0);
		soundTitle.setLayoutParams(lp5);

		hintsTitle = (ImageView) findViewById(R.id.hints_title);
		LayoutParams lp6 = new LayoutParams(stretch(DEFAULT_HINTSTITLE_WIDTH, HORIZON), stretch(DEFAULT_HINTSTITLE_HEIGHT, VERTICAL));
		lp6.setMargins(stretch(DEFAULT_HINTSTITLE_X, HORIZON), stretch(DEFAULT_HINTSTITLE_Y, VERTICAL), 0, 0);
		hintsTitle.setLayoutParams(lp6);

		hints1 = (ImageView) findViewById(R.id.hints1);
		LayoutParams lp7 = new LayoutParams(stretch(DEFAULT_HINTS1_WIDTH, HORIZON), stretch(DEFAULT_HINTS1_HEIGHT, VERTICAL));
		lp7.setMargins(stretch(DEFAULT_HINTS1_X, HORIZON), stretch(DEFAULT_HINTS1_Y, VERTICAL), 0, 0);
		hints1.setLayoutParams(lp7);

		hints2 = (ImageView) findViewById(R.id.hints2);
		LayoutParams lp8 = new LayoutParams(stretch(DEFAULT_HINTS2_WIDTH, HORIZON), stretch(DEFAULT_HINTS2_HEIGHT, VERTICAL));
		lp8.setMargins(stretch(DEFAULT_HINTS2_X, HORIZON), stretch(DEFAULT_HINTS2_Y, VERTICAL), 0, 0);
		hints2.setLayoutParams(lp8);

		hints3 = (ImageView) findViewById(R.id.hints3);
		LayoutParams lp9 = new LayoutParams(stretch(DEFAULT_HINTS3_WIDTH, HORIZON), stretch(DEFAULT_HINTS3_HEIGHT, VERTICAL));
		lp9.setMargins(stretch(DEFAULT_HINTS3_X, HORIZON), stretch(DEFAULT_HINTS3_Y, VERTICAL), 0, 0);
		hints3.setLayoutParams(lp9);

		pause = (ImageView) findViewById(R.id.pause);
		LayoutParams lp10 = new LayoutParams(stretch(DEFAULT_PAUSE_WIDTH, HORIZON), stretch(DEFAULT_PAUSE_HEIGHT, VERTICAL));
		lp10.setMargins(stretch(DEFAULT_PAUSE_X, HORIZON), stretch(DEFAULT_PAUSE_Y, VERTICAL), 0, 0);
		pause.setLayoutParams(lp10);

		gameOverLayout = (RelativeLayout) findViewById(R.id.gameoverlayout);
		LayoutParams lp11 = new LayoutParams(stretch(DEFAULT_SCREEN_WIDTH, HORIZON), stretch(DEFAULT_SCREEN_HEIGHT, VERTICAL));
		lp11.setMargins(0, 0, 0, 0);
		gameOverLayout.setLayoutParams(lp11);

		gameOverImageLayout = (RelativeLayout) findViewById(R.id.gameoverimagelayout);

		LayoutParams lp15 = new LayoutParams(stretch(DEFAULT_GAMEOVERIMAGE_WIDTH, HORIZON), stretch(DEFAULT_GAMEOVERIMAGE_HEIGHT, VERTICAL));
		lp15.setMargins(stretch(DEFAULT_GAMEOVERIMAGE_X, HORIZON), stretch(DEFAULT_GAMEOVERIMAGE_Y, VERTICAL), 0, 0);
		gameOverImageLayout.setLayoutParams(lp15);

		// The three end-of-round buttons are inflated from one layout, placed in design units and
		// kept hidden until an end animation finishes.
		gameOverPlayagain = (ImageView) dialogInflater.inflate(R.layout.chip_view, null);
		LayoutParams lp12 = new LayoutParams(stretch(DEFAULT_PLAYAGAIN_WIDTH, HORIZON), stretch(DEFAULT_PLAYAGAIN_HEIGHT, VERTICAL));
		lp12.setMargins(stretch(DEFAULT_PLAYAGAIN_X, HORIZON), stretch(DEFAULT_PLAYAGAIN_Y, VERTICAL), 0, 0);
		gameOverPlayagain.setLayoutParams(lp12);
		gameOverPlayagain.setBackgroundResource(R.drawable.button_playagainxml);
		gameOverPlayagain.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverPlayagain);

		gameOverMenu = (ImageView) dialogInflater.inflate(R.layout.chip_view, null);
		LayoutParams lp13 = new LayoutParams(stretch(DEFAULT_MENU_WIDTH, HORIZON), stretch(DEFAULT_MENU_HEIGHT, VERTICAL));
		lp13.setMargins(stretch(DEFAULT_MENU_X, HORIZON), stretch(DEFAULT_MENU_Y, VERTICAL), 0, 0);
		gameOverMenu.setLayoutParams(lp13);
		gameOverMenu.setBackgroundResource(R.drawable.button_menuxml);
		gameOverMenu.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverMenu);

		gameOverHighscore = (ImageView) dialogInflater.inflate(R.layout.chip_view, null);
		LayoutParams lp14 = new LayoutParams(stretch(DEFAULT_HIGHSCORE_WIDTH, HORIZON), stretch(DEFAULT_HIGHSCORE_HEIGHT, VERTICAL));
		lp14.setMargins(stretch(DEFAULT_HIGHSCORE_X, HORIZON), stretch(DEFAULT_HIGHSCORE_Y, VERTICAL), 0, 0);
		gameOverHighscore.setLayoutParams(lp14);
		gameOverHighscore.setBackgroundResource(R.drawable.button_highscorexml);
		gameOverHighscore.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverHighscore);

		mark = (ImageView) findViewById(R.id.mark);
		featureview = (FeatureView) findViewById(R.id.featureview);
		// screenShot shows a frozen copy of the screen while the live pictures are hidden behind
		// an animation.
		screenShot = (ImageView) findViewById(R.id.screens);

		leftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		rightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		leftview = (ImageView) findViewById(R.id.left_picture);
		rightview = (ImageView) findViewById(R.id.right_picture);

		assetManager = getAssets();
		difference_left = new AricView[5];
		difference_right = new AricView[5];

		// The list of coordinate files is static, so it is read once per process and reused by
		// later instances.
		try
		{
			if (xml_files_name == null)
				xml_files_name = assetManager.list("coorxml");
		}
		catch (IOException e)
		{
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Derives both drawable names from the coordinate file name; for example, park.xml gives
	 * park_a for the left picture and park_b for the right.
	 */
	public void loadGamePic(String file)
	{
		int s = file.indexOf('.');
		String a = file.substring(0, s) + "_a";
		String b = file.substring(0, s) + "_b";

		int left_picture_id = resources.getIdentifier(a, "drawable", "com.velriren.finddifferences");
		int right_picture_id = resources.getIdentifier(b, "drawable", "com.velriren.finddifferences");

		// Both picture layouts get the same scaled size, and each image fills its layout.
		picwidth = stretch(DEFAULT_PIC_WIDTH, HORIZON);
		picheight = stretch(DEFAULT_PIC_HEIGHT, VERTICAL);

    // Detaches the previous backgrounds before new ones are set.
    if(leftview != null)
      unbindDrawables(leftview);
    if(rightview != null)
      unbindDrawables(rightview);

		LayoutParams lp16 = new LayoutParams(picwidth, picheight);
		lp16.setMargins(stretch(DEFAULT_LEFTPIC_X, HORIZON), stretch(DEFAULT_LEFTPIC_Y, VERTICAL), 0, 0);
		leftLayout.setLayoutParams(lp16);
		leftview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		leftview.setBackgroundResource(left_picture_id);

		LayoutParams lp17 = new LayoutParams(picwidth, picheight);
		lp17.setMargins(stretch(DEFAULT_RIGHTPIC_X, HORIZON), stretch(DEFAULT_RIGHTPIC_Y, VERTICAL), 0, 0);
		rightLayout.setLayoutParams(lp17);
		rightview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rightview.setBackgroundResource(right_picture_id);
	}

	/**
	 * Reads the current picture's areas from its coordinate file, scales them to the screen and
	 * adds a hidden outline for each to both picture layouts; only the first five entries are
	 * used.
	 */
	public void loadGameDifference(String coor)
	{
		Coordinates coord = new Coordinates(assetManager);

		for (int i = 0; i < 5; i++)
		{
			// Old references are cleared; startNewGame or startNextPicture has already removed the
			// old views from the layouts.
			difference_left[i] = null;
			difference_right[i] = null;
		}
		try
		{
			coord.loadFile(coor);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			dif_coor = coord.getValue();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		for (int i = 0; i < 5; i++)
		{
			// Each entry holds width, height, x and y in design units.
			int dif_width = dif_coor.get(i).get(WIDTH);
			int dif_height = dif_coor.get(i).get(HEIGHT);
			int dif_x = dif_coor.get(i).get(X);
			int dif_y = dif_coor.get(i).get(Y);

			dif_width = stretch(dif_width, HORIZON);
			dif_height = stretch(dif_height, VERTICAL);
			dif_x = stretch(dif_x, HORIZON);
			dif_y = stretch(dif_y, VERTICAL);

      // Enlarge small areas to a minimum touch square, keeping them centred
      if (dif_width < stretch(DEFAULT_MIN_SQUARE, HORIZON))
      {
        // Example on an 800-wide screen: width 40 is below 64, so d = 12, x moves 12 pixels left
        // and width becomes 64, keeping the same centre.
        int d = (stretch(DEFAULT_MIN_SQUARE, HORIZON) - dif_width) / 2;
        dif_x -= d;
        dif_width = stretch(DEFAULT_MIN_SQUARE, HORIZON);
      }
      if (dif_height < stretch(DEFAULT_MIN_SQUARE, VERTICAL))
      {
        int d = (stretch(DEFAULT_MIN_SQUARE, VERTICAL) - dif_height) / 2;
        dif_y -= d;
        dif_height = stretch(DEFAULT_MIN_SQUARE, VERTICAL);
      }


			// The stored bounds are the enlarged ones, so the touch area and the drawn outline
			// match.
			difference_width[i] = dif_width;
			difference_height[i] = dif_height;
			difference_x[i] = dif_x;
			difference_y[i] = dif_y;

			// Outlines start green; hints and time-up recolour them with setColor.
			difference_left[i] = new AricView(mycontext, GREEN, stroke_width);
			difference_right[i] = new AricView(mycontext, GREEN, stroke_width);

      difference_left[i].setOval(dif_x, dif_y, dif_height, dif_width);
			difference_left[i].setVisibility(View.INVISIBLE);
			difference_right[i].setOval(dif_x, dif_y, dif_height, dif_width);
			difference_right[i].setVisibility(View.INVISIBLE);

			leftLayout.addView(difference_left[i]);
			rightLayout.addView(difference_right[i]);
		}
	}

	/**
	 * Scales a design-unit value to the screen with truncating integer arithmetic; for example, 64
	 * across a 1280-pixel width gives 1280*64/800 = 102, and 64 down a 720-pixel height gives 96.
	 */
	public int stretch(int x, int direction)
	{
		if (direction == VERTICAL)
		{
			x = screenHeight * x / DEFAULT_CONTENT_HEIGHT;
		}
		else
		{
			x = screenWidth * x / DEFAULT_CONTENT_WIDTH;
		}
		return x;
	}

	// Returns the first unfound difference under the point, else the last found one, else -1
	public int judge_difference(int x, int y)
	{
		int findedNumber = -1;
		for (int i = 0; i < 5; i++)
		{
			// The bounds are strict, so a tap exactly on an area's edge misses; where areas
			// overlap, the lowest-index unfound one is returned.
			if (x > difference_x[i])
			{
				if (x < difference_x[i] + difference_width[i])
				{
					if (y > difference_y[i])
					{
						if (y < difference_y[i] + difference_height[i])
						{
							if (differences_flag[i] == UNFINDED)
							{
								return i;
							}
							else
							{
								findedNumber = i;
							}
						}
					}
				}
			}
		}
		return findedNumber;
	}

	/**
	 * Runs after every area found or hinted; on the fifth it freezes input, stops the clock, marks
	 * the picture played and saves progress, then posts MSG_WIN.
	 */
	public void checkWin()
	{
		if (count == 5)
		{
			leftview.setEnabled(false);
			rightview.setEnabled(false);
			hints1.setEnabled(false);
			hints2.setEnabled(false);
			hints3.setEnabled(false);
			soundTitle.setEnabled(false);
			stopTimer();
			AudioController.playSound(SoundsConstants.SOUND_WIN, false);
      pic_played++;
      unplayed--;
			// Winning the last unplayed picture makes every picture playable again instead of
			// marking this one; for example, unplayed goes from 1 to 0 here and is set back to
			// 100.
			if (unplayed == 0) 
			{
				picRes = picRes.replace('1', '0');
				unplayed = PICNUM;
			} 
			else 
			{
			  buffer_picRes = new StringBuffer(picRes);
			  buffer_picRes.setCharAt(index, '1');
			  picRes = buffer_picRes.toString();

			}
			// Both values are written in one commit so picRes and unplayed stay in step.
			settings.edit().putString(PIC, picRes).putInt(UNPLAYED, unplayed).commit();
			handler.sendEmptyMessageDelayed(MSG_WIN, 0);
		}
	}

	/**
	 * Starts a round: resets the stage, counters, win grading and hints, then loads a random
	 * unplayed picture and starts the clock from zero.
	 */
	public void startNewGame()
	{
		gameovered = false;
		gameStatus = STATUS_GAMING;
		stage = 0;
		count = 0;
    prevTime = 0;
    pic_played = 0;
		// The stage display begins at 1.
		stage++;
		drawStage();
		for (int i = 0; i < 5; i++)
		{
			leftLayout.removeView(difference_left[i]);
			rightLayout.removeView(difference_right[i]);
		}
		for (int i = 0; i < 5; i++)
		{
			differences_flag[i] = UNFINDED;
		}
		unbindDrawables(mark);
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		hints1.setVisibility(View.VISIBLE);
		hints2.setVisibility(View.VISIBLE);
		hints3.setVisibility(View.VISIBLE);

		// Pick a random picture among the unplayed ones
		int r = (int) (ran.nextDouble() * unplayed) + 1;

		// Walks picRes and stops at the r-th '0'; for example, with picRes starting 0110 and r =
		// 2, the first '0' is at 0 and the second at 3, so index becomes 3.
		for (int i = 0; i < PICNUM; i++)
		{
			if (picRes.charAt(i) == '0')
			{
				r -= 1;
				if (r == 0)
				{
					index = i;
					break;
				}
			}
		}

		// The same index selects the coordinate file, and loadGamePic derives the image names from
		// that file.
		loadGamePic(xml_files_name[index]);

		loadGameDifference(xml_files_name[index]);
		pause.setEnabled(true);
		// resetTimer clears any leftover stops so startTimer counts from zero.
		resetTimer();
		startTimer();
		leftview.setEnabled(true);
		rightview.setEnabled(true);
		hints1.setEnabled(true);
		hints2.setEnabled(true);
		hints3.setEnabled(true);
		soundTitle.setEnabled(true);
	}

	/**
	 * Grades the picture just won by its own time, the round total minus the total at the previous
	 * win: over 70 s, over 30 s, or else the best mark. Example: totals of 25 s and then 80 s give
	 * 55 s for the second picture, the middle grade.
	 */
	public void win()
	{
		gameStatus = STATUS_WIN;
		if (lastTime - prevTime > (30+40) * 1000)
		{
			mark.setBackgroundResource(R.drawable.comeon);
		}
		else if (lastTime - prevTime > 30 * 1000)
		{
			mark.setBackgroundResource(R.drawable.wonderful);
		}
		else
		{
			mark.setBackgroundResource(R.drawable.best);
		}
		// Stored after grading so the next picture is measured from this point.
		prevTime = lastTime;
		handler.sendEmptyMessageDelayed(MSG_SHOW_MARK, 0);
	}

	/**
	 * Drops the grade image from above the screen with a bounce over one second; a screenshot
	 * stands in for the hidden pictures while it plays, and when it ends the pictures return and
	 * MSG_COUNT_SCORE picks the next step.
	 */
	public void showmark()
	{
		// The start offset is minus the scaled screen height, so the image begins above the top
		// edge.
		praisement = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT, VERTICAL), 0);
		praisement.setInterpolator(new BounceInterpolator());
		praisement.setDuration(1000);
		praisement.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				AudioController.playSound(SoundsConstants.SOUND_PRAISEMENT, false);
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				setScreenVisible();
				setScreenShotGone();
				handler.sendEmptyMessageDelayed(MSG_COUNT_SCORE, 0);
			}
		});
		try
		{
			// Keeps the completed picture in view for a second before the screenshot.
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// The screenshot is taken before the pictures are hidden, so the frozen copy still shows
		// them.
		takeScreenShot(mainLayout);
		setScreenGone();
		mark.setVisibility(View.VISIBLE);
		featureview.setVisibility(View.VISIBLE);
		mark.setAnimation(praisement);
	}

	/**
	 * True from the end of a round until a new game or picture starts; stops focus changes from
	 * pausing behind the end screen.
	 */
	private boolean gameovered;

	/**
	 * Ends a round of five pictures: the clock text becomes the score, is ranked among the best
	 * times and is drawn from glyphs on the finish panel, which drops in and then shows the three
	 * buttons.
	 */
	public void gameFinish()
	{
		gameovered = true;
		// The score is the last text timeTask wrote, so it has tenths precision.
		gameFinishScore = (String) textclock.getText();

		recordHighScore(gameFinishScore);

		// The score view of an earlier finish is removed, so only this one shows.
		gameOverImageLayout.removeView(gameScore);
		gameScore = new ImageView(mycontext)
		{
			protected void onDraw(Canvas canvas)
			{
		        // Draws the seven characters of MM:SS.t side by side, one scaled glyph width
		        // apart; positions 2 and 5 always hold ':' and '.', so they use glyphs 10 and 11
		        // and the rest are parsed as digits.
		        for (int i = 0; i < 7; i++)
		        {
		          String cur1 = gameFinishScore.substring(i,i + 1 );
		          if(i == 2)
		          {
		            canvas.drawBitmap(numberBitmap[10], i * stretch(DEFAULT_LETTER_WIDTH, HORIZON), 0, null);
		          }
		          else if(i == 5)
		          {
		            canvas.drawBitmap(numberBitmap[11], i * stretch(DEFAULT_LETTER_WIDTH, HORIZON), 0, null);
		          }
		          else
		          {
		            canvas.drawBitmap(numberBitmap[Integer.parseInt(cur1)], i * stretch(DEFAULT_LETTER_WIDTH, HORIZON), 0, null);
		          }
		        }  
			}
		};

		LayoutParams scoreParams = new LayoutParams(stretch(DEFAULT_GAMEOVER_SCORE_WIDTH, HORIZON), stretch(DEFAULT_GAMEOVER_SCORE_HEIGHT, VERTICAL));
		scoreParams.setMargins(stretch(DEFAULT_GAMEOVER_SCORE_X, HORIZON),stretch(DEFAULT_GAMEOVER_SCORE_Y, VERTICAL), 0, 0);
		gameScore.setLayoutParams(scoreParams);
		gameOverImageLayout.addView(gameScore);
		gamefinish = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT, VERTICAL), 0);
		gamefinish.setInterpolator(new BounceInterpolator());
		gamefinish.setDuration(1000);
		gamefinish.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				AudioController.playSound(SoundsConstants.SOUND_GAMEFINISH, false);
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				gameOverPlayagain.setVisibility(View.VISIBLE);
				gameOverMenu.setVisibility(View.VISIBLE);
				gameOverHighscore.setVisibility(View.VISIBLE);
			}
		});
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// The grade image and feature view are hidden first so the screenshot does not include
		// them.
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		takeScreenShot(mainLayout);
		setScreenGone();
		pause.setEnabled(false);
		gameOverLayout.setVisibility(View.VISIBLE);
		gameOverImageLayout.setBackgroundResource(R.drawable.gamefinish);
		gameOverImageLayout.setAnimation(gamefinish);
	}
	/**
	 * Time-up ending, reached after showLeftDifferences: the same panel and buttons as gameFinish,
	 * but with the time-up image, no score, and nothing recorded.
	 */
	public void gameOver()
	{
		gameovered = true;
		gameover = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT, VERTICAL), 0);
		gameover.setInterpolator(new BounceInterpolator());
		gameover.setDuration(1000);
		gameover.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				AudioController.playSound(SoundsConstants.SOUND_GAMEOVER, false);
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				gameOverPlayagain.setVisibility(View.VISIBLE);
				gameOverMenu.setVisibility(View.VISIBLE);
				gameOverHighscore.setVisibility(View.VISIBLE);
			}
		});
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		takeScreenShot(mainLayout);
		setScreenGone();
		pause.setEnabled(false);
		gameOverLayout.setVisibility(View.VISIBLE);
		gameOverImageLayout.setBackgroundResource(R.drawable.gameover_timesup);
		// Removes any score view left from an earlier finish, since this panel shows none.
		gameOverImageLayout.removeView(gameScore);
		gameOverImageLayout.setAnimation(gameover);
	}
	
	/**
	 * Loads the next picture of the same round, like startNewGame, but the stage keeps counting,
	 * used hints stay used, and the clock resumes through restartTimer so it keeps the round
	 * total.
	 */
	public void startNextPicture()
	{
		gameovered = false;
		gameStatus = STATUS_GAMING;
		count = 0;
		stage++;
		drawStage();
		for (int i = 0; i < 5; i++)
		{
			leftLayout.removeView(difference_left[i]);
			rightLayout.removeView(difference_right[i]);
		}
		for (int i = 0; i < 5; i++)
		{
			differences_flag[i] = UNFINDED;
		}
		unbindDrawables(mark);
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		int r = (int) (ran.nextDouble() * unplayed) + 1;
		for (int i = 0; i < PICNUM; i++)
		{
			if (picRes.charAt(i) == '0')
			{
				r -= 1;
				if (r == 0)
				{
					index = i;
					break;
				}
			}
		}
		loadGamePic(xml_files_name[index]);
		loadGameDifference(xml_files_name[index]);
		// Balances the stop made in checkWin; if a pause is also outstanding, the clock stays
		// stopped until continue.
		restartTimer();
		leftview.setEnabled(true);
		rightview.setEnabled(true);
		hints1.setEnabled(true);
		hints2.setEnabled(true);
		hints3.setEnabled(true);
		soundTitle.setEnabled(true);
	}

	/**
	 * Root view whose drawing cache is enabled between takeScreenShot and setScreenShotGone.
	 */
	View screenRootView;
	private ImageView screenShot;

	/**
	 * Shows the root view's drawing cache in screenShot; the cache stays enabled until
	 * setScreenShotGone.
	 */
	public void takeScreenShot(View view)
	{
		screenRootView = view.getRootView();
		screenRootView.setDrawingCacheEnabled(true);
		screenBitmap = screenRootView.getDrawingCache();
		screenShot.setImageBitmap(screenBitmap);
		screenShot.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases the frozen copy and turns the root's drawing cache off again; it relies on
	 * takeScreenShot having set screenRootView.
	 */
	public void setScreenShotGone()
	{
		if(screenBitmap != null && !screenBitmap.isRecycled())
		{
			screenBitmap.recycle();
			screenBitmap = null;
		}
    unbindDrawables(screenShot);
		screenShot.setVisibility(View.INVISIBLE);
		screenRootView.setDrawingCacheEnabled(false);
    screenRootView = null;
	}

	/**
	 * Hides both pictures and disables every control except pause; startNewGame and
	 * startNextPicture enable them again.
	 */
	public void setScreenGone()
	{
		leftLayout.setVisibility(View.INVISIBLE);
		rightLayout.setVisibility(View.INVISIBLE);
		leftview.setEnabled(false);
		rightview.setEnabled(false);
		hints1.setEnabled(false);
		hints2.setEnabled(false);
		hints3.setEnabled(false);
		soundTitle.setEnabled(false);
	}

	public void setScreenVisible()
	{
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Coordinate file names, one per picture, in the order that index and picRes use.
	 */
	private static String[] xml_files_name;

	/**
	 * Area data from the last coordinate file read: one map per area with width, height, x and y.
	 */
	private ArrayList<HashMap<String, Integer>> dif_coor;

	/**
	 * Used to change the single character at index in picRes.
	 */
	private StringBuffer buffer_picRes;

	private int picwidth;

	private int picheight;

	private PowerManager.WakeLock mWakeLock;

	private LayoutInflater dialogInflater;

	private PopupWindow pop;

	private View dialogView;
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		DoodleMobile.onStartSession(this, "YOUR_APP_ID");
	}
	/**
	 * Releases the wake lock whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		System.gc();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Null only after onPause, so the first resume does not take the lock acquired in onCreate
		// a second time.
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) mycontext.getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FindDifferences Mode2");
			mWakeLock.acquire();
		}
	}

	/**
	 * Releases bitmaps, the wake lock and queued messages, then drops view and resource
	 * references.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		 if (screenBitmap != null && !screenBitmap.isRecycled())
		 {
			 screenBitmap.recycle();
		   screenBitmap = null;
		 }

		unbindDrawables(screenShot);

		if (screenRootView != null) 
		{
		  screenRootView.setDrawingCacheEnabled(false);
		}

		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		ran = null;
		leftview = null;
		rightview = null;
		handler.removeCallbacks(timeTask);
		removeWhat();
		handler = null;
		timeTask = null;
		windowManager = null;
		dialogView = null;
		pop = null;
		mWakeLock = null;
		for (int i = 0; i < 5; i++)
		{
			difference_left[i] = null;
			difference_right[i] = null;
		}
		resources = null;
		assetManager = null;
		gameItems = null;
		mainLayout = null;
		screenShot = null;
		time_title = null;
		textclock = null;
		soundTitle = null;
		hintsTitle = null;
		hints1 = null;
		hints2 = null;
		hints3 = null;
		pause = null;
		mark = null;
		featureview = null;
		imageStage = null;
		stage_view = null;
		leftLayout = null;
		dialogInflater = null;
		rightLayout = null;
		dif_coor = null;
		buffer_picRes = null;
		settings = null;
		gameOverLayout = null;
		gameOverPlayagain = null;
		gameOverMenu = null;
		gameOverHighscore = null;
		gameover = null;
		gamefinish = null;
		praisement = null;
		timerHandler = null;
		gameOverImageLayout = null;
		punishImage = null;
		pauselayout = null;
    // Recycles the digit and sign glyphs cut in loadNumberBitmap.
    for(int i = 0; i < 12; i++)
    {
      if(numberBitmap[i] != null && !numberBitmap[i].isRecycled())
      {
        numberBitmap[i].recycle();
        numberBitmap[i] = null;
      }
    }

		mycontext = null;
		unbindDrawables(rootView);
		rootView = null;
		System.gc();
    pauses = null;
	}

	/**
	 * The first focus starts the first game; any later focus change during play, with no pause
	 * already up, acts like the pause button, so the clock stops when another window takes focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && gameStatus == STATUS_INIT)
		{
			startNewGame();
		}
		else if (!lockpause && !gameovered)
		{
			leftLayout.setVisibility(View.INVISIBLE);
			rightLayout.setVisibility(View.INVISIBLE);
			lockpause = true;
			stopTimer();
			handler.sendEmptyMessageDelayed(MSG_PAUSE, 0);
		}
	}
	/**
	 * Clears the end screen and the frozen copy, then starts a fresh round.
	 */
	public void playAgain()
	{
		gameOverLayout.setVisibility(View.INVISIBLE);
		screenShot.setVisibility(View.INVISIBLE);
		setScreenVisible();
		startNewGame();
	}
	
	// Reveals the remaining differences one by one after time runs out
	public void showLeftDifferences()
	{
		for (int i = 0; i < 5; i++)
		{
			if (differences_flag[i] == UNFINDED)
			{
				difference_left[i].setColor(RED);
				difference_right[i].setColor(RED);
				AudioController.playSound(SoundsConstants.SOUND_WRONG, false);
				difference_left[i].setVisibility(View.VISIBLE);
				difference_right[i].setVisibility(View.VISIBLE);
				differences_flag[i] = FINDED;
				count++;
				break;
			}
		}
		if (count == 5)
		{
			handler.sendEmptyMessageDelayed(MSG_GAMEOVERDIALOG, 2000);
		}
		else
		{
			handler.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF, 1000);
		}
	}


	/**
	 * Parses an MM:SS.t string into milliseconds and inserts it among the three saved best times,
	 * shifting lower ones down; for example, 01:23.4 gives 60,000 + 23,000 + 400 = 83,400 ms.
	 */
	public void recordHighScore(String highScore)
	{
		// Empty slots default to twenty minutes, the time limit, so a finished time beats them.
		highscore1 = settings.getLong(MODE2HIGHSCORE1, 20 * 60 * 1000);
		highscore2 = settings.getLong(MODE2HIGHSCORE2, 20 * 60 * 1000);
		highscore3 = settings.getLong(MODE2HIGHSCORE3, 20 * 60 * 1000);

		String min = highScore.substring(0, 2);
		String sec = highScore.substring(3, 5);
		String msec = highScore.substring(6, 7);

		long time = Integer.parseInt(min) * (60 * 1000) + Integer.parseInt(sec) * 1000
				+ Integer.parseInt(msec) * 100;

		// Example: with 50, 70 and 90 s saved and a new 60 s, slot 2 becomes 60 s, slot 3 takes
		// the old 70 s and 90 s drops out.
		if (time < highscore1)
		{
			settings.edit().putLong(MODE2HIGHSCORE1, time).putLong(MODE2HIGHSCORE2, highscore1).putLong(MODE2HIGHSCORE3, highscore2).commit();
		}
		else if (time < highscore2)
		{
			settings.edit().putLong(MODE2HIGHSCORE2, time).putLong(MODE2HIGHSCORE3, highscore2).commit();
		}
		else if (time < highscore3)
		{
			settings.edit().putLong(MODE2HIGHSCORE3, time).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and opens the quit confirmation instead of leaving at once.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			showDialog(MSG_QUIT_GAME);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener()
	{
		// Declining only plays the button sound; the dialog closes and play state is unchanged.
		public void onClick(DialogInterface dialog, int whichButton)
		{
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
		}
	};

	DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)

		{
			// Confirming drops queued game steps before finishing the activity.
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
			removeWhat();
			Mode2Activity.this.finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		// The dialog id is the MSG_QUIT_GAME code passed by onKeyDown.
		case MSG_QUIT_GAME:
		dialog = new AlertDialog.Builder(Mode2Activity.this).setTitle(
				R.string.exit_the_game_title).setMessage(R.string.exit_the_game_message)
				.setPositiveButton(R.string.exit_the_game_yes, positiveOnClick).setNegativeButton(
						R.string.exit_the_game_no, cancelOnClick).create();
		break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case MSG_QUIT_GAME:
			// Removing the managed dialog means the next showDialog call builds it again through
			// onCreateDialog.
			removeDialog(id);
			new AlertDialog.Builder(Mode2Activity.this).setTitle(R.string.exit_the_game_title)
					.setMessage(R.string.exit_the_game_message).setPositiveButton(
							R.string.exit_the_game_yes, positiveOnClick).setNegativeButton(
							R.string.exit_the_game_no, cancelOnClick).create();
			break;
		default:
			break;
		}
	}

	/**
	 * Detaches background drawables recursively and empties each ViewGroup, so old drawables no
	 * longer call back into these views.
	 */
	private void unbindDrawables(View view)
	{
		if (view != null) 
		{
			if (view.getBackground() != null) 
			{
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) 
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Replaces the stage view's child with one that draws the glyph at index stage, so it shows a
	 * single digit for stages 1 to 9.
	 */
	public void drawStage()
	{
		stage_view.removeView(imageStage);
		imageStage = new ImageView(mycontext)
		{
			@Override
			protected void onDraw(Canvas canvas)
			{
	              canvas.drawBitmap(numberBitmap[stage], 0, 0, null);
			}
		};
		// Sized four glyphs wide in pixels of the unscaled strip, placed in design units inside
		// the stage view.
		LayoutParams lp = new LayoutParams((int)(num_width * 4), stretch(DEFAULT_STAGEVIEW_HEIGHT, VERTICAL));
		lp.setMargins(stretch(DEFAULT_LETTER_DISPLAY_X, HORIZON), stretch(DEFAULT_LETTER_DISPLAY_Y, VERTICAL), 0, 0);
		imageStage.setLayoutParams(lp);
		stage_view.addView(imageStage);
	}
	/**
	 * Removes every queued message from 100 to 110, which covers all codes the handler handles, so
	 * no game step runs after the activity finishes.
	 */
	private void removeWhat() {
    for (int i = MSG_START_NEW_GAME; i <= MSG_SHOW_LEFT_DIFF_BEFORE; i++) {
      handler.removeMessages(i);
    }
  }
}
