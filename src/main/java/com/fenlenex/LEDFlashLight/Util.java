/*
 * Static helpers: single-key reads and writes on the default shared preferences, a mapping from
 * shake sensitivity level to an AccelerometerManager setting, a brightness setter, and a repeating
 * executor. Each preference write commits before returning, so a read that follows sees the new
 * value. Settings calls the write helpers and setThreshold each time the user changes an option.
 */
package com.fenlenex.LEDFlashLight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Util {

	/**
	 * Expects 0–255: the system setting gets the raw value and the window gets a fraction, so 128
	 * becomes about 0.502. Writing system settings requires the WRITE_SETTINGS permission.
	 */
	public static void setScreenBrightness(Activity activity,int brightness){
		android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(params);
	}
	
	public static void startTimer(){
		// One thread runs both tasks on a 100-microsecond period: fixed rate counts from each
		// start, fixed delay from each finish.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		class MyTask implements Runnable {
			@Override
			public void run() {
				
			}
		}
		executor.scheduleAtFixedRate(new MyTask(), 0, 100, TimeUnit.MICROSECONDS);
		executor.scheduleWithFixedDelay(new MyTask(), 0, 100, TimeUnit.MICROSECONDS);
	}

	public static void spPutBoolean(Context context,String key,boolean value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}
	
	public static void spPutInt(Context context,String key,int value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static boolean spGetBoolean(Context context,String key, boolean defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns defValue when the key has never been written.
		return sp.getBoolean(key, defValue);
	}
	
	public static int spGetInt(Context context,String key,int defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(key, defValue);
	}
	
	// Higher sensitivity values give a lower shake threshold
	public static void setThreshold(int num){
		// Rounds half of num down for non-negative input, so 22 and 23 both give 11.
		int scale = num % 2 == 0 ? num/2 : (num-1)/2;

		// Branches are tested in order, so a shared boundary goes to the earlier one: scale 5
		// gives 45, 10 gives 40, 11 gives 35, and anything above 45 gives 5.
		if(scale <= 5){
			AccelerometerManager.configure(45, 10000);
		}else if(scale >= 5 && scale <= 10){
			AccelerometerManager.configure(40, 10000);
		}else if(scale >= 10 && scale <= 15){
			AccelerometerManager.configure(35, 10000);
		}else if(scale >= 15 && scale <= 20){
			AccelerometerManager.configure(30, 10000);
		}else if(scale >= 20 && scale <= 25){
			AccelerometerManager.configure(25, 10000);
		}else if(scale >= 25 && scale <= 30){
			AccelerometerManager.configure(20, 10000);
		}else if(scale >= 30 && scale <= 35){
			AccelerometerManager.configure(15, 10000);
		}else if(scale >= 35 && scale <= 40){
			AccelerometerManager.configure(10, 10000);
		}else if(scale >= 40 && scale <= 45){
			AccelerometerManager.configure(8, 10000);
		}else if(scale >= 45){
			AccelerometerManager.configure(5, 10000);
		}
	}
}
