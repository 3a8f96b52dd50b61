/*
 * Runs the game's start screen. A loading layout shows first, and timed handler messages then
 * switch on a feature screen, hide the loading layout, build the main menu and switch the feature
 * screen off. The play, help and high score buttons each play the click sound and open another
 * activity. The leaderboard button reads the stored best score and submits it on an AsyncTask
 * behind a progress dialog, and on success opens a game center screen. The status field and
 * loadingShowing flag keep the menu from being rebuilt, and onDestroy drops pending messages and
 * detaches the view tree.
 */
package com.velriren.finddifferences.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ConnectAPI;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.featurescreen.FeatureScreen;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.velriren.finddifferences.R;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MainActivity extends Activity{

	/**
	 * Only STATUS_LOADING and STATUS_MAIN are assigned here. onShowMainUi compares against
	 * STATUS_MAIN, so initUI runs only when leaving another state.
	 */
	private final static int STATUS_MAIN = 0;
	private final static int STATUS_GAME = 1;
	private final static int STATUS_DIALOG = 2;
	private final static int STATUS_HIGH_SCORE = 3;
	private final static int STATUS_LOADING = 4;

	private Context context;
	private View rootView;

	private RelativeLayout main;
	private ImageView play_button;
	private ImageView highscore_button;
	private ImageView leaderboard_button;
	private ImageView help_button;
	private Bitmap playbutton;
	private Bitmap highscorebutton;
	private Bitmap helpbutton;

	private LayoutInflater inflater;
	private WindowManager windowmanager;

	private int status;
	/**
	 * This is the design width of each menu button before stretchx scales it. BUTTON_RATE divides
	 * the scaled width to get the height, so each button stays three times as wide as it is tall.
	 */
	private static final int BUTTON_WIDTH = 150;
	private static final int BUTTON_RATE = 3;

	private int screenWidth;
	private int screenHeight;

	private boolean loadingShowing = false;
	private SharedPreferences settings;
	/**
	 * The best score is read from preferences just before a submit and is passed to the request as
	 * an int.
	 */
	private long mode1highscore1_value;
	private static final String PREFS_NAME = "MyPrefsFile";

	private static final String MODE1HIGHSCORE1 = "M1HS1";

	public static final int HANDLER_SUBMIT_SCORE = 100000;
	public static final int WHAT_SHOW_MAIN_UI = 1;
	public static final int WHAT_GAME_OVER = 2;
	public static final int WHAT_FEATURE_SCREEN_ON = 3;
	public static final int WHAT_FEATURE_SCREEN_OFF = 4;
	public static final int WHAT_DISMISS_LOADING = 5;
	/**
	 * The handler is created on the UI thread, so every message, including the delayed ones posted
	 * by activeLoading, runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SHOW_MAIN_UI:
				onShowMainUi();
				break;
			case WHAT_FEATURE_SCREEN_ON:
				FeatureScreen.SetOnFeatureScreen(MainActivity.this, 10.0F);
				break;
			case WHAT_FEATURE_SCREEN_OFF:
				FeatureScreen.setInactiveThisTime();
				break;
			case WHAT_DISMISS_LOADING:
				deactiveLoading();
				break;
			}
		}
	};

	GoogleAnalyticsTracker tracker;
	static private AudioController mAudioController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Make Load sound
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The controller is static, so sounds load once per process and a recreated activity
		// reuses them. The ids pair in order with the file names, and SOUND_BUTTON is the
		// click that every button plays.
		if (mAudioController == null) {
			mAudioController = new AudioController(this);
			AudioController.setSoundVolume(1.0f);
			mAudioController.loadSounds(new int[] {
					SoundsConstants.SOUND_BUTTON, SoundsConstants.SOUND_RIGHT,
					SoundsConstants.SOUND_WRONG, SoundsConstants.SOUND_STAGE,
					SoundsConstants.SOUND_TIMESUP, SoundsConstants.SOUND_WIN,
					SoundsConstants.SOUND_PRAISEMENT, SoundsConstants.SOUND_GAMEFINISH,
					SoundsConstants.SOUND_GAMEOVER }, new String[] {
					"snd_btn.ogg", "snd_right.ogg", "snd_wrong.ogg",
					"snd_stage.ogg", "snd_timesup.ogg", "snd_win.ogg",
					"snd_praisement.ogg", "snd_gamefinish.ogg",
					"snd_gameover.ogg", });
		}

		inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		windowmanager = this.getWindowManager();

		// These are the raw display sizes in pixels, which stretchx uses to scale the buttons.
		screenWidth = windowmanager.getDefaultDisplay().getWidth();
		screenHeight = windowmanager.getDefaultDisplay().getHeight();

		// Make context
		context = this.getApplicationContext();

		// rootView holds the menu and stays hidden while the loading layout is up. onDestroy
		// detaches its tree.
		rootView = findViewById(R.id.mainlayout);

		main = (RelativeLayout) findViewById(R.id.main);

		play_button = (ImageView) findViewById(R.id.play_button);
		help_button = (ImageView) findViewById(R.id.help_button);
		highscore_button = (ImageView) findViewById(R.id.highscore_button);
		leaderboard_button = (ImageView) findViewById(R.id.leaderboard_button);

		// Each menu button plays the shared click sound before acting. The three navigation
		// buttons start their activity by explicit class name.
		play_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences",
						"com.velriren.finddifferences.activity.SelectActivity");
				startActivity(intent);
			}
		});

		help_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences",
						"com.velriren.finddifferences.activity.HelpActivity");
				startActivity(intent);
			}
		});

		highscore_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.velriren.finddifferences",
						"com.velriren.finddifferences.activity.HighScoreActivity");
				startActivity(intent);
			}
		});

		leaderboard_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// Without an active network the submit is not attempted, so no dialog or task
				// starts.
				if (!checkNetwork()) {
					Toast.makeText(getBaseContext(), "提交积分失败...请检查网络连接",
							Toast.LENGTH_LONG).show();
				} else {
					// A missing key yields 0, so a player with no saved score submits 0.
					mode1highscore1_value = settings.getLong(MODE1HIGHSCORE1, 0);
					submitScore();
				}
			}
		});

		// This starts the timed loading sequence. The main menu appears only when
		// WHAT_DISMISS_LOADING arrives five seconds later.
		activeLoading();

		tracker = GoogleAnalyticsTracker.getInstance();
		// The tracker is stopped in onDestroy.
		tracker.start("YOUR_GA_TRACKING_ID", 30, this);
		tracker.trackPageView("/FindDifferences");

		ConnectAPI.setOldGame(true);
		DoodleMobileSettings.getInstance(this);
	}

	/**
	 * Shows the loading layout and schedules three messages relative to now: the feature screen
	 * comes on at 1.5 s, the loading layout is dismissed and the menu built at 5 s, and the
	 * feature screen goes off at 7 s.
	 */
	private void activeLoading() {
		findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
		rootView.setVisibility(View.GONE);

		status = STATUS_LOADING;
		loadingShowing = true;

		handler.sendEmptyMessageDelayed(WHAT_FEATURE_SCREEN_ON, 1500);
		handler.sendEmptyMessageDelayed(WHAT_DISMISS_LOADING, 5000);
		handler.sendEmptyMessageDelayed(WHAT_FEATURE_SCREEN_OFF, 7000);
	}

	/**
	 * Hides the loading layout only while it is still marked as shown, then builds the menu. A
	 * later call with status already STATUS_MAIN and the flag cleared changes nothing, because
	 * onShowMainUi skips initUI.
	 */
	private void deactiveLoading() {
		if (status == STATUS_LOADING || loadingShowing) {
			findViewById(R.id.layout_loading).setVisibility(View.GONE);
		}
		onShowMainUi();
		loadingShowing = false;
	}

	private void onShowMainUi() {
		if (status != STATUS_MAIN) {
			initUI();
			status = STATUS_MAIN;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing pending messages first keeps a delayed WHAT_DISMISS_LOADING or feature screen
		// message from running on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		tracker.stop();
		unbindDrawables(rootView);
		rootView = null;
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both sessions open in onStart, and the Flurry session is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		DoodleMobile.onStartSession(this, "YOUR_DOODLEMOBILE_GAME_ID");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Walks the tree depth first and clears each background drawable's callback, so drawables stop
	 * referencing their views. Children are removed only after they are visited, because calling
	 * removeAllViews first would leave nothing to recurse into.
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

	/**
	 * Makes the menu visible and resizes all four buttons to the same scaled size. The existing
	 * LayoutParams are edited and set back, so each button keeps its other layout rules.
	 */
	public void initUI() {

		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}

		int button_width = this.stretchx(BUTTON_WIDTH);

		RelativeLayout.LayoutParams playpara = (RelativeLayout.LayoutParams) play_button
				.getLayoutParams();
		playpara.width = button_width;
		playpara.height = button_width / BUTTON_RATE;
		play_button.setLayoutParams(playpara);

		RelativeLayout.LayoutParams helppara = (RelativeLayout.LayoutParams) help_button
				.getLayoutParams();
		helppara.width = button_width;
		helppara.height = button_width / BUTTON_RATE;
		help_button.setLayoutParams(helppara);

		RelativeLayout.LayoutParams highscorepara = (RelativeLayout.LayoutParams) highscore_button
				.getLayoutParams();
		highscorepara.width = button_width;
		highscorepara.height = button_width / BUTTON_RATE;
		highscore_button.setLayoutParams(highscorepara);

		RelativeLayout.LayoutParams leaderboardpara = (RelativeLayout.LayoutParams) leaderboard_button
				.getLayoutParams();
		leaderboardpara.width = button_width;
		leaderboardpara.height = button_width / BUTTON_RATE;
		leaderboard_button.setLayoutParams(leaderboardpara);
	}

	/**
	 * Scales a design length by the longer screen side over 800, then by 1.3. The multiply and
	 * divide are integer math, done before the double multiply. For example, 150 on a 1280x720
	 * screen gives 150*1280/800 = 240, and 240*1.3 = 312, so initUI makes the buttons 312 by 104.
	 */
	public int stretchx(int x) {
		int max = screenWidth > screenHeight ? screenWidth : screenHeight;
		return (int) (x * max / 800 * 1.3);
	}

	/**
	 * isSubmitScore marks a submit in progress. beforeSubmitFirst is read from the game center
	 * prefs at submit time and picks the screen opened after a successful submit.
	 */
	boolean isSubmitScore = false;
	ProgressDialog mInitDialog = null;
	SubmitScoreTask mSubmitScoreTask = null;
	boolean beforeSubmitFirst = true;

	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			return submitScoreInternal();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			/*
			 * 刪除 dialog
			 */
			if (mInitDialog != null && mInitDialog.isShowing()) {
				mInitDialog.dismiss();
			}
			if (result == APICode.SUCCESS) {
				Toast.makeText(getBaseContext(), "提交积分成功", Toast.LENGTH_SHORT)
						.show();
				isSubmitScore = false;
				if (beforeSubmitFirst) {
					Intent intent = new Intent(MainActivity.this,
							GameCenterActivity.class);
					intent.putExtra("classname", "com.doodlemobile.gamecenter.ProfileActivity");
					startActivityForResult(intent, 100001);
				} else {
					Intent i = new Intent(MainActivity.this, GameCenterActivity.class);
					i.putExtra("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");
					startActivityForResult(i, 100002);
				}

			} else if (result == APICode.NETWORK_UNREACHABLE) {
				Toast.makeText(getBaseContext(), "提交积分失败(无网络连接)",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "提交积分失败", Toast.LENGTH_SHORT)
						.show();
			}

			isSubmitScore = false;
		}
	}

	/**
	 * Reports no network when there is no active connection. Otherwise the result is the system
	 * background-data setting, so a connected device with background data turned off counts as
	 * offline.
	 */
	public boolean checkNetwork() {
		boolean netWorkOk = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null) {
			netWorkOk = false;
		} else {
			netWorkOk = mConnectivity.getBackgroundDataSetting();
		}
		return netWorkOk;
	}

	/**
	 * Must run on the UI thread, because it shows the dialog and starts the task. The dialog stays
	 * up until onPostExecute dismisses it.
	 */
	public void submitScore() {
		beforeSubmitFirst = GameCenterPrefences.getIsFirstOpen();
		isSubmitScore = true;
		mInitDialog = ProgressDialog.show(
				MainActivity.this,
				getResources().getString(R.string.dm_submit_score_title),
				getResources().getString(R.string.dm_submit_score_text));
		/*
		 * 提交排名
		 */
		mSubmitScoreTask = new SubmitScoreTask();
		mSubmitScoreTask.execute();
	}

	/**
	 * Narrows every outcome to one of three codes: SUCCESS, NETWORK_UNREACHABLE, or ERROR for any
	 * other failure.
	 */
	public int submitScoreInternal() {
		int res;
		SubmitScore reqSubmit = new SubmitScore(getBaseContext(),
				(int) mode1highscore1_value);
		res = Client.connect(getBaseContext(), reqSubmit);
		if (res != APICode.SUCCESS) {
			if (APICode.NETWORK_UNREACHABLE == res) {
				return APICode.NETWORK_UNREACHABLE;
			}
			return APICode.ERROR;
		}
		return APICode.SUCCESS;
	}

}
