package com.fenlenex.LEDFlashLight;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that Robolectric lacks: updating a provider's views updates each of its placed
 * widgets, as the home screen does.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Sends the views to every placed widget of the provider. With none placed, nothing
		// changes.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
