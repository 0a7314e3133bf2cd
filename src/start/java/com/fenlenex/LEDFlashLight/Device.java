package com.fenlenex.LEDFlashLight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * What a device gives the app and Robolectric lacks: the sticky battery broadcast, an
 * accelerometer, and media info for the click sound. The start and the tests share it.
 */
public class Device {

	/** The battery's level in percent and its temperature in tenths of a degree. */
	public static void setUp(int level, int temperature) {
		battery(level, temperature);
		// Without this sensor getDefaultSensor finds no accelerometer, so isSupported returns
		// false and shakes are never seen.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Every media source reports a 50 ms clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	public static void battery(int level, int temperature) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
		// Lets the receivers registered for the sticky broadcast run before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One accelerometer reading: gravity plus a jolt of the given m/s² along it. */
	public static void jolt(float strength) {
		SensorManager manager = sensorManager();
		// Only exists once setUp has added it.
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The reading lies along z only, so its length is gravity plus strength. Its force is
		// strength when strength ≥ 0: jolt(40) gives 40.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(sensor, new float[] {0, 0, SensorManager.GRAVITY_EARTH + strength})
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}
