package com.fenlenex.LEDFlashLight;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.widget.RemoteViews;

public class FlashlightWidgetReceiver extends BroadcastReceiver {
	/** Used to track camera handle and state */
	public static boolean isLightOn;
	public static Camera camera;
	
	/** Image ids for the widget graphic */
	public static final int offStateImgId = R.drawable.widgets_off_state;
	public static final int onStateImgId = R.drawable.widgets_on_state;

	/** Intent action used to refresh the widget image. */
	public static final String ACTION_UPDATE = "com.fenlenex.ledtorch.UPDATE_WIDGET";

	/**
	 * Paints the widget from the current state, then either shows the image sent by the activity
	 * or toggles the torch on a plain widget click.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Widget onClick
			String msg = intent.getStringExtra("isOnBackKey");
			
			// Create new RemoteViews instance for widget
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widgetlayout);
			// Click handling code
			if (isLightOn) {
				views.setImageViewResource(R.id.widgetBtn, offStateImgId);
			} else {
				views.setImageViewResource(R.id.widgetBtn, onStateImgId);
			}
			// A "Back" or "Home" message only changes the image; the resId default 0 is passed
			// unchanged if the extra is absent.
			if (msg != null && msg.equals("Back")) {
				int resId = intent.getIntExtra("resId", 0);
				views.setImageViewResource(R.id.widgetBtn, resId);
			}else if(msg != null && msg.equals("Home")){
				int resId = intent.getIntExtra("resId", 0);
				views.setImageViewResource(R.id.widgetBtn, resId);
			}else{
				// With no message this is a widget tap, so the torch is toggled here.
				toggleLight(context);
			}
			// Update the widget with new RemoteViews
			ComponentName thisWidget = new ComponentName(context,
					LedTorchWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Camera and isLightOn are static and shared with MainActivity, so both screens see one torch
	 * state.
	 */
	public static void toggleLight(Context context) {
		if (isLightOn) {
			// If the flag is set but camera is null, nothing changes and isLightOn stays true.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				isLightOn = false;
			}
		} else {
			camera = Camera.open();
			if (camera != null) {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				// isLightOn is set only after the preview starts; on failure the opened camera is
				// released and the flag stays false.
				try {
					camera.setParameters(p);
					camera.startPreview();
					isLightOn = true;
				} catch (Exception e) {
					offLight(context);
				}
			}
		}
	}
	// turn on the led
	 
	public static void onLight(Context context){
		// Opens a new camera each call without releasing one already held in the field.
		camera = Camera.open();
		if (camera != null) {
			Parameters p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			try {
				camera.setParameters(p);
				camera.startPreview();
				isLightOn = true;
			} catch (Exception e) {
			}
		}
	}
	
	// turn off the led 
	public static void offLight(Context context){
		if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				isLightOn = false;
			}
	}
}
