/*
 * Widget provider that wires the widget button to a broadcast aimed at FlashlightWidgetReceiver,
 * attaching the isOnBackKey and resId extras kept in static fields. onReceive stores those extras
 * from every incoming intent, but only after super.onReceive has dispatched to onUpdate. So an
 * update sees the values left by the intent received before it. A private helper flips the torch
 * through the camera and keeps an on/off flag in preferences.
 */
package com.fenlenex.LEDFlashLight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.widget.RemoteViews;

public class LedTorchWidgetProvider extends AppWidgetProvider {

	public static final String WIDGETTAG = "WidgetTorch";
	
	public static final String ACTION_UPDATE = "com.fenlenex.ledtorch.UPDATE_WIDGET";
	private static int resId;
	private static String isOnBackKey;
	//variables for shared preference
    private static final String STATE = "state";
    private static final String IS_LIGHT_ON = null;
    private boolean isLightOn;
   
	 
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.i(WIDGETTAG, "onUpdate");
		// And this is the intent launched when user clicks the button
		Intent actionIntent = new Intent(context,FlashlightWidgetReceiver.class);
		actionIntent.putExtra("isOnBackKey", isOnBackKey);
		actionIntent.putExtra("resId", resId);
		
		actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// With flags 0, an existing matching PendingIntent is returned as is; extras are not part
		// of the match and are not replaced.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
		// Update the widget in this thread
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widgetlayout);
		views.setOnClickPendingIntent(R.id.widgetBtn, pi);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Stored after super.onReceive, so an onUpdate dispatched for this same intent still used
		// the previous values.
		isOnBackKey = intent.getStringExtra("isOnBackKey");
		resId = intent.getIntExtra("resId", 0);
	}
	
	
	/**
	 * Reads the stored flag, sets FLASH_MODE_OFF if it was true or FLASH_MODE_TORCH otherwise,
	 * then saves the inverted flag; commit writes synchronously.
	 */
	private void switchToggle(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
		isLightOn = settings.getBoolean(IS_LIGHT_ON, false);
		Camera camera = Camera.open();
		Parameters parameters = camera.getParameters();
		if(isLightOn) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} else {
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
		isLightOn = !isLightOn;
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_LIGHT_ON, isLightOn);
		editor.commit();
	}
}
