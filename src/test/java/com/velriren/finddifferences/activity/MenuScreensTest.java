/*
 * Walks the screens that the menu opens: mode select, help and high scores. Each test builds the
 * menu with TestApp.menu and opens a screen by clicking its menu button. The high-score tests seed
 * "MyPrefsFile" with count-mode (M1HS) and time-mode (M2HS) entries. They read the screen's text
 * views in layout order and answer the reset dialog with each button.
 */
package com.velriren.finddifferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void selectStartsEachModeAndFinishes() throws Exception {
		MainActivity main = TestApp.menu();
		Activity select = TestApp.open(main, R.id.play_button);
		// Picking a mode must start its game and finish the select screen, so the select screen
		// does not stay below the game.
		select.findViewById(R.id.count_select).performClick();
		assertEquals(Mode1Activity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());

		// A new select screen is opened, because the first one is already finishing.
		select = TestApp.open(main, R.id.play_button);
		select.findViewById(R.id.time_select).performClick();
		assertEquals(Mode2Activity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}

	@Test
	public void selectClosesWithItsBackButtonAndTheBackKey() throws Exception {
		MainActivity main = TestApp.menu();
		Activity select = TestApp.open(main, R.id.play_button);
		select.findViewById(R.id.select_back).performClick();
		assertTrue(select.isFinishing());

		select = TestApp.open(main, R.id.play_button);
		// A true return means the select screen handled the Back key itself.
		assertTrue(select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertTrue(select.isFinishing());
	}

	@Test
	public void helpOpensFromTheMenuAndItsBackButtonClosesIt() throws Exception {
		Activity help = TestApp.open(TestApp.menu(), R.id.help_button);
		assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString()
				.contains("five differences"));
		// Taken just before the tap, so exactly one click sound is counted for the back button.
		int played = TestApp.soundsPlayed();
		help.findViewById(R.id.help_back).performClick();
		assertEquals(played + 1, TestApp.soundsPlayed());
		assertTrue(help.isFinishing());
	}

	@Test
	public void highScoresShowStoredValuesAndResetAsksFirst() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				"MyPrefsFile", 0);
		// M2HS1 is in milliseconds: 83456 ms is 1 min 23.456 s and is expected as 01:23.4. An
		// unset time slot shows 20:00.0, an unset count slot shows 0.
		prefs.edit().putLong("M1HS1", 1200).putLong("M1HS2", 900).putLong("M2HS1", 83456)
				.commit();
		Activity scores = TestApp.open(TestApp.menu(), R.id.highscore_button);
		// The three count-mode scores come first, then the three times, in layout order.
		assertEquals("[1200, 900, 0, 01:23.4, 20:00.0, 20:00.0]", texts(scores).toString());

		AlertDialog dialog = reset(scores);
		// The negative answer must leave both the screen and the stored values unchanged.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[1200, 900, 0, 01:23.4, 20:00.0, 20:00.0]", texts(scores).toString());
		assertEquals(1200, prefs.getLong("M1HS1", -1));

		dialog = reset(scores);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[0, 0, 0, 20:00.0, 20:00.0, 20:00.0]", texts(scores).toString());
		assertEquals(0, prefs.getLong("M1HS1", -1));
		// Reset stores 0 for count mode but 1200000 ms for time mode, the value shown as 20:00.0.
		assertEquals(1200000, prefs.getLong("M2HS1", -1));

		scores.findViewById(R.id.highscore_back).performClick();
		assertTrue(scores.isFinishing());
	}

	@Test
	public void highScoresWithNothingStoredShowTheDefaults() throws Exception {
		Activity scores = TestApp.open(TestApp.menu(), R.id.highscore_button);
		// With nothing stored, every slot shows the same default that reset writes.
		assertEquals("[0, 0, 0, 20:00.0, 20:00.0, 20:00.0]", texts(scores).toString());
	}

	/**
	 * Clicks the reset button by its position, idles the looper so the dialog appears, and returns
	 * the confirm dialog after checking that it shows.
	 */
	private static AlertDialog reset(Activity scores) {
		ViewGroup layout = scores.findViewById(R.id.highscorelayout);
		// the reset button is the first view the activity adds after the layout's back button
		layout.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Collects the text of every TextView child in child order. The assertions expect exactly the
	 * six score texts.
	 */
	private static List<String> texts(Activity scores) {
		ViewGroup layout = scores.findViewById(R.id.highscorelayout);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) layout.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}
}
