package com.fenlenex.LEDFlashLight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer for one AccelerometerListener and reports a shake when the
 * acceleration beyond gravity passes the threshold.
 */
public class AccelerometerManager {

	private static SensorManager sensorManager;
	private static Sensor sensor;
	private static AccelerometerListener listener;

	/** Acceleration beyond gravity, in m/s², that counts as a shake. */
	private static float threshold = 35;
	/** Least time between two reported shakes, in microseconds. */
	private static int interval = 10000;
	private static long lastShake;

	/**
	 * Must run before startListening, since it fills in sensorManager and sensor. Each call
	 * fetches them again from the application context.
	 */
	public static boolean isSupported(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		return sensor != null;
	}

	/**
	 * The int threshold is stored as a float, and the interval is in microseconds.
	 */
	public static void configure(int threshold, int interval) {
		AccelerometerManager.threshold = threshold;
		AccelerometerManager.interval = interval;
	}

	/**
	 * The latest listener gets the readings, and earlier shakes no longer count against the interval;
	 * registering again for the same sensor adds nothing.
	 */
	public static void startListening(AccelerometerListener accelerometerListener) {
		listener = accelerometerListener;
		lastShake = 0;
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		sensorManager.unregisterListener(sensorEventListener);
	}

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Events arrive only after startListening has set the listener, so it is not null
			// here.
			listener.onAccelerationChanged(x, y, z);

			// Measures how far the reading's length is from gravity, in either direction. For (0,
			// 0, 9.81 + 40) this gives 40. A phone in free fall reads 0 and gives 9.81.
			float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			// Time is in microseconds since boot, the unit of interval.
			long now = SystemClock.elapsedRealtimeNanos() / 1000;
			if (force > threshold && now - lastShake >= interval) {
				lastShake = now;
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
