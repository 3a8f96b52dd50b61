/*
 * Plays count mode through Mode1Activity's own UI. Before each test, a game is started from the
 * select screen, and 1.5 s of drawn frames hide the stage intro and start the time bar. Taps land
 * inside or outside the difference areas read from the activity. The rings over both pictures are
 * read by child position, and each ring's color is read from its field. The tests cover scoring,
 * the bar cut per miss, hints, the rating, the stage change, time-out and game over, pause, quit,
 * the sound toggle and the best three scores kept as M1HS1 to M1HS3.
 */
package com.velriren.finddifferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import com.velriren.finddifferences.audio.RokonAudio;
import com.velriren.finddifferences.util.TimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Mode1ActivityTest {

	/**
	 * Ring colors: green for a found difference, orange for a hinted one, red for one still open
	 * when time runs out.
	 */
	private static final int GREEN = 0xff00ff00;
	private static final int ORANGE = 0xffffc125;
	private static final int RED = 0xffff0000;

	private SharedPreferences prefs;
	private Mode1Activity game;

	/** Count mode as the select screen starts it, with the stage intro and bar fill passed. */
	@Before
	public void startFromTheSelectScreen() throws Exception {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
		Activity select = TestApp.open(TestApp.menu(), R.id.play_button);
		game = (Mode1Activity) TestApp.open(select, R.id.count_select);
		// stage and score are static fields of Mode1Activity, so they are read without the
		// instance.
		assertEquals(1, Mode1Activity.stage);
		assertEquals(View.VISIBLE, game.findViewById(R.id.stage).getVisibility());
		// The intro and the bar advance only on drawn frames, so the time passes through
		// TestApp.play, which draws every 40 ms.
		TestApp.play(game, 1500);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.stage).getVisibility());
		assertTrue(TimeView.start);
	}

	@Test
	public void findingFiveDifferencesScoresAndMovesToTheNextStage() throws Exception {
		// The picture index is kept to check that PIC marks it solved and that stage 2 loads a
		// different picture.
		int picture = ReflectionHelpers.getField(game, "index");
		tapDifference(0);
		assertTrue(ring(R.id.leftlayout, 0).getVisibility() == View.VISIBLE
				&& ring(R.id.rightlayout, 0).getVisibility() == View.VISIBLE);
		assertEquals(GREEN, color(ring(R.id.leftlayout, 0)));
		// Each found difference adds 100, so five finds give 500.
		assertEquals("100", scoreText());
		for (int i = 1; i < 5; i++) {
			tapDifference(i);
		}
		assertEquals(500, Mode1Activity.score);
		// PIC holds one character per picture index, and the solved picture's character becomes
		// '1'.
		assertEquals('1', prefs.getString("PIC", "").charAt(picture));
		assertEquals(99, prefs.getInt("UNPLAYED", 0));

		// the bar left drains into the score, ten points a second left, and is rated
		TestApp.playUntil(game, () -> Mode1Activity.score > 500, 1000);
		assertEquals(R.drawable.best, rating());
		// Waits for stage 2, by which time the drain of the bar into the score is expected to be
		// complete.
		TestApp.playUntil(game, () -> Mode1Activity.stage == 2, 5000);
		assertTrue(Mode1Activity.score > 1400);
		assertEquals(Long.toString(Mode1Activity.score), scoreText());
		assertNotEquals(picture, (int) ReflectionHelpers.getField(game, "index"));
		assertEquals(View.INVISIBLE, ring(R.id.leftlayout, 0).getVisibility());
	}

	@Test
	public void theRatingFollowsTheBarLeft() throws Exception {
		// Four misses before finding all five still rate wonderful. Seven misses at the next stage
		// rate comeon, so the rating falls with the bar left.
		for (int i = 0; i < 4; i++) {
			miss();
		}
		findAll();
		assertEquals(R.drawable.wonderful, rating());
		// Waits until stage 2 has begun and its bar runs again, before the next misses are made.
		TestApp.playUntil(game, () -> Mode1Activity.stage == 2 && TimeView.start, 5000);
		for (int i = 0; i < 7; i++) {
			miss();
		}
		findAll();
		assertEquals(R.drawable.comeon, rating());
	}

	@Test
	public void missesCutTheBarAndFoundDifferencesDoNothing() {
		TimeView bar = ReflectionHelpers.getField(game, "timeView");
		float before = bar.lastTimeLength;
		int played = TestApp.soundsPlayed();
		miss();
		// Each miss cuts a ninth of the bar's total length, so nine misses empty it. The 0.01
		// tolerance absorbs float rounding.
		assertEquals(before - bar.totalLength / 9, bar.lastTimeLength, 0.01f);
		assertEquals(played + 1, TestApp.soundsPlayed());

		tapDifference(2);
		float length = bar.lastTimeLength;
		// Tapping an already found difference again must add no score and leave the bar alone.
		tapDifference(2);
		assertEquals("100", scoreText());
		assertEquals(length, bar.lastTimeLength, 0f);
	}

	@Test
	public void hintsRingTheNextDifferencesInOrderAndHideTheirButtons() {
		tapDifference(0);
		// Difference 0 is already found, so the first hint rings difference 1. The hints3 button
		// then rings difference 2, not 3, so hints follow the order of the differences, not the
		// button used. Each used button hides, and an unused one stays.
		game.findViewById(R.id.hints1).performClick();
		assertEquals(View.VISIBLE, ring(R.id.rightlayout, 1).getVisibility());
		assertEquals(ORANGE, color(ring(R.id.leftlayout, 1)));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.hints1).getVisibility());
		game.findViewById(R.id.hints3).performClick();
		assertEquals(ORANGE, color(ring(R.id.leftlayout, 2)));
		assertEquals(View.INVISIBLE, ring(R.id.leftlayout, 3).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.hints3).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.hints2).getVisibility());
		// hints score nothing
		assertEquals("100", scoreText());
	}

	@Test
	public void timeOutRingsTheRestRedThenGameOverAndPlayAgain() throws Exception {
		// A stored best of 50 lets Play again show the new 100 taking first place and pushing 50
		// into second.
		prefs.edit().putLong("M1HS1", 50).commit();
		tapDifference(1);
		// Nine misses of a ninth each empty the bar, so time runs out.
		for (int i = 0; i < 9; i++) {
			miss();
		}
		// About 1.1 s later, the open differences turn red one after another. Difference 0 is
		// already red, difference 1 keeps its green, and difference 2 is not shown yet.
		TestApp.play(game, 1100);
		assertEquals(RED, color(ring(R.id.leftlayout, 0)));
		assertEquals(View.VISIBLE, ring(R.id.rightlayout, 0).getVisibility());
		assertEquals(GREEN, color(ring(R.id.leftlayout, 1)));
		assertEquals(View.INVISIBLE, ring(R.id.leftlayout, 2).getVisibility());
		// After 6 s more, the last ring is red and the game-over panel shows.
		TestApp.play(game, 6000);
		assertEquals(RED, color(ring(R.id.leftlayout, 4)));
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameoverlayout).getVisibility());
		ViewGroup panel = game.findViewById(R.id.gameoverlayout);
		// the image panel, then Play again, Menu and High score
		assertEquals(4, panel.getChildCount());
		for (int i = 1; i < 4; i++) {
			assertEquals(View.VISIBLE, panel.getChildAt(i).getVisibility());
		}

		// Child 1 is Play again. It records the score and resets stage and score to start over.
		panel.getChildAt(1).performClick();
		assertEquals(100, prefs.getLong("M1HS1", 0));
		assertEquals(50, prefs.getLong("M1HS2", 0));
		assertEquals(1, Mode1Activity.stage);
		assertEquals(0, Mode1Activity.score);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.gameoverlayout).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.leftlayout).getVisibility());

		// a second game over shows its own score alone
		TestApp.play(game, 1500);
		for (int i = 0; i < 9; i++) {
			miss();
		}
		TestApp.play(game, 8000);
		// A single child means the first game over's image was cleared rather than kept beside the
		// new one.
		assertEquals(1, ((ViewGroup) game.findViewById(R.id.gameoverimagelayout)).getChildCount());
	}

	@Test
	public void gameOverButtonsLeaveForTheMenuOrTheHighScores() throws Exception {
		for (int i = 0; i < 9; i++) {
			miss();
		}
		TestApp.play(game, 8000);
		ViewGroup panel = game.findViewById(R.id.gameoverlayout);
		// Child 3 is High score. It finishes the game and starts HighScoreActivity.
		panel.getChildAt(3).performClick();
		assertTrue(game.isFinishing());
		assertEquals(HighScoreActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordHighScoreKeepsTheBestThreeInOrder() {
		// recordHighScore puts the static score into the stored top three and shifts lower entries
		// down. For example, 500, 300, 200 with 400 becomes 500, 400, 300, and 200 drops out.
		prefs.edit().putLong("M1HS1", 500).putLong("M1HS2", 300).putLong("M1HS3", 200).commit();
		Mode1Activity.score = 400;
		game.recordHighScore();
		assertScores(500, 400, 300);
		Mode1Activity.score = 600;
		game.recordHighScore();
		assertScores(600, 500, 400);
		Mode1Activity.score = 450;
		game.recordHighScore();
		assertScores(600, 500, 450);
		// a score equal to the third changes nothing, nor does a lower one
		Mode1Activity.score = 450;
		game.recordHighScore();
		Mode1Activity.score = 100;
		game.recordHighScore();
		assertScores(600, 500, 450);
	}

	@Test
	public void pauseHidesThePicturesAndContinueResumes() {
		game.findViewById(R.id.pause).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.leftlayout).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.pauselayout).getVisibility());
		// TimeView.start is the static flag that the bar is running. Pause clears it and continue
		// sets it again.
		assertFalse(TimeView.start);

		game.findViewById(R.id.pausecontinue).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.rightlayout).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.pauselayout).getVisibility());
		assertTrue(TimeView.start);
	}

	@Test
	public void continueDuringTheRatingStartsTheNextStageOnce() {
		// frames wait for the clock, so the rating is still falling when the game is paused
		ShadowChoreographer.setPaused(true);
		findAll();
		TestApp.continueDuringTheRating(game);
		TestApp.play(game, 4000);
		assertEquals(2, Mode1Activity.stage);
	}

	@Test
	public void pauseQuitRecordsTheScoreAndFinishes() {
		// Quitting from pause records the 100 scored so far as the best.
		tapDifference(0);
		game.findViewById(R.id.pause).performClick();
		game.findViewById(R.id.pausequit).performClick();
		assertEquals(100, prefs.getLong("M1HS1", 0));
		assertTrue(game.isFinishing());
	}

	@Test
	public void soundToggleIsSaved() {
		// Each tap on sound_title flips RokonAudio.mute and saves the opposite value as SOUND.
		game.findViewById(R.id.sound_title).performClick();
		assertFalse(prefs.getBoolean("SOUND", true));
		assertTrue(RokonAudio.mute);
		game.findViewById(R.id.sound_title).performClick();
		assertTrue(prefs.getBoolean("SOUND", false));
		assertFalse(RokonAudio.mute);
	}

	@Test
	public void backAsksAndYesRecordsTheScoreAndFinishes() {
		// The negative answer keeps the game open. Only the positive answer records the 100 and
		// finishes.
		tapDifference(3);
		TestApp.answerBack(game, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		TestApp.answerBack(game, AlertDialog.BUTTON_POSITIVE);
		assertEquals(100, prefs.getLong("M1HS1", 0));
		assertTrue(game.isFinishing());
	}

	/** Finds all five after a frame has shown the bar. */
	private void findAll() {
		// One drawn frame first, so the bar has a length before the finds drain it.
		TestApp.play(game, 40);
		for (int i = 0; i < 5; i++) {
			tapDifference(i);
		}
		// Runs whatever the fifth find posted, so the rating is in place before callers read it.
		ShadowLooper.idleMainLooper();
	}

	private int rating() {
		// Returns the drawable resource that the mark's background was created from, to compare
		// with R.drawable ids.
		return shadowOf(game.findViewById(R.id.mark).getBackground()).getCreatedFromResId();
	}

	private void assertScores(long first, long second, long third) {
		assertEquals(first, prefs.getLong("M1HS1", 0));
		assertEquals(second, prefs.getLong("M1HS2", 0));
		assertEquals(third, prefs.getLong("M1HS3", 0));
	}

	private String scoreText() {
		return ((TextView) game.findViewById(R.id.score_value)).getText().toString();
	}

	/** The ring of difference i over one picture: the picture is the layout's first child. */
	private View ring(int layout, int i) {
		return ((ViewGroup) game.findViewById(layout)).getChildAt(i + 1);
	}

	private static int color(View ring) {
		// color is a field of the ring view and is read by reflection.
		return (Integer) ReflectionHelpers.getField(ring, "color");
	}

	private void tapDifference(int i) {
		TestApp.tapDifference(game, i);
	}

	private void miss() {
		TestApp.tapMiss(game);
	}
}
