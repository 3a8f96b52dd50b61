/*
 * Checks the home-screen widget. Binding an id to LuncherWidget and broadcasting an update lets
 * the widget build its views. A click on its button must then start MainActivity with the main
 * action, the launcher category and the new-task flag, as a launcher's start does. The pending
 * intent behind that start must be immutable.
 */
package com.velriren.finddifferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.velriren.finddifferences.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LuncherWidgetTest {

	@Test
	public void widgetButtonOpensTheGameAsTheLauncherDoes() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Any id works, as long as the same id is bound, broadcast and looked up.
		int id = 7;
		widgets.bindAppWidgetId(id, new ComponentName(app, LuncherWidget.class));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Delivers the queued update broadcast, so the widget has set its views before getViewFor
		// reads them.
		ShadowLooper.idleMainLooper();

		widgets.getViewFor(id).findViewById(R.id.btn).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Tested bit-wise, because other flags may be set as well.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// FLAG_NO_CREATE returns the existing PendingIntent that matches the started intent with
		// request code 0 instead of making a new one. The immutability check therefore applies to
		// the one the widget registered.
		PendingIntent launch = PendingIntent.getActivity(app, 0, started,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertTrue(shadowOf(launch).isImmutable());
	}
}
