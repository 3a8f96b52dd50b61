/*
 * Home-screen widget whose button opens MainActivity as a launcher entry in a new task. onUpdate
 * builds one RemoteViews and applies it to every widget id, since the click target is the same for
 * all.
 */
package com.velriren.finddifferences;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velriren.finddifferences.activity.MainActivity;

public class LuncherWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetId) {
		final int len = appWidgetId.length;
		RemoteViews rv = buildUpdate(context, -1);
		for (int i = 0; i < len; i++) {
			appWidgetManager.updateAppWidget(appWidgetId[i], rv);
		}
	}

	/**
	 * onUpdate passes -1 here. The id is only forwarded, and getLaunchPendingIntent does not use
	 * it.
	 */
	static RemoteViews buildUpdate(Context context, int appWidgetId) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		rv.setOnClickPendingIntent(R.id.btn,
				getLaunchPendingIntent(context, appWidgetId));
		return rv;
	}

	private static PendingIntent getLaunchPendingIntent(Context context,
			int appWidgetId) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClass(context, MainActivity.class);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and the same intent give all widgets the same PendingIntent.
		// FLAG_IMMUTABLE stops a sender from changing its intent.
		return PendingIntent.getActivity(context, 0, launchIntent,
				PendingIntent.FLAG_IMMUTABLE);
	}
}
