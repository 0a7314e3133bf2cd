/*
 * Callback contract for accelerometer readings and for detected shakes with their force.
 */
package com.fenlenex.LEDFlashLight;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

	public void onShake(float force);

}
