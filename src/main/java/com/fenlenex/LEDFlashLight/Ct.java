/*
 * Constants shared across the app: the preferences file name, the keys stored in it, the two
 * light-mode codes and default values.
 */
package com.fenlenex.LEDFlashLight;

public class Ct 
{
	public static final String SHARED_PREFERENCE = "muddy_apps_led_light";
	
	public static final String LIGHT_MODE 		= "light_mode";
	public static final String CURRENT_BRIGHTNESS 	= "current_brightness";
	public static final String KEEP_SCREEN_ON_STATE 	= "keep_screen_on_state";
	public static final String BATTERY_STATE       = "battery_state";
	public static final String VIBRATION_STATE       = "vibration_state";
	public static final String IS_SHAKE_ENABLE       = "toggleButton";
	public static final String IS_VOLUME_ENABLE      = "is_volumn_enable";
	public static final String SHAKE_SENSITIVITY_LEVEL = "seekNum";
	
	/**
	 * Values for the LIGHT_MODE key; lookups of that key default to LED when nothing is stored.
	 */
	public static final int LED 		= 1;
	public static final int SCREEN 		= 2;
	public static final int DEFAULT_SHAKE_SENSITIVITY=25;
	/**
	 * Vibration length in milliseconds, as passed to Vibrator.vibrate.
	 */
	public static final int DEFAULT_VIBRATION_TIME=70;
	
	public static final int DEFAULT_BRIGHTNESS_LEVEL = 50;
}
