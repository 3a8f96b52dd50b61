/*
 * Checks the launcher start. MainActivity first shows the loading layout with the menu gone, and
 * after five seconds of main-looper time the two swap. The four menu buttons must then be visible
 * and sized by the stretch rule. A screenshot drawn with native graphics is saved, and each button
 * click must play exactly one sound.
 */
package com.velriren.finddifferences.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The menu's four buttons. Each is checked for its size and for one click sound.
	 */
	private static final int[] BUTTONS = { R.id.play_button, R.id.help_button,
			R.id.highscore_button, R.id.leaderboard_button };

	/** Also writes target/menu.png, the screen after the loading has passed. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherStartShowsLoadingThenMenu() throws Exception {
		MainActivity main = TestApp.launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mainlayout).getVisibility());

		// Five seconds is the loading time. Idling only part of it would leave the loading layout
		// showing.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainlayout).getVisibility());
		// stretchx(150) on an 800x480 screen: 150 * 800 / 800 * 1.3 = 195, and 195 / 3 = 65
		for (int id : BUTTONS) {
			View button = main.findViewById(id);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
					.getLayoutParams();
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(195, params.width);
			assertEquals(65, params.height);
		}
		TestApp.screenshot(main, "target/menu.png");

		for (int id : BUTTONS) {
			// The count is read again before each click, so every click is checked for adding
			// exactly one sound and sounds from earlier clicks don't matter.
			int played = TestApp.soundsPlayed();
			main.findViewById(id).performClick();
			assertEquals(played + 1, TestApp.soundsPlayed());
		}
	}
}
