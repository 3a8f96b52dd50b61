/*
 * Drives the menu's leaderboard button through three cases. With no active network it shows a
 * failure toast and opens neither a dialog nor an activity. With a network it shows a progress
 * dialog and submits the count-mode best stored as M1HS1 in "MyPrefsFile". It then opens
 * GameCenterActivity, first on the profile screen and on the next submit on the leaderboard.
 * AsyncTasks run inline, so each submit completes when the main looper idles.
 */
package com.velriren.finddifferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.velriren.finddifferences.R;
import com.velriren.finddifferences.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	@Test
	public void leaderboardSendsTheBestScoreThenOpensTheGameCenter() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Marks the game center as never opened, so the first successful submit is expected to
		// lead to the profile screen and the second to the leaderboard.
		GameCenterPrefences.setIsFirstOpen(true);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the default connected network so it can be restored after the offline case.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// as on a device, where this deprecated setting always reads true
		shadowOf(network).setBackgroundDataSetting(true);
		MainActivity main = TestApp.menu();

		shadowOf(network).setActiveNetworkInfo(null);
		main.findViewById(R.id.leaderboard_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("提交积分失败...请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(network).setActiveNetworkInfo(connected);
		// The best score is read at click time, so storing 1200 here and 1500 later shows up as
		// the score on each game-center screen.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putLong("M1HS1", 1200).commit();
		main.findViewById(R.id.leaderboard_button).performClick();
		// The dialog is checked before the looper idles, because the inline task's result is only
		// delivered once the looper runs, and that is when the dialog is expected to close.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.dm_submit_score_title),
				shadowOf(dialog).getTitle());
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("提交积分成功", ShadowToast.getTextOfLatestToast());
		assertEquals("ProfileActivity\nScore: 1200", gameCenterText(main));

		app.getSharedPreferences("MyPrefsFile", 0).edit().putLong("M1HS1", 1500).commit();
		main.findViewById(R.id.leaderboard_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("LeaderBoardActivity\nScore: 1500", gameCenterText(main));
	}

	/**
	 * Takes the intent main started last and checks that it names GameCenterActivity. It then
	 * starts that activity and returns the text of its content view's first child, which the
	 * assertions expect to be the screen name and the score on two lines.
	 */
	private static String gameCenterText(Activity main) throws Exception {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GameCenterActivity.class.getName(), intent.getComponent().getClassName());
		Activity center = TestApp.start(intent).get();
		ViewGroup content = center.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
