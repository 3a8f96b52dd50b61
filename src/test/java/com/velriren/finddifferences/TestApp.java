package com.velriren.finddifferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velriren.finddifferences.activity.MainActivity;
import com.velriren.finddifferences.audio.RokonAudio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: starts the app as the launcher does and follows the screens it opens. */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * Starts the launcher activity in a fresh process state: the static sound controller that a
	 * previous test left is dropped, so MainActivity loads the sounds again.
	 */
	public static MainActivity launch() throws Exception {
		ReflectionHelpers.setStaticField(MainActivity.class, "mAudioController", null);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (MainActivity) start(launch).get();
	}

	/** Starts the app and lets the 5 s loading pass, so the menu shows. */
	public static MainActivity menu() throws Exception {
		MainActivity main = launch();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return main;
	}

	/** Taps the view and starts the activity that the tap started. */
	public static Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return next(from).get();
	}

	/** Builds, creates and shows the activity the intent names, with window focus. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric
				.buildActivity(type, intent);
		return controller.setup().windowFocusChanged(true);
	}

	/** Starts the activity that the given one started last. */
	public static ActivityController<Activity> next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** How many sounds the SoundPool has played so far. */
	public static int soundsPlayed() {
		List<?> played = ReflectionHelpers.getField(
				Shadow.extract(RokonAudio.singleton.getSoundPool()), "playedSounds");
		return played.size();
	}

	/**
	 * Lets the given time pass on the main looper while the window is drawn every 40 ms, as a
	 * display would: the game's time bar and animations advance only when they are drawn.
	 */
	public static void play(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 40) {
			root.draw(canvas);
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		}
	}

	/** Plays as above until the condition holds, for at most the given time. */
	public static void playUntil(Activity activity, BooleanSupplier condition, long millis) {
		for (long t = 0; !condition.getAsBoolean(); t += 40) {
			if (t > millis) {
				throw new AssertionError("not reached in " + millis + " ms");
			}
			play(activity, 40);
		}
	}

	/**
	 * Plays until a game shows the rating of a solved picture, lets its drop begin, then pauses
	 * and continues before the drop ends. The test pauses the Choreographer first, so that
	 * frames wait for the clock.
	 */
	public static void continueDuringTheRating(Activity game) {
		View mark = game.findViewById(R.id.mark);
		playUntil(game, () -> mark.getVisibility() == View.VISIBLE, 5000);
		ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
		if (mark.getAnimation().hasEnded()) {
			throw new AssertionError("the rating has already dropped");
		}
		game.findViewById(R.id.pause).performClick();
		ShadowLooper.idleMainLooper();
		game.findViewById(R.id.pausecontinue).performClick();
	}

	/** Presses Back and answers the dialog it opens with the given button. */
	public static void answerBack(Activity activity, int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the left picture of a game inside its difference i. */
	public static void tapDifference(Activity game, int i) {
		int[][] areas = differences(game);
		tap(game, areas[0][i] + areas[2][i] / 2, areas[1][i] + areas[3][i] / 2);
	}

	/** Taps the left picture of a game outside every difference. */
	public static void tapMiss(Activity game) {
		int[][] areas = differences(game);
		for (int x = 5; x < 360; x += 10) {
			for (int y = 5; y < 340; y += 10) {
				boolean inside = false;
				for (int i = 0; i < 5; i++) {
					inside |= x >= areas[0][i] && x <= areas[0][i] + areas[2][i]
							&& y >= areas[1][i] && y <= areas[1][i] + areas[3][i];
				}
				if (!inside) {
					tap(game, x, y);
					return;
				}
			}
		}
		throw new AssertionError("no point outside the differences");
	}

	/** The x, y, width and height of the five difference areas the game loaded. */
	private static int[][] differences(Activity game) {
		return new int[][] { ReflectionHelpers.getField(game, "difference_x"),
				ReflectionHelpers.getField(game, "difference_y"),
				ReflectionHelpers.getField(game, "difference_width"),
				ReflectionHelpers.getField(game, "difference_height") };
	}

	private static void tap(Activity game, int x, int y) {
		game.findViewById(R.id.left_picture).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
