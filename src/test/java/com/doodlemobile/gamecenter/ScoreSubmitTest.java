/*
 * Checks that ScoreSubmit reports each outcome to its listener and stores the score on Client only
 * while a network is active. The default test network lets the first submit succeed. Clearing the
 * active network info makes the next one fail with NETWORK_UNREACHABLE and keeps the stored score.
 * A submitter with no listener is expected to show the failure as a toast instead.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.net.Client;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreSubmitTest {

	@Test
	public void submitReportsSuccessOrTheNetworkFailure() {
		// Runs AsyncTask background work on the calling thread, so each submit's work finishes at
		// once and idling the main looper delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager network = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Records the callbacks in the order they arrive, so one assertion checks both the success
		// and the failure.
		List<String> heard = new ArrayList<String>();
		ScoreSubmit submit = new ScoreSubmit();
		submit.setOnSubmitScoreListener(new ScoreSubmit.onSubmitScoreListener() {
			public void onSuccess() {
				heard.add("success");
			}

			public void onFailed(int errorCode) {
				heard.add("failed " + errorCode);
			}
		});

		submit.submit(app, 2300);
		ShadowLooper.idleMainLooper();
		assertEquals(2300, Client.getScore());

		shadowOf(network).setActiveNetworkInfo(null);
		submit.submit(app, 2400);
		ShadowLooper.idleMainLooper();
		// The failed 2400 submit must leave the score from the successful one in place.
		assertEquals(2300, Client.getScore());
		assertEquals("[success, failed " + APICode.NETWORK_UNREACHABLE + "]", heard.toString());

		// A fresh ScoreSubmit gets no listener, and the network is still cleared, so the test
		// expects the failure text in a toast.
		new ScoreSubmit().submit(app, 2500);
		ShadowLooper.idleMainLooper();
		assertEquals("提交积分失败(无网络连接)", ShadowToast.getTextOfLatestToast());
	}
}
