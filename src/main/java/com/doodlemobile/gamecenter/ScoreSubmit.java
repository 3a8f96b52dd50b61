/*
 * Sends one score to the game server in the background and reports the result on the UI thread.
 * submit stores the context and score in fields and starts a SubmitScoreTask. Its doInBackground
 * calls submitScoreInternal, which reduces every server code to SUCCESS, NETWORK_UNREACHABLE or
 * ERROR. onPostExecute then picks a branch. On success it tells the listener and, if a saved
 * Facebook session is valid, posts the score to the wall. On failure it calls the listener, or
 * shows a Toast when no listener is set. The task reads mContext and mScore when it runs, so
 * calling submit again before it finishes changes what the earlier task uses.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.facebook.SessionStore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * 封装提交积分
 * 
 */
public class ScoreSubmit {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Context mContext;
	private int mScore;
	private boolean mIsShowDialog = true;
	private boolean isSubmitScore;
	private SubmitScoreTask mSubmitScoreTask = null;
	private onSubmitScoreListener mSubmitScoreListener = null;

	public Facebook mFacebook = new Facebook(APP_ID);
	public AsyncFacebookRunner mAsyncRunner;

	/**
	 * 提交积分
	 * 
	 * @param context
	 *            当前context
	 * @param score
	 *            所提交的积分
	 */
	public void submit(Context context, int score) {
		mContext = context;
		mScore = score;
		submitScore();
	}

	private void submitScore() {
		isSubmitScore = true;
		mSubmitScoreTask = new SubmitScoreTask();
		mSubmitScoreTask.execute();

	}

	/**
	 * Runs on the worker thread. Any code other than SUCCESS and NETWORK_UNREACHABLE becomes
	 * APICode.ERROR, so onPostExecute needs only three branches.
	 */
	private int submitScoreInternal() {
		SubmitScore reqSubmit = new SubmitScore(mContext, mScore);
		int errorCode = Client.connect(mContext, reqSubmit);
		if (errorCode != APICode.SUCCESS) {
			if (APICode.NETWORK_UNREACHABLE == errorCode) {

				return APICode.NETWORK_UNREACHABLE;
			}
			return APICode.ERROR;
		}
		return APICode.SUCCESS;
	}

	/**
	 * When a listener is set, it takes the place of the failure Toasts. On success it is called
	 * before the wall post is attempted.
	 */
	public static interface onSubmitScoreListener {
		public void onFailed(int errorCode);

		public void onSuccess();
	}

	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {
		@Override
		public void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... param) {
			return submitScoreInternal();
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		public void onPostExecute(Integer result) {
			if (result == APICode.SUCCESS) {
				// 自定义接口回调 并且执行分享
				if (mSubmitScoreListener != null) {
					mSubmitScoreListener.onSuccess();
				}
				// A new runner is built on each success. SessionStore.restore loads the saved
				// session into mFacebook. The post happens only when that session is valid, so no
				// login is asked for here.
				mAsyncRunner = new AsyncFacebookRunner(mFacebook);
				SessionStore.restore(mFacebook, mContext
						.getApplicationContext());
				if (mFacebook.isSessionValid()) {
					new PostMessageOnWall(
							mAsyncRunner,
							mFacebook.getAccessToken(),GameCenterPrefences.getImageuri(), GameCenterPrefences.getGameName()+" (Free Download From Android Market)","I set a new score record: "+mScore+"! Join with me!",GameCenterPrefences.getMarketuri()).post();
				}
			}

			else if (result == APICode.NETWORK_UNREACHABLE) {
				if (mSubmitScoreListener != null) {
					mSubmitScoreListener
							.onFailed(APICode.NETWORK_UNREACHABLE);
				} else {
					// The Toast is shown only when no listener is registered, so a listener fully
					// replaces this feedback.
					Toast.makeText(mContext, "提交积分失败(无网络连接)",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				if (mSubmitScoreListener != null) {
					mSubmitScoreListener.onFailed(APICode.ERROR);

				}else {
					Toast.makeText(mContext, "提交积分失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// This is reached after all three branches.
			isSubmitScore = false;
		}
	}

	public void setOnSubmitScoreListener(onSubmitScoreListener listener) {
		this.mSubmitScoreListener = listener;
	}

}
