/*
 * Drives time mode of the game under Robolectric, reaching it through the menu and the select
 * screen as a player would, and moves time forward with TestApp.play. Each test reads the game
 * through its views, the preferences file and reflected fields such as stage and pic_played. The
 * clock text is parsed back into milliseconds, so times can be compared as numbers. Tests that end
 * a run check the finish panel, and where the run is finished they also check the three best times
 * the game keeps under M2HS1 to M2HS3.
 */
package com.velriren.finddifferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Mode2ActivityTest {

	private SharedPreferences prefs;
	/**
	 * Kept alongside the activity itself so a test can pause, stop and destroy it.
	 */
	private ActivityController<Activity> controller;
	private Mode2Activity game;

	/** Time mode as the select screen starts it. */
	@Before
	public void startFromTheSelectScreen() throws Exception {
		// This is the same file, in private mode, that the game writes its best times to, so
		// values seeded here are the ones it merges with.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
		Activity select = TestApp.open(TestApp.menu(), R.id.play_button);
		select.findViewById(R.id.time_select).performClick();
		controller = TestApp.next(select);
		game = (Mode2Activity) controller.get();
		// Runs the queued start-up work so the clock is drawn before it is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("00:00.0", clock());
	}

	@Test
	public void fivePicturesSolvedShowTheFinishAndEnterTheTopThree() throws Exception {
		// Seeds one 30 s best time. A run of just over 2 s then takes slot one, 30000 moves to
		// slot two, and M2HS3 keeps 1200000, the twenty-minute value of an unused slot.
		prefs.edit().putLong("M2HS1", 30000).commit();
		TestApp.play(game, 2000);
		assertClock(2000);
		solvePictures(5);
		ViewGroup panel = game.findViewById(R.id.gameoverlayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.gamefinish, shadowOf(
				game.findViewById(R.id.gameoverimagelayout).getBackground())
				.getCreatedFromResId());
		// Min and max keep the checks right whatever exact run time the frames give.
		long millis = clockMillis();
		assertEquals(Math.min(millis, 30000), prefs.getLong("M2HS1", 0));
		assertEquals(Math.max(millis, 30000), prefs.getLong("M2HS2", 0));
		assertEquals(1200000, prefs.getLong("M2HS3", 0));
		// The finish panel's buttons, children 1 to 3, are only checked after a further 1.5 s.
		TestApp.play(game, 1500);
		for (int i = 1; i < 4; i++) {
			assertEquals(View.VISIBLE, panel.getChildAt(i).getVisibility());
		}

		// a second finish after Play again shows its own score alone
		ViewGroup image = game.findViewById(R.id.gameoverimagelayout);
		// If the second finish added its score beside the first one's, this count would grow.
		int views = image.getChildCount();
		panel.getChildAt(1).performClick();
		solvePictures(5);
		assertEquals(views, image.getChildCount());
	}

	@Test
	public void continueDuringTheRatingStartsTheNextPictureOnce() {
		continueDuringTheRating();
		TestApp.play(game, 3000);
		// Stage 2 with pic_played 1 means the continue started exactly one next picture.
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(game, "stage"));
		assertEquals(1, (int) (Integer) ReflectionHelpers.getField(game, "pic_played"));
	}

	@Test
	public void continueDuringTheLastRatingLeadsToTheFinish() {
		// Four solved pictures leave the fifth, so the rating interrupted is the last one.
		solvePictures(4);
		continueDuringTheRating();
		TestApp.play(game, 3000);
		assertEquals(5, (int) (Integer) ReflectionHelpers.getField(game, "stage"));
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameoverlayout).getVisibility());
		// The clock must hold at the finish time while play goes on.
		String finish = clock();
		TestApp.play(game, 1000);
		assertEquals(finish, clock());
	}

	@Test
	public void destroyedRightAfterAMissRunsNoQueuedStep() {
		TestApp.tapMiss(game);
		// The miss queues delayed steps; the activity is destroyed before they run, and two
		// seconds of looper time must then pass without error.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void aMissAddsTwentySecondsAndShowsTheBadgeForASecond() {
		View badge = ReflectionHelpers.getField(game, "punishImage");
		TestApp.tapMiss(game);
		assertEquals(View.VISIBLE, badge.getVisibility());
		TestApp.play(game, 500);
		// A miss adds 20000 ms, so 500 ms of play reads 20500.
		assertClock(20500);
		TestApp.tapMiss(game);
		// The second miss comes at 20.5 s. The badge is still shown after 800 ms and hidden after
		// 1100 ms, and 20500 + 20000 + 1100 gives 41600.
		TestApp.play(game, 800);
		assertEquals(View.VISIBLE, badge.getVisibility());
		TestApp.play(game, 300);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertClock(41600);
	}

	@Test
	public void eachPictureIsRatedByItsOwnTime() throws Exception {
		// With no misses, the first picture takes only its frames and rates best.
		assertEquals(R.drawable.best, solve(0));
		// each picture counts from where the last ended: 40 s, then 80 s
		assertEquals(R.drawable.wonderful, solve(2));
		assertEquals(R.drawable.comeon, solve(4));
	}

	@Test
	public void recordHighScoreKeepsTheLowestThreeTimesInOrder() {
		// All three slots start at 1200000, so 83400 takes the first and the other two keep
		// 1200000.
		game.recordHighScore("01:23.4");
		assertTimes(83400, 1200000, 1200000);
		game.recordHighScore("02:00.0");
		assertTimes(83400, 120000, 1200000);
		// 59900 beats all three, shifting the others down and dropping the last 1200000.
		game.recordHighScore("00:59.9");
		assertTimes(59900, 83400, 120000);
		game.recordHighScore("01:30.0");
		assertTimes(59900, 83400, 90000);
		// a time equal to the third changes nothing, nor does a slower one
		game.recordHighScore("01:30.0");
		game.recordHighScore("19:59.9");
		assertTimes(59900, 83400, 90000);
	}

	@Test
	public void atTwentyMinutesTheRestRingRedAndTimeIsUp() throws Exception {
		TestApp.tapDifference(game, 2);
		// Sixty misses at 20 s each make 1200 s, exactly twenty minutes.
		for (int i = 0; i < 60; i++) {
			TestApp.tapMiss(game);
		}
		TestApp.play(game, 100);
		String timeUp = clock();
		assertTrue(timeUp.startsWith("20:00."));
		TestApp.play(game, 1000);
		ViewGroup left = game.findViewById(R.id.leftlayout);
		assertEquals(View.VISIBLE, left.getChildAt(1).getVisibility());
		// 0xffff0000 is opaque red in ARGB, the colour of the ring around a difference not yet
		// found.
		assertEquals(0xffff0000, (int) (Integer) ReflectionHelpers.getField(left.getChildAt(1),
				"color"));
		assertEquals(View.INVISIBLE, left.getChildAt(2).getVisibility());
		// Six more seconds bring the time-up panel, and the clock must stay where time ran out.
		TestApp.play(game, 6000);
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameoverlayout).getVisibility());
		assertEquals(R.drawable.gameover_timesup, shadowOf(
				game.findViewById(R.id.gameoverimagelayout).getBackground())
				.getCreatedFromResId());
		assertEquals(timeUp, clock());
	}

	@Test
	public void pauseStopsTheClockAndContinueResumesWithoutThePause() {
		TestApp.play(game, 1000);
		game.findViewById(R.id.pause).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, game.findViewById(R.id.pauselayout).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.leftlayout).getVisibility());
		String paused = clock();
		// Five seconds while paused must not reach the clock.
		TestApp.play(game, 5000);
		assertEquals(paused, clock());

		game.findViewById(R.id.pausecontinue).performClick();
		TestApp.play(game, 1000);
		assertEquals(View.VISIBLE, game.findViewById(R.id.leftlayout).getVisibility());
		// One second before the pause plus one after makes 2000; the paused five are not counted.
		assertClock(2000);
	}

	@Test
	public void backAsksAndYesFinishes() {
		// Answering No leaves the game running; only Yes finishes it.
		TestApp.answerBack(game, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		TestApp.answerBack(game, AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	private void solvePictures(int pictures) {
		for (int picture = 1; picture <= pictures; picture++) {
			for (int i = 0; i < 5; i++) {
				TestApp.tapDifference(game, i);
			}
			// A short play after the five taps lets the game move on before the next picture's
			// taps.
			TestApp.play(game, 200);
		}
	}

	/** Solves the current picture, then pauses and continues while its rating still falls. */
	private void continueDuringTheRating() {
		// frames wait for the clock, so the rating is still falling when the game is paused
		ShadowChoreographer.setPaused(true);
		for (int i = 0; i < 5; i++) {
			TestApp.tapDifference(game, i);
		}
		TestApp.continueDuringTheRating(game);
	}

	/** Solves the current picture after the given misses; returns its rating. */
	private int solve(int misses) {
		for (int i = 0; i < misses; i++) {
			TestApp.tapMiss(game);
		}
		for (int i = 0; i < 5; i++) {
			TestApp.tapDifference(game, i);
		}
		// Runs pending work so the rating image is set before it is read.
		ShadowLooper.idleMainLooper();
		int rating = shadowOf(game.findViewById(R.id.mark).getBackground()).getCreatedFromResId();
		int played = ReflectionHelpers.getField(game, "pic_played");
		// Plays until stage passes the pic_played read before, with 5000 passed as the limit, so
		// the next call starts on a fresh picture.
		TestApp.playUntil(game, () -> (int) ReflectionHelpers.getField(game, "stage") > played,
				5000);
		return rating;
	}

	/** The clock shows the time played, to within the frames it takes to show it. */
	private void assertClock(long millis) {
		// Allows up to 300 ms over the expected time; the clock text is the failure message.
		assertTrue(clock(), clockMillis() >= millis && clockMillis() <= millis + 300);
	}

	private long clockMillis() {
		// Splits "mm:ss.t" on ':' and '.', so "01:23.4" gives 1×60000 + 23×1000 + 4×100 = 83400.
		String[] time = clock().split("[:.]");
		return Long.parseLong(time[0]) * 60000 + Long.parseLong(time[1]) * 1000
				+ Long.parseLong(time[2]) * 100;
	}

	private String clock() {
		return ((TextView) game.findViewById(R.id.textclock)).getText().toString();
	}

	private void assertTimes(long first, long second, long third) {
		assertEquals(first, prefs.getLong("M2HS1", 0));
		assertEquals(second, prefs.getLong("M2HS2", 0));
		assertEquals(third, prefs.getLong("M2HS3", 0));
	}
}
