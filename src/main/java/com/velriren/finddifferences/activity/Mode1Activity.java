/*
 * Runs one spot-the-difference session: two pictures side by side, five difference rectangles read
 * from an XML asset, a shrinking time bar, and a stage and score that grow with each picture
 * cleared. onCreate builds the screen through initGame, and the first window focus calls
 * startNewGame, which picks an unplayed picture, loads its drawables and rectangles, and slides in
 * the stage number. Touches and hints mark differences through differences_flag and count, and at
 * five checkWin posts MSG_WIN to the handler, which drives win, the praise animation and
 * startNextPicture. The handler is also handed to TimeView, and its MSG_SHOW_LEFT_DIFF chain
 * reveals what is left and ends in gameOver. Played pictures, the sound switch and the top three
 * scores persist in one SharedPreferences file.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.velriren.finddifferences.util.TimeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Mode1Activity extends Activity {
	// save vertical and horizontal
	private final static int VERTICAL = 0;
	private final static int HORIZON = 1;

	/**
	 * Keys read from each map in dif_coor by loadGameDifference; a map missing one of them makes
	 * the unboxing there fail.
	 */
	private final static String HEIGHT = "height";
	private final static String WIDTH = "width";
	private final static String X = "x";
	private final static String Y = "y";

	// message
	private final static int MSG_START_NEW_GAME = 100;
	private final static int MSG_COUNT_SCORE = 101;
	private final static int MSG_WIN = 102;
	private final static int MSG_PAUSE = 103;
	private final static int MSG_SHOW_MARK = 104;
	private final static int MSG_SHOW_LEFT_DIFF = 105;
	private final static int MSG_UPDATE_SCORE = 106;
	private final static int MSG_GAMEOVERDIALOG = 107;
	private final static int MSG_ANIM = 108;
	private final static int MSG_INIT_TIME = 109;
	/**
	 * Used as the dialog id for showDialog, not as a handler message, though removeWhat's loop
	 * covers it too.
	 */
	private final static int MSG_QUIT_GAME = 110;
	/**
	 * Highest code; removeWhat loops up to this value, so any new code must stay inside 100 to 111
	 * for exit cleanup to clear it.
	 */
	private final static int MSG_SHOW_LEFT_DIFF_BEFORE = 111;

	/**
	 * Starts at 0 in initGame, is set to 1 by startNewGame and is raised by one in
	 * startNextPicture; it feeds the score multiplier and the stage digits drawn in initTime.
	 */
	public static int stage; // record the game level

	/**
	 * Differences marked in the current picture, whether by touch, hint or the end-of-time reveal;
	 * reaching 5 ends the picture.
	 */
	private int count = 0; // record number of different area

	// flag to indicate whether one different area has been found
	private final static int FINDED = 1;
	private final static int UNFINDED = 0;
	/**
	 * One entry per difference, UNFINDED or FINDED; indexes match difference_x/y/width/height and
	 * the two AricView arrays.
	 */
	private int[] differences_flag;

	/**
	 * Reset to 0 only in startNewGame, so it accumulates across all pictures of one game.
	 */
	public static long score; // total game score
	private AricView[] difference_left; // aricview to mark completed diffs
	private AricView[] difference_right;

	/**
	 * Rectangles in the picture view's own pixel space, after stretch and the minimum-size
	 * widening in loadGameDifference; the same rectangle serves both pictures.
	 */
	private int[] difference_x; // lefttop X of the different area
	private int[] difference_y; // lefttop Y of the different area
	private int[] difference_width; // width of the difference area
	private int[] difference_height; // length of the difference area

	// record the three highest scores
	private static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Scratch copies of the saved top three, read in recordHighScore before shifting them.
	 */
	private long highscore1;
	private long highscore2;
	private long highscore3;

	private static final String PIC = "PIC"; // to flag all pics in this game
	private static final String UNPLAYED = "UNPLAYED"; // to flag how many pics
														// remained
	private static final int PICNUM = 100; // number of pictures

	private ImageView clock; // clock picture
	private ImageView textclock; // text of clock

	private ImageView hintsTitle;
	private ImageView hints1;
	private ImageView hints2;
	private ImageView hints3;

	private TimeView timeView;

	private View dialogView; // View object, use to inflate dialog
	private PopupWindow pop;
	private TextView scoreValue; // test of score

	Bitmap screenBitmap;
	private BitmapFactory.Options opts;

	/**
	 * Held while the activity is in the foreground: acquired in onCreate, released in onPause, and
	 * acquired again in onResume when null.
	 */
	private PowerManager.WakeLock mWakeLock; // WakeLock object, make screen lighten

	private AssetManager assetManager; // AssetManager object, use to open file
										// from assets;
	private Resources resources; // Resources object, use to load res

	/**
	 * Replaced in initGame by stretch(DEFAULT_STROKE_WIDTH, VERTICAL), for example 7 on a
	 * 720-pixel-high screen.
	 */
	private int stroke_width = 4; // width of stroke

	private Context mycontext; // Context object, use to create item

	// layout
	private RelativeLayout mainLayout;
	private RelativeLayout gameItems;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private RelativeLayout pauselayout;

	private LayoutInflater dialogInflater; // use to inflate dialog

	private View rootView; // use to destroy layout
	private FeatureView featureview;
	/**
	 * True while the pause menu is up; it blocks a second pause and makes MSG_START_NEW_GAME wait
	 * for the continue button.
	 */
	private boolean lockpause = false; // flag to lock pause menu while win

	private WindowManager windowManager;

	// used to record different area coordinates from xml
	private ArrayList<HashMap<String, Integer>> dif_coor;
	/**
	 * Static, so the asset listing is read once per process and reused by later instances.
	 * Positions in picRes and index refer to entries of this array, so saved progress assumes the
	 * listing order stays the same between runs.
	 */
	private static String[] xml_files_name; // used to get all xml file name
											// from assets
	private StringBuffer buffer_picRes; // buffer object
	/**
	 * One character per picture, '0' unplayed and '1' played; onCreate seeds it with PICNUM zeros
	 * and initGame replaces it with the saved value if one exists. unplayed should match the
	 * number of '0' characters, since the picker counts zeros up to a rank below unplayed.
	 */
	private String picRes = ""; // object of picRes, use to flag whether pic has
								// been played
	private int unplayed = 0; // how many pic has left
	/**
	 * Position in picRes and xml_files_name of the picture on screen; checkWin marks this position
	 * as played.
	 */
	private int index = 0; // index for pic name

	private ImageView mark; // use to show how good player has done

	private ImageView leftview; // show pic
	private ImageView rightview;
	private ImageView screenShot; // use to make view switch smothly
	private ImageView soundTitle; // use to switch sound

	private RelativeLayout stageView;

	/**
	 * Rank among the unplayed pictures, from 1 to unplayed, counted down while scanning picRes.
	 */
	private int seed; // use to random
	private Random ran; // object to random

	// numbers used in animation
	private float totaltimelength;
	/**
	 * totaltimelength holds the stretched bar width and currenttimelength the length left at a
	 * win; win compares the two to choose the praise image.
	 */
	private float currenttimelength;
	/**
	 * Size of one digit cell cut from the letter sheet in loadNumberBitmap; initTime sizes the
	 * stage number view from these.
	 */
	private float num_width;
	private float num_height;

	// whether the game is over
	private boolean gameovered = false;

	// game status
	private final static int STATUS_INIT = 200;
	private final static int STATUS_GAMING = 201;
	private final static int STATUS_WIN = 202;
	/**
	 * STATUS_INIT until the first focus starts a game, STATUS_GAMING while a picture is played,
	 * STATUS_WIN from win until the next picture starts; the continue button and
	 * MSG_START_NEW_GAME both test for STATUS_WIN.
	 */
	private int gameStatus;

	// green
	private static final int GREEN = 0xff00ff00;
	/**
	 * Ring colours: GREEN for differences found by touch, ORANGE for hints, RED for those revealed
	 * after time runs out.
	 */
	private static final int ORANGE = 0xffffc125;
	// red
	private static final int RED = 0xffff0000;

	// if the sound is on
	private boolean sound;
	private SharedPreferences settings;

	// the following view will be showed when game over
	private RelativeLayout gameOverLayout;
	private ImageView gameOverImage;
	private ImageView gameOverPlayagain;
	private ImageView gameOverMenu;
	private ImageView gameOverHighscore;
	private TranslateAnimation gameover;
	private ImageView scoreTitle;

	private TranslateAnimation initTimeAnimation;

	private TranslateAnimation praisement;

	private RelativeLayout gameOverImageLayout;

	/**
	 * Read once in onCreate from the default display; stretch scales every design value by these
	 * two.
	 */
	private int screenWidth;
	private int screenHeight;
	// default layout
	private static final int DEFAULT_SCREEN_WIDTH = 800;
	/**
	 * The design canvas is 800 by 480; every DEFAULT_ position and size below is in that space and
	 * goes through stretch before use.
	 */
	private static final int DEFAULT_SCREEN_HEIGHT = 480;

	private static final int DEFAULT_STROKE_WIDTH = 5;

	private static final int DEFAULT_TIMEBAR_X = 63;
	private static final int DEFAULT_TIMEBAR_Y = 42;
	private static final int DEFAULT_TIMEBAR_WIDTH = 256;
	private static final int DEFAULT_TIMEBAR_HEIGHT = 15;

	private static final int DEFAULT_LEFTPIC_X = 23;
	private static final int DEFAULT_LEFTPIC_Y = 105;
	private static final int DEFAULT_RIGHTPIC_X = 420;
	private static final int DEFAULT_RIGHTPIC_Y = 105;
	private static final int DEFAULT_PIC_WIDTH = 362;
	private static final int DEFAULT_PIC_HEIGHT = 342;

	private static final int DEFAULT_GAME_ITEMS_HEIGHT = 85;

	private static final int DEFAULT_CLOCK_WIDTH = 335;
	private static final int DEFAULT_CLOCK_HEIGHT = 87;

	private static final int DEFAULT_SCORETITLE_X = 375;
	private static final int DEFAULT_SCORETITLE_Y = 0;
	private static final int DEFAULT_SCORETITLE_WIDTH = 69;
	private static final int DEFAULT_SCORETITLE_HEIGHT = 23;

	private static final int DEFAULT_SCOREVALUE_X = 340;
	private static final int DEFAULT_SCOREVALUE_SIZE = 22;
	private static final int DEFAULT_SCOREVALUE_WIDTH = 140;

	private static final int DEFAULT_SOUNDTITLE_X = 663;
	private static final int DEFAULT_SOUNDTITLE_Y = 0;
	private static final int DEFAULT_SOUNDTITLE_WIDTH = 72;
	private static final int DEFAULT_SOUNDTITLE_HEIGHT = 74;

	private static final int DEFAULT_HINTSTITLE_X = 540;
	private static final int DEFAULT_HINTSTITLE_Y = 0;
	private static final int DEFAULT_HINTSTITLE_WIDTH = 62;
	private static final int DEFAULT_HINTSTITLE_HEIGHT = 21;

	private static final int DEFAULT_HINTS1_X = 486;
	private static final int DEFAULT_HINTS1_Y = 21;
	private static final int DEFAULT_HINTS1_WIDTH = 51;
	private static final int DEFAULT_HINTS1_HEIGHT = 53;

	private static final int DEFAULT_HINTS2_X = 543;
	private static final int DEFAULT_HINTS2_Y = 21;
	private static final int DEFAULT_HINTS2_WIDTH = 51;
	private static final int DEFAULT_HINTS2_HEIGHT = 53;

	private static final int DEFAULT_HINTS3_X = 602;
	private static final int DEFAULT_HINTS3_Y = 21;
	private static final int DEFAULT_HINTS3_WIDTH = 51;
	private static final int DEFAULT_HINTS3_HEIGHT = 53;

	private static final int DEFAULT_PAUSE_X = 738;
	private static final int DEFAULT_PAUSE_Y = 0;
	private static final int DEFAULT_PAUSE_WIDTH = 57;
	private static final int DEFAULT_PAUSE_HEIGHT = 74;

	private static final int DEFAULT_STAGE_X = 300;
	private static final int DEFAULT_STAGE_Y = 160;
	private static final int DEFAULT_STAGE_WIDTH = 207;
	private static final int DEFAULT_STAGE_HEIGHT = 101;

	private static final int DEFAULT_GAMEOVERIMAGE_X = 150;
	private static final int DEFAULT_GAMEOVERIMAGE_Y = 0;
	private static final int DEFAULT_GAMEOVERIMAGE_WIDTH = 469;
	private static final int DEFAULT_GAMEOVERIMAGE_HEIGHT = 443;

	private static final int DEFAULT_GAMEOVER_SCORE_X = 170;
	private static final int DEFAULT_GAMEOVER_SCORE_Y = 170;
	private static final int DEFAULT_GAMEOVER_SCORE_WIDTH = 265;
	private static final int DEFAULT_GAMEOVER_SCORE_HEIGHT = 50;

	private static final int DEFAULT_MENU_X = 310;
	private static final int DEFAULT_MENU_Y = 350;
	private static final int DEFAULT_MENU_WIDTH = 180;
	private static final int DEFAULT_MENU_HEIGHT = 60;

	private static final int DEFAULT_HIGHSCORE_X = 560;
	private static final int DEFAULT_HIGHSCORE_Y = 350;
	private static final int DEFAULT_HIGHSCORE_WIDTH = 180;
	private static final int DEFAULT_HIGHSCORE_HEIGHT = 60;

	private static final int DEFAULT_PLAYAGAIN_X = 60;
	private static final int DEFAULT_PLAYAGAIN_Y = 350;
	private static final int DEFAULT_PLAYAGAIN_WIDTH = 180;
	private static final int DEFAULT_PLAYAGAIN_HEIGHT = 60;

	// number bitmap
	private static final int DEFAULT_TIME_BITMAP_LENGTH = 8;
	private static final int DEFAULT_TIME_BITMAP_HEIGHT = 10;
	private static final int DEFAULT_LETTER_DISPLAY_X = 105;
	private static final int DEFAULT_LETTER_DISPLAY_Y = 32;
	/**
	 * Horizontal pitch, before stretch, between digits drawn by the stage and score views.
	 */
	private static final int DEFAULT_LETTER_WIDTH = 35;

	// the maximum distance to make a diff area larger and more clickable
	private static final int DIFFERENCE_MARGIN = 8;

	/**
	 * Smallest side, in design pixels, a difference rectangle may have; loadGameDifference widens
	 * smaller ones around their centre.
	 */
	private static final int DEFAULT_MIN_SQUARE = 64;

	float centerX;
	float centerY;

	/**
	 * Root view whose drawing cache backs the last screenshot; kept so setScreenShotGone and
	 * onDestroy can turn the cache off.
	 */
	View drawingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// statistics for DoodleMobile
		DoodleMobileSettings.getInstance(this);

		// volume keys control the music stream
		mycontext = getApplicationContext();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialogInflater = (LayoutInflater) mycontext
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// get screen width and height
		windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		PowerManager pm = (PowerManager) mycontext
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"FindDifferences Mode1");
		mWakeLock.acquire();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// With inScaled false, decodeResource returns the sheet at its stored pixel size instead
		// of density-scaled, so the 12-cell split in loadNumberBitmap matches the file.
		opts = new BitmapFactory.Options();
		opts.inScaled = false;

		gameStatus = STATUS_INIT;

		// Builds the default progress string of PICNUM zeros; it must exist before initGame, which
		// uses it as the fallback when no PIC preference is saved.
		for (int i = 0; i < PICNUM; i++) {
			picRes = picRes + 0;
		}
		resources = mycontext.getResources();
		rootView = findViewById(R.id.game);
		pauselayout = (RelativeLayout) findViewById(R.id.pauselayout);
		// initGame assigns pause, the game-over buttons and the other views the listeners below
		// use, so it has to run before them.
		initGame();

		// Only ACTION_DOWN is handled. Coordinates are relative to the ImageView, which fills its
		// layout, so they share the space of the stretched rectangles. A miss costs time; a touch
		// on an already found difference gets its index back and does nothing, so it is not
		// punished. Returning false leaves the event to the view.
		findViewById(R.id.left_picture).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							int x = (int) event.getX(); // coordinate of touched
														// point
							int y = (int) event.getY();
							int d = judge_difference(x, y); // If miss, see as
															// punishing
							if (d == -1) {
								AudioController.playSound(SoundsConstants.SOUND_WRONG, false);
								punishment();
							} else if (differences_flag[d] != FINDED) {
								AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
								difference_left[d].setVisibility(View.VISIBLE);
								difference_right[d].setVisibility(View.VISIBLE);
								differences_flag[d] = FINDED;
								count++;
								computeScore();
								checkWin();
							}
							break;
						}

						return false;
					}
				});
		// Same handling as the left picture; both pictures use one set of rectangles, so the same
		// spot counts in either.
		findViewById(R.id.right_picture).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							int x = (int) event.getX(); // coordinate of touched
														// point
							int y = (int) event.getY();
							int d = judge_difference(x, y); // If miss, see as
															// punishing
							if (d == -1) {
								AudioController.playSound(SoundsConstants.SOUND_WRONG, false);
								punishment();
							} else if (differences_flag[d] != FINDED) {
								AudioController.playSound(SoundsConstants.SOUND_RIGHT, false);
								difference_left[d].setVisibility(View.VISIBLE);
								difference_right[d].setVisibility(View.VISIBLE);
								differences_flag[d] = FINDED;
								count++;
								computeScore();
								checkWin();
							}
							break;
						}
						return false;
					}
				});

		// add button listener to hints button
		findViewById(R.id.hints1).setOnClickListener(
				new View.OnClickListener() {
					// Reveals the first unfound difference in index order in orange and hides this
					// hint button, so each hint works once per game until startNewGame shows it
					// again. Unlike a touch it does not call computeScore, so hinted differences
					// add no points, but they still count toward the five.
					public void onClick(View v) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						for (int i = 0; i < 5; i++) {
							if (differences_flag[i] == UNFINDED) {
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

		findViewById(R.id.hints2).setOnClickListener(
				new View.OnClickListener() {
					// Same as the first hint, consuming hints2.
					public void onClick(View v) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						for (int i = 0; i < 5; i++) {
							if (differences_flag[i] == UNFINDED) {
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

		findViewById(R.id.hints3).setOnClickListener(
				new View.OnClickListener() {
					// Same as the first hint, consuming hints3.
					public void onClick(View v) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						for (int i = 0; i < 5; i++) {
							if (differences_flag[i] == UNFINDED) {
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

		// lockpause keeps repeated taps from stacking pauses. The pictures are hidden while the
		// menu is up, the bar stops through the pause counter, and MSG_PAUSE shows the menu from
		// the handler.
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!lockpause) {
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					lockpause = true;
					leftLayout.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.INVISIBLE);
					timerPause();
					handler.sendEmptyMessageDelayed(MSG_PAUSE, 0);
				}
			}
		});

		gameOverPlayagain.setOnClickListener(new View.OnClickListener() {

			// The score is saved before playAgain, because startNewGame resets score to 0.
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				recordHighScore();
				playAgain();
			}
		});

		gameOverMenu.setOnClickListener(new View.OnClickListener() {

			// Pending handler messages are removed before finishing so no delayed step runs on the
			// closing activity.
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				removeWhat();
				recordHighScore();
				finish();
			}
		});

		gameOverHighscore.setOnClickListener(new View.OnClickListener() {
			// Opens HighScoreActivity by explicit package and class name, after clearing messages
			// and saving the score.
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences",
						"com.velriren.finddifferences.activity.HighScoreActivity");
				removeWhat();
				recordHighScore();
				finish();
				startActivity(intent);
			}
		});

		// Turn on/off sound
		findViewById(R.id.sound_title).setOnClickListener(
				new View.OnClickListener() {
					// When switching off, the click plays before muting; when switching on, sound
					// is unmuted first so the click is heard. The new state is saved under SOUND
					// and read back by initGame.
					public void onClick(View v) {
						if (sound == true) {
							AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
							AudioController.setMuteSound(true);
							sound = false;
							v.setBackgroundResource(R.drawable.sound_off);
							settings.edit().putBoolean(SOUND, sound).commit();
						} else {
							AudioController.setMuteSound(false);
							AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
							sound = true;
							v.setBackgroundResource(R.drawable.sound);
							settings.edit().putBoolean(SOUND, sound).commit();
						}
					}
				});

		// continue button
		findViewById(R.id.pausecontinue).setOnClickListener(
				new View.OnClickListener() {
					// If the picture was won while paused, MSG_START_NEW_GAME was skipped, so
					// continuing starts the next picture here; otherwise it releases one pause
					// count, and the bar resumes once the count is empty.
					public void onClick(View v) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						leftLayout.setVisibility(View.VISIBLE);
						rightLayout.setVisibility(View.VISIBLE);
						pauselayout.setVisibility(View.INVISIBLE);
						lockpause = false;
						if (gameStatus == STATUS_WIN) {
							startNextPicture();
						} else {
							timerRestart();
						}
					}
				});

		// quit button
		findViewById(R.id.pausequit).setOnClickListener(
				new View.OnClickListener() {
					// Same exit path as the menu button: clear messages, save the score, finish.
					public void onClick(View v) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
						pauselayout.setVisibility(View.INVISIBLE);
						removeWhat();
						recordHighScore();
						finish();
					}
				});
	}

	// paused
	private ArrayList<Boolean> pauses = new ArrayList<Boolean>();

	/**
	 * The pauses list works as a pause counter. Only the first pause stops the bar; later pauses
	 * just add to the count.
	 */
	private void timerPause() {
		if (pauses.isEmpty()) {
			timeView.timerPause();
		}
		pauses.add(true);
	}

	/**
	 * Releases one pause; only when the list becomes empty does the bar resume and the refresh
	 * task get posted again. With no pause recorded it still restarts the bar and posts the task.
	 */
	private void timerRestart() {
		if (!pauses.isEmpty()) {
			pauses.remove(0);
		}

		if (pauses.isEmpty()) {
			timeView.timerRestart();
			timerHandler.post(task);
		}
	}

	private void timerWin() {
		timeView.setCurrentTimeLength();
	}

	/**
	 * Separate handler for the bar refresh; onDestroy removes task from it.
	 */
	private Handler timerHandler = new Handler(); // handObject to Timer

	/**
	 * Redraws the bar every 40 ms while the static TimeView.start is true; once that is false the
	 * chain stops, and startTimer or timerRestart must post it again.
	 */
	private Runnable task = new Runnable() {
		public void run() { // refresh every 40ms
			if (TimeView.start) {
				timeView.invalidate();
				timerHandler.postDelayed(this, 40);
			}
		}
	};

	/**
	 * Digits 0 to 9 cut from the letter sheet, shared by the stage and score drawings and recycled
	 * in onDestroy.
	 */
	private Bitmap[] numberBitmap = new Bitmap[10];

	// load number resource bitmap
	private void loadNumberBitmap() {
		// The sheet is split into 12 equal columns and the first 10 become digits. Example: a
		// 420-pixel-wide sheet gives 35-pixel cells, and digit 3 is cut from x = 105. The source
		// is recycled after the cells are cut.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.letter, opts);
		num_width = bitmap.getWidth() / 12.0f;
		num_height = bitmap.getHeight();
		for (int i = 0; i < 10; i++) {
			numberBitmap[i] = Bitmap.createBitmap(bitmap, (int) (i * num_width),
					0, (int) num_width, (int) num_height);
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// to interact with mainUI
	Handler handler = new Handler() {
		// Sequences the game's timed steps on the main thread; cases arrive from this class's own
		// posts and from the TimeView that holds this handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_NEW_GAME:
				// Skipped while the pause menu is open. The continue button then calls
				// startNextPicture because gameStatus is STATUS_WIN, and once it has, the status
				// is no longer STATUS_WIN and nothing starts here.
				if (!lockpause && gameStatus == STATUS_WIN) {
					startNextPicture();
				}

				break;
			// Blocks this thread for one second after the praise animation, then asks for the next
			// picture.
			case MSG_COUNT_SCORE:
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(MSG_START_NEW_GAME, 0);
				break;
			case MSG_WIN:
				win();
				break;
			case MSG_PAUSE:
				pauselayout.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOW_MARK:
				showmark();
				break;
			case MSG_SHOW_LEFT_DIFF:
				showLeftDifferences();
				break;
			case MSG_UPDATE_SCORE:
				scoreValue.setText("" + score);
				scoreValue.invalidate();
				break;
			case MSG_GAMEOVERDIALOG:
				gameOver();
				break;
			// Hides the stage number and starts the bar; startTimer does nothing while a pause is
			// pending.
			case MSG_ANIM:
				stageView.setVisibility(View.INVISIBLE);
				startTimer();
				break;
			// Locks the pictures and hints, then starts the reveal a second later; each
			// MSG_SHOW_LEFT_DIFF reveals one difference and reposts itself until all five are
			// shown.
			case MSG_SHOW_LEFT_DIFF_BEFORE:
				leftview.setEnabled(false);
				rightview.setEnabled(false);
				hints1.setEnabled(false);
				hints2.setEnabled(false);
				hints3.setEnabled(false);
				this.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF, 1000);
				break;
			}
		}
	};

	private static final String SOUND = "SOUND";

	// compute score after find a difference
	public void computeScore() {
		// Points per find are 100 times (1 + (stage - 1) / 10), cast down to long: stage 1 gives
		// 100, stage 6 gives 150, stage 11 gives 200.
		score = score + (long) (100 * (1 + ((double) (stage - 1)) / 10));
		scoreValue.setText("" + score);
		scoreValue.invalidate();
	}

	private void punishment() {
		// Each miss removes one ninth of the bar's total length from what is left, so nine misses
		// drain a full bar.
		timeView.lastTimeLength -= (timeView.totalLength / 9.0f);
	}

	public void initGame() {
		loadNumberBitmap();

		stage = 0; // stage will be set to 1 when a new game starts

		// get state from setting
		settings = mycontext.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		// picRes keeps the PICNUM zeros from onCreate if nothing was saved.
		picRes = settings.getString(PIC, picRes);

		// Sound defaults to on; the mute state and the switch icon are set to match the saved
		// value.
		sound = settings.getBoolean(SOUND, true);
		if (sound == true) {
			AudioController.setMuteSound(false);
			((ImageView) findViewById(R.id.sound_title))
					.setBackgroundResource(R.drawable.sound);
		} else {
			AudioController.setMuteSound(true);
			((ImageView) findViewById(R.id.sound_title))
					.setBackgroundResource(R.drawable.sound_off);
		}

		// With no saved value, every picture counts as unplayed.
		unplayed = settings.getInt(UNPLAYED, PICNUM); // initialize unplayed
														// number

		ran = new Random(System.currentTimeMillis());
		// Fixed at five differences per picture; every loop in this class assumes that count.
		difference_width = new int[5];
		difference_height = new int[5];
		difference_x = new int[5];
		difference_y = new int[5];
		differences_flag = new int[5];

		// The bar gets the stretched DEFAULT_TIME_BITMAP_LENGTH and DEFAULT_TIME_BITMAP_HEIGHT and
		// this activity's handler.
		timeView = new TimeView(mycontext, stretch(DEFAULT_TIME_BITMAP_LENGTH,
				HORIZON), stretch(DEFAULT_TIME_BITMAP_HEIGHT, VERTICAL),
				handler);
		mainLayout = (RelativeLayout) findViewById(R.id.game);
		// stroke width
		stroke_width = stretch(DEFAULT_STROKE_WIDTH, VERTICAL);
		gameItems = (RelativeLayout) findViewById(R.id.game_items);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, stretch(DEFAULT_GAME_ITEMS_HEIGHT, VERTICAL));
		gameItems.setLayoutParams(params);

		// timerbar
		totaltimelength = stretch(DEFAULT_TIMEBAR_WIDTH, HORIZON);
		// totaltimelength is the bar width on this screen, e.g. 256 × 1280 / 800 = 409 on a
		// 1280-wide display; win uses it as the reference for its praise thresholds.
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_TIMEBAR_WIDTH, HORIZON),
				stretch(DEFAULT_TIMEBAR_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_TIMEBAR_X, HORIZON),
				stretch(DEFAULT_TIMEBAR_Y, VERTICAL), 0, 0);
		timeView.setLayoutParams(params);
		timeView.setbitmapValue(totaltimelength);
		gameItems.addView(timeView);

		clock = (ImageView) findViewById(R.id.clock);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_CLOCK_WIDTH, HORIZON),
				stretch(DEFAULT_CLOCK_HEIGHT, VERTICAL));
		clock.setLayoutParams(params);

		scoreTitle = (ImageView) findViewById(R.id.score_title);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_SCORETITLE_WIDTH, HORIZON),
				stretch(DEFAULT_SCORETITLE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_SCORETITLE_X, HORIZON),
				stretch(DEFAULT_SCORETITLE_Y, VERTICAL), 0, 0);
		scoreTitle.setLayoutParams(params);

		scoreValue = (TextView) findViewById(R.id.score_value);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_SCOREVALUE_WIDTH, HORIZON),
				stretch(DEFAULT_GAME_ITEMS_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_SCOREVALUE_X, HORIZON), 0, 0, 0);
		scoreValue.setLayoutParams(params);
		// Text size is not stretched; setTextSize(float) takes 22 as scaled pixels.
		scoreValue.setTextSize(DEFAULT_SCOREVALUE_SIZE);

		soundTitle = (ImageView) findViewById(R.id.sound_title);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_SOUNDTITLE_WIDTH, HORIZON),
				stretch(DEFAULT_SOUNDTITLE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_SOUNDTITLE_X, HORIZON),
				stretch(DEFAULT_SOUNDTITLE_Y, VERTICAL), 0, 0);
		soundTitle.setLayoutParams(params);

		hintsTitle = (ImageView) findViewById(R.id.hints_title);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_HINTSTITLE_WIDTH, HORIZON),
				stretch(DEFAULT_HINTSTITLE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_HINTSTITLE_X, HORIZON),
				stretch(DEFAULT_HINTSTITLE_Y, VERTICAL), 0, 0);
		hintsTitle.setLayoutParams(params);

		hints1 = (ImageView) findViewById(R.id.hints1);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_HINTS1_WIDTH, HORIZON),
				stretch(DEFAULT_HINTS1_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_HINTS1_X, HORIZON),
				stretch(DEFAULT_HINTS1_Y, VERTICAL), 0, 0);
		hints1.setLayoutParams(params);

		hints2 = (ImageView) findViewById(R.id.hints2);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_HINTS2_WIDTH, HORIZON),
				stretch(DEFAULT_HINTS2_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_HINTS2_X, HORIZON),
				stretch(DEFAULT_HINTS2_Y, VERTICAL), 0, 0);
		hints2.setLayoutParams(params);

		hints3 = (ImageView) findViewById(R.id.hints3);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_HINTS3_WIDTH, HORIZON),
				stretch(DEFAULT_HINTS3_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_HINTS3_X, HORIZON),
				stretch(DEFAULT_HINTS3_Y, VERTICAL), 0, 0);
		hints3.setLayoutParams(params);

		pause = (ImageView) findViewById(R.id.pause);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_PAUSE_WIDTH, HORIZON),
				stretch(DEFAULT_PAUSE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_PAUSE_X, HORIZON),
				stretch(DEFAULT_PAUSE_Y, VERTICAL), 0, 0);
		pause.setLayoutParams(params);

		stageView = (RelativeLayout) findViewById(R.id.stage);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_STAGE_WIDTH, HORIZON),
				stretch(DEFAULT_STAGE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_STAGE_X, HORIZON),
				stretch(DEFAULT_STAGE_Y, VERTICAL), 0, 0);
		stageView.setLayoutParams(params);

		// gameover
		gameOverLayout = (RelativeLayout) findViewById(R.id.gameoverlayout);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_SCREEN_WIDTH, HORIZON),
				stretch(DEFAULT_SCREEN_HEIGHT, VERTICAL));
		params.setMargins(0, 0, 0, 0);
		gameOverLayout.setLayoutParams(params);

		gameOverImageLayout = (RelativeLayout) findViewById(R.id.gameoverimagelayout);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_GAMEOVERIMAGE_WIDTH, HORIZON),
				stretch(DEFAULT_GAMEOVERIMAGE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_GAMEOVERIMAGE_X, HORIZON),
				stretch(DEFAULT_GAMEOVERIMAGE_Y, VERTICAL), 0, 0);
		gameOverImageLayout.setLayoutParams(params);
		gameOverImageLayout.setBackgroundResource(R.drawable.gameover);

		// The three game-over buttons are inflated from chip_view with no parent, added to
		// gameOverLayout here and kept hidden until the game-over animation ends.
		gameOverPlayagain = (ImageView) dialogInflater.inflate(
				R.layout.chip_view, null);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_PLAYAGAIN_WIDTH, HORIZON),
				stretch(DEFAULT_PLAYAGAIN_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_PLAYAGAIN_X, HORIZON),
				stretch(DEFAULT_PLAYAGAIN_Y, VERTICAL), 0, 0);
		gameOverPlayagain.setLayoutParams(params);
		gameOverPlayagain.setBackgroundResource(R.drawable.button_playagainxml);
		gameOverPlayagain.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverPlayagain);

		gameOverMenu = (ImageView) dialogInflater.inflate(R.layout.chip_view,
				null);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_MENU_WIDTH, HORIZON),
				stretch(DEFAULT_MENU_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_MENU_X, HORIZON),
				stretch(DEFAULT_MENU_Y, VERTICAL), 0, 0);
		gameOverMenu.setLayoutParams(params);
		gameOverMenu.setBackgroundResource(R.drawable.button_menuxml);
		gameOverMenu.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverMenu);

		gameOverHighscore = (ImageView) dialogInflater.inflate(
				R.layout.chip_view, null);
		params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_HIGHSCORE_WIDTH, HORIZON),
				stretch(DEFAULT_HIGHSCORE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_HIGHSCORE_X, HORIZON),
				stretch(DEFAULT_HIGHSCORE_Y, VERTICAL), 0, 0);
		gameOverHighscore.setLayoutParams(params);
		gameOverHighscore.setBackgroundResource(R.drawable.button_highscorexml);
		gameOverHighscore.setVisibility(View.INVISIBLE);
		gameOverLayout.addView(gameOverHighscore);

		// Drops from one stretched screen height above into place with a bounce; gameOver builds a
		// fresh one each time.
		gameover = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT,
				VERTICAL), 0);
		gameover.setInterpolator(new BounceInterpolator());
		gameover.setDuration(1000);
		gameover.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				gameOverLayout.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});

		mark = (ImageView) findViewById(R.id.mark);
		featureview = (FeatureView) findViewById(R.id.featureview);
		screenShot = (ImageView) findViewById(R.id.screens);
		leftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		rightLayout = (RelativeLayout) findViewById(R.id.rightlayout);
		leftview = (ImageView) findViewById(R.id.left_picture);
		rightview = (ImageView) findViewById(R.id.right_picture);
		assetManager = mycontext.getAssets(); // get assets object
		// Input stays off until the stage intro animation in initTime ends.
		leftview.setEnabled(false);
		rightview.setEnabled(false);
		hints1.setEnabled(false);
		hints2.setEnabled(false);
		hints3.setEnabled(false);
		// initialize array
		difference_left = new AricView[5];
		difference_right = new AricView[5];

		// The coorxml listing is read only if no earlier instance has read it; on failure the
		// error is logged and xml_files_name stays null.
		try {
			if (xml_files_name == null) {
				xml_files_name = assetManager.list("coorxml");
			}
		} catch (IOException e1) {
			Log.e("tag", e1.getMessage());
		}
	}

	// load game pictures
	private int picwidth;
	private int picheight;

	/**
	 * Derives both drawable names from the asset name by cutting at the first '.', e.g. abc.xml
	 * gives abc_a for the left picture and abc_b for the right; a name without '.' makes substring
	 * throw. getIdentifier returns 0 for a name it cannot find.
	 */
	public void loadGamePic(String filename) {
		// get picture name
		int index_pic = filename.indexOf('.');
		String name1 = filename.substring(0, index_pic) + "_a";
		String name2 = filename.substring(0, index_pic) + "_b";
		int resID1 = resources.getIdentifier(name1, "drawable",
				"com.velriren.finddifferences");
		int resID2 = resources.getIdentifier(name2, "drawable",
				"com.velriren.finddifferences");

		// set bitmap of pictures
		picwidth = stretch(DEFAULT_PIC_WIDTH, HORIZON);
		picheight = stretch(DEFAULT_PIC_HEIGHT, VERTICAL);
		// Old backgrounds are detached before the new ones are set.
		if (leftview != null) {
			unbindDrawables(leftview);
		}
		if (rightview != null) {
			unbindDrawables(rightview);
		}

		// Each frame is the 362 by 342 design size stretched and placed at its design offset; the
		// ImageView inside fills it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				picwidth, picheight);
		params.setMargins(stretch(DEFAULT_LEFTPIC_X, HORIZON),
				stretch(DEFAULT_LEFTPIC_Y, VERTICAL), 0, 0);
		leftLayout.setLayoutParams(params);
		// Each picture fills its stretched frame.
		leftview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		leftview.setBackgroundResource(resID1);

		params = new RelativeLayout.LayoutParams(picwidth, picheight);
		params.setMargins(stretch(DEFAULT_RIGHTPIC_X, HORIZON),
				stretch(DEFAULT_RIGHTPIC_Y, VERTICAL), 0, 0);
		rightLayout.setLayoutParams(params);
		rightview.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rightview.setBackgroundResource(resID2);

	}

	// load difference data to show ellipse
	public void loadGameDifference(String filename) {
		// Reads five rectangles from the named XML through Coordinates, scales them to this
		// screen, widens small ones, and attaches a hidden green ring for each to both pictures.
		Coordinates coor = new Coordinates(assetManager);
		for (int i = 0; i < 5; i++) {
			difference_left[i] = null;
			difference_right[i] = null;
		}

		try { // load xml file
			coor.loadFile(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Load errors are only printed; if getValue fails, dif_coor keeps its earlier value. The
		// loop below needs at least five maps, each with all four keys.
		try { // get data of differences
			dif_coor = coor.getValue();
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < 5; i++) {
			int width = dif_coor.get(i).get(WIDTH); // record values
			int height = dif_coor.get(i).get(HEIGHT);
			int x = dif_coor.get(i).get(X);
			int y = dif_coor.get(i).get(Y);
			width = stretch(width, HORIZON);
			height = stretch(height, VERTICAL);
			x = stretch(x, HORIZON);
			y = stretch(y, VERTICAL);

			// enlarge small differences to the minimum size
			int d;
			// Example on an 800 by 480 screen: a 40-wide area at x 100 becomes 64 wide at x 88,
			// (64 - 40) / 2 = 12 pixels added on each side, so the ring stays centred.
			if (width < stretch(DEFAULT_MIN_SQUARE, HORIZON)) {
				d = (stretch(DEFAULT_MIN_SQUARE, HORIZON) - width) / 2;
				x = x - d;
				width = stretch(DEFAULT_MIN_SQUARE, HORIZON);
			}
			if (height < stretch(DEFAULT_MIN_SQUARE, VERTICAL)) {
				d = (stretch(DEFAULT_MIN_SQUARE, VERTICAL) - height) / 2;
				y = y - d;
				height = stretch(DEFAULT_MIN_SQUARE, VERTICAL);
			}

			difference_width[i] = width;
			difference_height[i] = height;
			difference_x[i] = x;
			difference_y[i] = y;

			// create ellipse
			difference_left[i] = new AricView(mycontext, GREEN, stroke_width); // left
																				// difference
			difference_right[i] = new AricView(mycontext, GREEN, stroke_width); // right
																				// difference
			// set parameter of bitmap
			difference_left[i].setOval(x, y, height, width);
			// setOval receives height before width. Rings start hidden and are shown as
			// differences are found.
			difference_left[i].setVisibility(View.INVISIBLE);
			difference_right[i].setOval(x, y, height, width);
			difference_right[i].setVisibility(View.INVISIBLE);

			// add difference
			leftLayout.addView(difference_left[i]);
			rightLayout.addView(difference_right[i]);
		}
	}

	// scale the distances according to resolution
	public int stretch(int asset, int mode) {
		// Integer scaling from the 800 by 480 design, multiplying before dividing so precision is
		// lost only at the end. Example on 1280 by 720: stretch(362, HORIZON) = 463360 / 800 =
		// 579, stretch(342, VERTICAL) = 246240 / 480 = 513.
		return (mode == VERTICAL) ? screenHeight * asset
				/ DEFAULT_SCREEN_HEIGHT
				: screenWidth * asset / DEFAULT_SCREEN_WIDTH;
	}

	// judge difference by comparing X and Y of the click point.
	public int judge_difference(int x, int y) {
		// Returns the first unfound difference whose rectangle strictly contains the point, so an
		// unfound area wins over an overlapping found one. Failing that it returns the last found
		// area containing the point, which the touch handlers ignore, or -1 for a miss, which they
		// punish. Points on an edge count as outside.
		int found = -1;
		for (int i = 0; i < 5; i++) {
			if (x > difference_x[i]
					&& x < difference_x[i] + difference_width[i]
					&& y > difference_y[i]
					&& y < difference_y[i] + difference_height[i]) {
				if (differences_flag[i] == UNFINDED) {
					return i;
				} else {
					found = i; // this difference has already been found
				}
			}
		}
		return found;
	}

	// check if game is win
	public void checkWin() {
		// Runs after every find or hint. At five found, it updates saved progress, locks input and
		// posts MSG_WIN, whose win() rates the bar length left and stops the bar.
		if (count == 5) {
			AudioController.playSound(SoundsConstants.SOUND_WIN, false);
			// unplayed drops by one per cleared picture. When it reaches zero every flag in picRes
			// goes back to '0' and the count to PICNUM, and the picture just played is not marked;
			// otherwise position index becomes '1'.
			unplayed--;

			if (unplayed == 0) { // all pictures have been played
									// once
				picRes = picRes.replace('1', '0');
				unplayed = PICNUM;
			} else {
				buffer_picRes = new StringBuffer(picRes);
				buffer_picRes.setCharAt(index, '1'); // flag this picture has
														// been played
				picRes = buffer_picRes.toString();
			}
			// Progress is committed at once, so a picture cleared before leaving stays marked.
			settings.edit().putString(PIC, picRes).putInt(UNPLAYED, unplayed)
					.commit();
			// Input and the sound switch stay off until setScreenVisible or the next stage intro
			// turns them back on.
			leftview.setEnabled(false);
			rightview.setEnabled(false);
			hints1.setEnabled(false);
			hints2.setEnabled(false);
			hints3.setEnabled(false);
			soundTitle.setEnabled(false);
			handler.sendEmptyMessageDelayed(MSG_WIN, 0);
		}
	}

	/**
	 * Adds a view that draws the stage number from the digit bitmaps, refills the bar and slides
	 * the stage panel in; input comes back when the slide ends.
	 */
	private void initTime() {
		stageView = (RelativeLayout) findViewById(R.id.stage);
		// stage show
		ImageView imageStage = new ImageView(mycontext) {
			protected void onDraw(Canvas canvas) {
				// Splits stage into digits and skips leading zeros: stage 42 draws 4 and then 2
				// one stretched letter width to the right; stage 7 draws only 7.
				int huds = stage / 100;
				int tens = (stage % 100) / 10;
				int ones = stage % 10;

				if (huds > 0) {
					canvas.drawBitmap(numberBitmap[huds], 0, 0, null);
					canvas.drawBitmap(numberBitmap[tens],
							stretch(DEFAULT_LETTER_WIDTH, HORIZON), 0, null);
					canvas.drawBitmap(numberBitmap[ones],
							stretch(DEFAULT_LETTER_WIDTH, HORIZON) * 2, 0, null);
				} else if (tens > 0) {
					canvas.drawBitmap(numberBitmap[tens], 0, 0, null);
					canvas.drawBitmap(numberBitmap[ones],
							stretch(DEFAULT_LETTER_WIDTH, HORIZON), 0, null);
				} else {
					canvas.drawBitmap(numberBitmap[ones], 0, 0, null);
				}
			}
		};

		// The view is sized four digit cells wide and two high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (num_width * 4), (int) (num_height * 2));
		params.setMargins(stretch(DEFAULT_LETTER_DISPLAY_X, HORIZON),
				stretch(DEFAULT_LETTER_DISPLAY_Y, VERTICAL), 0, 0);
		imageStage.setLayoutParams(params);
		stageView.addView(imageStage);

		timeView.fillTimer();

		stageView.setVisibility(View.VISIBLE);

		// Starts screenWidth minus the stretched stage offset below its place and decelerates into
		// it over 1.2 seconds.
		initTimeAnimation = new TranslateAnimation(0, 0, screenWidth
				- stretch(DEFAULT_STAGE_Y, VERTICAL), 0);
		initTimeAnimation.setInterpolator(new DecelerateInterpolator());
		initTimeAnimation.setDuration(1200);
		initTimeAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				AudioController.playSound(SoundsConstants.SOUND_STAGE, false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				leftview.setEnabled(true);
				rightview.setEnabled(true);
				hints1.setEnabled(true);
				hints2.setEnabled(true);
				hints3.setEnabled(true);
				soundTitle.setEnabled(true);
			}
		});
		stageView.setAnimation(initTimeAnimation);
	}

	private void startTimer() {
		// Starts the bar and the 40 ms refresh only when no pause is pending; otherwise
		// timerRestart from the continue button starts them later.
		if (pauses.isEmpty()) {
			timeView.timerStart();
			TimeView.start = true;
			timerHandler.post(task);
		}
	}

	// start new game
	public void startNewGame() {
		// Resets stage, score, count, the pause counter, the flags and the hint buttons, removes
		// the previous rings, then picks and loads a picture.
		gameovered = false;

		gameStatus = STATUS_GAMING;
		count = 0; // reset the count of difference areas
		stage = 1; // set stage to 1
		score = 0; // set score

		// Clearing the list means a pause taken before now no longer blocks startTimer.
		pauses.clear();
		// delete old overlay
		for (int i = 0; i < 5; i++) {
			leftLayout.removeView(difference_left[i]);
			rightLayout.removeView(difference_right[i]);
		}
		for (int i = 0; i < 5; i++) {
			differences_flag[i] = UNFINDED;
		}
		unbindDrawables(mark);
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		hints1.setVisibility(View.VISIBLE);
		hints2.setVisibility(View.VISIBLE);
		hints3.setVisibility(View.VISIBLE);

		scoreValue.setText("" + score);

		// random index
		seed = (int) (ran.nextDouble() * unplayed) + 1;

		// The scan counts '0' positions until it reaches rank seed. Example: unplayed 3 with zeros
		// at 4, 10 and 57 and seed 2 gives index 10. If picRes holds fewer zeros than seed, index
		// keeps its previous value.
		for (int i = 0; i < PICNUM; i++) {
			if (picRes.charAt(i) == '0') {
				seed--;
				if (seed == 0) {
					index = i;
					break;
				}
			}
		}

		// index must also be a valid position in xml_files_name.
		loadGamePic(xml_files_name[index]);
		loadGameDifference(xml_files_name[index]);
		pause.setEnabled(true);

		initTime();
	}

	private void gameOver() {
		// Builds the final score view, waits two seconds on this thread with the last reveal on
		// screen, then freezes a screenshot behind the game-over panel and bounces the panel in;
		// its buttons appear when the bounce ends.
		gameovered = true;

		// show score
		ImageView gameScore = new ImageView(mycontext) {
			protected void onDraw(Canvas canvas) {
				// Counts the digits, then draws each from the most significant down. Example: 1250
				// has 4 digits; for j = 1 it divides by 10 twice to get 12 and draws 2 one letter
				// width in.
				long i = score;
				int bn = 0;
				if (i != 0) {
					while (i != 0) {
						i /= 10;
						bn++;
					}
					for (int j = 0; j < bn; j++) {
						long temp = score;
						for (int k = 0; k < bn - 1 - j; k++)
							temp /= 10;
						int num = (int) (temp % 10);
						canvas.drawBitmap(numberBitmap[num],
								stretch(DEFAULT_LETTER_WIDTH, HORIZON) * j, 0,
								null);
					}
				} else
					canvas.drawBitmap(numberBitmap[0], 0, 0, null);
			}
		};
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				stretch(DEFAULT_GAMEOVER_SCORE_WIDTH, HORIZON),
				stretch(DEFAULT_GAMEOVER_SCORE_HEIGHT, VERTICAL));
		params.setMargins(stretch(DEFAULT_GAMEOVER_SCORE_X, HORIZON),
				stretch(DEFAULT_GAMEOVER_SCORE_Y, VERTICAL), 0, 0);
		gameScore.setLayoutParams(params);

		// The score of an earlier game over is removed, so only this one shows.
		gameOverImageLayout.removeAllViews();
		gameOverImageLayout.addView(gameScore);

		gameover = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT,
				VERTICAL), 0);
		gameover.setInterpolator(new BounceInterpolator());
		gameover.setDuration(1000);
		gameover.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				AudioController.playSound(SoundsConstants.SOUND_GAMEOVER, false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				gameOverPlayagain.setVisibility(View.VISIBLE);
				gameOverMenu.setVisibility(View.VISIBLE);
				gameOverHighscore.setVisibility(View.VISIBLE);

			}
		});

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);
		takeScreenShot(mainLayout);
		setScreenGone();

		// Pause stays disabled until startNewGame enables it again.
		pause.setEnabled(false);

		gameOverLayout.setVisibility(View.VISIBLE);
		gameOverImageLayout.setAnimation(gameover);
	}

	// after a picture win
	private void win() {
		// Marks the picture won and chooses the praise image by the bar left: above two thirds is
		// best, above one third wonderful, otherwise comeon. Example with a 409-pixel bar: 300
		// left is best, 150 wonderful, 100 comeon.
		gameStatus = STATUS_WIN;
		currenttimelength = timeView.getCurrentLength();
		if (currenttimelength > totaltimelength * 2 / 3)
			mark.setBackgroundResource(R.drawable.best);
		else if (currenttimelength > totaltimelength / 3)
			mark.setBackgroundResource(R.drawable.wonderful);
		else
			mark.setBackgroundResource(R.drawable.comeon);

		timeView.winTimer();
	}

	/**
	 * Half a second after it is called, freezes the screen as a screenshot, hides the game and
	 * drops the praise image in; when the drop ends the game is shown again, the screenshot
	 * released and MSG_COUNT_SCORE posted, which leads to the next picture.
	 */
	private void showmark() {
		praisement = new TranslateAnimation(0, 0, -stretch(DEFAULT_SCREEN_HEIGHT,
				VERTICAL), 0);
		praisement.setInterpolator(new BounceInterpolator());
		praisement.setDuration(1000);
		praisement.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				AudioController.playSound(SoundsConstants.SOUND_PRAISEMENT, false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				setScreenVisible();
				setScreenShotGone();
				handler.sendEmptyMessageDelayed(MSG_COUNT_SCORE, 0);

			}
		});

		// Blocks this thread briefly before the screen is captured.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		takeScreenShot(mainLayout);
		setScreenGone();
		mark.setVisibility(View.VISIBLE);
		featureview.setVisibility(View.VISIBLE);
		mark.setAnimation(praisement);
	}

	// start game with the next picture
	public void startNextPicture() {
		// Like startNewGame but keeps score and raises stage by one; the hint buttons and the
		// pause button stay as they are.
		gameovered = false;

		pauses.clear();
		gameStatus = STATUS_GAMING;
		stage++; // move to the next stage
		count = 0; // reset the count of difference areas
		// delete old overlay
		for (int i = 0; i < 5; i++) {
			leftLayout.removeView(difference_left[i]);
			rightLayout.removeView(difference_right[i]);
		}

		for (int i = 0; i < 5; i++) {
			differences_flag[i] = UNFINDED;
		}

		unbindDrawables(mark);
		mark.setVisibility(View.INVISIBLE);
		featureview.setVisibility(View.INVISIBLE);

		// random index
		seed = (int) (ran.nextDouble() * unplayed) + 1;
		for (int i = 0; i < PICNUM; i++) {
			if (picRes.charAt(i) == '0') {
				seed--;
				if (seed == 0) {
					index = i;
					break;
				}
			}
		}

		loadGamePic(xml_files_name[index]);
		loadGameDifference(xml_files_name[index]);

		initTime();
	}

	/**
	 * Shows the root view's drawing cache in screenShot so the screen looks unchanged while the
	 * real layouts are hidden; the cache stays enabled until setScreenShotGone.
	 */
	public void takeScreenShot(View v) {
		drawingView = mainLayout.getRootView();
		drawingView.setDrawingCacheEnabled(true);
		screenBitmap = drawingView.getDrawingCache();
		screenShot.setImageBitmap(screenBitmap);
		screenShot.setVisibility(View.VISIBLE);
	}

	public void setScreenShotGone() {
		// Must follow takeScreenShot, since it turns off the cache on drawingView and then clears
		// that field.
		if (screenBitmap != null && !screenBitmap.isRecycled()) {
			screenBitmap.recycle();
			screenBitmap = null;
		}
		unbindDrawables(screenShot);
		screenShot.setVisibility(View.INVISIBLE);
		drawingView.setDrawingCacheEnabled(false);
		drawingView = null;
	}

	public void setScreenGone() {
		// Hides both pictures and disables every input except pause; setScreenVisible reverses
		// exactly these.
		leftLayout.setVisibility(View.INVISIBLE);
		rightLayout.setVisibility(View.INVISIBLE);
		leftview.setEnabled(false);
		rightview.setEnabled(false);
		hints1.setEnabled(false);
		hints2.setEnabled(false);
		hints3.setEnabled(false);
		soundTitle.setEnabled(false);
	}

	public void setScreenVisible() {
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		leftview.setEnabled(true);
		rightview.setEnabled(true);
		hints1.setEnabled(true);
		hints2.setEnabled(true);
		hints3.setEnabled(true);
		soundTitle.setEnabled(true);
	}

	protected void onStart() {
		super.onStart();
		// statistics for DoodleMobile
		DoodleMobile.onStartSession(this, "YOUR_APP_ID");
	}

	protected void onPause() {
		// The wake lock is released whenever the activity leaves the foreground and set to null so
		// onResume takes a new one.
		super.onPause();
		// disable WakeLock every time application pause
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		System.gc();
	}

	protected void onResume() {
		super.onResume();
		// WakeLock on when onResume
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mycontext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"FindDifferences Mode1");
			mWakeLock.acquire();
		}
	}

	/**
	 * Releases the screenshot, the wake lock and the refresh task, clears pending messages, then
	 * drops view and bitmap references and recycles the digit bitmaps.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (screenBitmap != null && !screenBitmap.isRecycled()) {
			screenBitmap.recycle();
			screenBitmap = null;
		}
		unbindDrawables(screenShot);
		if (drawingView != null) {
			drawingView.setDrawingCacheEnabled(false);
		}

		// disable WakeLock
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

		timeView.clear();
		timeView = null;
		// Removing task stops the refresh chain, so no later run touches the nulled timeView.
		timerHandler.removeCallbacks(task);
		// removeWhat must run while handler is still set; it is nulled on the next line.
		removeWhat();
		handler = null;
		task = null;
		ran = null;
		leftview = null;
		rightview = null;
		windowManager = null;
		dialogView = null;
		pop = null;
		mWakeLock = null;
		for (int i = 0; i < 5; i++) {
			difference_left[i] = null;
			difference_right[i] = null;
		}
		resources = null;
		assetManager = null;
		gameItems = null;
		mainLayout = null;
		screenShot = null;
		textclock = null;

		soundTitle = null;
		hintsTitle = null;
		hints1 = null;
		hints2 = null;
		hints3 = null;
		pause = null;
		mark = null;
		featureview = null;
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
		screenShot = null;
		gameOverImage = null;
		clock = null;
		scoreTitle = null;
		scoreValue = null;
		praisement = null;
		timerHandler = null;
		gameOverImageLayout = null;
		for (int i = 0; i < 10; i++) {
			if (numberBitmap[i] != null && !numberBitmap[i].isRecycled()) {
				numberBitmap[i].recycle();
				numberBitmap[i] = null;
			}
		}
		unbindDrawables(rootView);
		rootView = null;
		System.gc();
	}

	/**
	 * The first focus gain while still STATUS_INIT starts the game. Any other focus change, gained
	 * or lost, pauses as the pause button does unless the menu is already up or the game is over.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && gameStatus == STATUS_INIT) {
			startNewGame();
		} else if (!lockpause && !gameovered) {
			lockpause = true;
			leftLayout.setVisibility(View.INVISIBLE);
			rightLayout.setVisibility(View.INVISIBLE);
			timerPause();
			handler.sendEmptyMessageDelayed(MSG_PAUSE, 0);
		}
	}

	// show those differences which are not found
	public void showLeftDifferences() {
		// Reveals one unfound difference in red per call and counts it as found. It reposts itself
		// every second until all five are marked, then asks for game over two seconds later; these
		// reveals skip checkWin, so the picture is not won.
		for (int i = 0; i < 5; i++) {
			if (differences_flag[i] == UNFINDED) {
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

		if (count == 5) {
			handler.sendEmptyMessageDelayed(MSG_GAMEOVERDIALOG, 2000);
		} else {
			handler.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF, 1000);
		}
	}

	private ImageView pause;

	/**
	 * Removes the game-over panel and screenshot and restores input before starting again from
	 * stage 1.
	 */
	public void playAgain() {
		gameOverLayout.setVisibility(View.INVISIBLE);
		screenShot.setVisibility(View.INVISIBLE);
		setScreenVisible();
		startNewGame();
	}

	private final static String MODE1HIGHSCORE1 = "M1HS1";
	private final static String MODE1HIGHSCORE2 = "M1HS2";
	private final static String MODE1HIGHSCORE3 = "M1HS3";

	/**
	 * Keeps a descending top three under M1HS1 to M1HS3, shifting the lower ones down: with 500,
	 * 300 and 200 saved, 400 gives 500, 400, 300. A score equal to an entry does not place above
	 * it.
	 */
	public void recordHighScore() {
		highscore1 = settings.getLong(MODE1HIGHSCORE1, 0);
		highscore2 = settings.getLong(MODE1HIGHSCORE2, 0);
		highscore3 = settings.getLong(MODE1HIGHSCORE3, 0);
		if (score > highscore1) {
			settings.edit().putLong(MODE1HIGHSCORE1, score)
					.putLong(MODE1HIGHSCORE2, highscore1)
					.putLong(MODE1HIGHSCORE3, highscore2).commit();
		} else if (score > highscore2) {
			settings.edit().putLong(MODE1HIGHSCORE2, score)
					.putLong(MODE1HIGHSCORE3, highscore2).commit();
		} else if (score > highscore3) {
			settings.edit().putLong(MODE1HIGHSCORE3, score).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit dialog instead of leaving and is reported as handled; other keys get
		// the default handling.
		boolean r = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDialog(MSG_QUIT_GAME);
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}

	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
		}
	};

	/**
	 * Confirming the quit dialog follows the same exit path as the quit and menu buttons.
	 */
	DialogInterface.OnClickListener positiveOnClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
			removeWhat();
			recordHighScore();
			finish();
		}
	};

	/**
	 * MSG_QUIT_GAME doubles as the dialog id; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case MSG_QUIT_GAME:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.exit_the_game_title)
					.setMessage(R.string.exit_the_game_message)
					.setPositiveButton(R.string.exit_the_game_yes,
							positiveOnClick)
					.setNegativeButton(R.string.exit_the_game_no, cancelOnClick)
					.create();
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case MSG_QUIT_GAME:
			removeDialog(id);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.exit_the_game_title)
					.setMessage(R.string.exit_the_game_message)
					.setPositiveButton(R.string.exit_the_game_yes,
							positiveOnClick)
					.setNegativeButton(R.string.exit_the_game_no,
							cancelOnClick).create();
			break;
		}
	}

	/**
	 * Walks the view tree, detaching each background drawable's callback so it no longer refers to
	 * its view, and empties every ViewGroup after its children are visited. Plain views keep their
	 * place; only groups lose their children.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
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

	/**
	 * Clears every pending handler message by looping over codes 100 to 111, so delayed steps such
	 * as the reveal chain or the next picture do not fire after leaving.
	 */
	private void removeWhat() {
		for (int i = MSG_START_NEW_GAME; i <= MSG_SHOW_LEFT_DIFF_BEFORE; i++) {
			handler.removeMessages(i);
		}
	}
}
