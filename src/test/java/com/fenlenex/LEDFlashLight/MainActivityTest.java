/*
 * Robolectric tests of MainActivity: the battery and temperature display, the torch button with
 * its camera, vibration and sound, a camera that fails, the screen light and brightness, switching
 * modes, shake toggling, settings that turn features off, and back. Before each test freshDevice
 * resets the receiver's static torch state and sets the device up through Device, so tests do not
 * see one another's torch. Assertions read the activity's fields, shared preferences and
 * Robolectric shadows directly. The static helpers freshDevice, start, tap and image are also used
 * by SettingsTest and WidgetAndVolumeTest.
 */
package com.fenlenex.LEDFlashLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings.System;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		freshDevice();
	}

	/** The device's part, and the torch off as in a new process: Robolectric keeps statics between tests. */
	static void freshDevice() {
		FlashlightWidgetReceiver.isLightOn = false;
		FlashlightWidgetReceiver.camera = null;
		// 80 percent and 315 tenths of a degree are the values the display test expects to read as
		// "80%" and "31 ℃".
		Device.setUp(80, 315);
	}

	static MainActivity start() {
		// setup takes the activity to resumed, so anything it registers in onResume, such as the
		// shake listener, is active.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs work the click posted on the main looper, so the assertions see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int image(View view) {
		// An ImageView is judged by its image, any other view by its background; the result is the
		// resource id the drawable was created from.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	private int brightness() {
		// -1 when the setting was never written.
		return System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, -1);
	}

	@Test
	public void mainScreenShowsBatteryAndTemperatureWithBandIcons() {
		MainActivity main = start();
		assertEquals("80%", ((TextView) main.findViewById(R.id.tv_battery)).getText().toString());
		// 315 tenths shows as 31, the fraction dropped.
		assertEquals("31 ℃", ((TextView) main.findViewById(R.id.tv_temperature)).getText().toString());
		// Each pair is a level and its expected icon, placed at band edges: 14 shows battery_10
		// and 15 battery_20, so the bands start at 15, 30, 49, 70 and 96.
		int[][] bands = {{14, R.drawable.battery_10}, {15, R.drawable.battery_20}, {29, R.drawable.battery_20},
				{30, R.drawable.battery_40}, {48, R.drawable.battery_40}, {49, R.drawable.battery_60},
				{69, R.drawable.battery_60}, {70, R.drawable.battery_80}, {95, R.drawable.battery_80},
				{96, R.drawable.battery_100}};
		for (int[] band : bands) {
			Device.battery(band[0], 315);
			assertEquals("level " + band[0], band[1], image(main.imgBattery));
		}
		// 399 tenths is 39.9 degrees and still normal; 400, exactly 40.0, is high.
		Device.battery(50, 399);
		assertEquals(R.drawable.temp_normal, image(main.imgTemp));
		Device.battery(50, 400);
		assertEquals(R.drawable.temp_high, image(main.imgTemp));
	}

	@Test
	public void powerButtonTurnsTorchOnAndOffWithVibrationAndSound() {
		MainActivity main = start();
		tap(main, R.id.btn_flash_light_toggle);
		// Kept here so the second tap's release can be checked on this same camera.
		Camera camera = FlashlightWidgetReceiver.camera;
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.button_light_state_on, image(main.btnFlashLightToggle));
		// The last vibration's length, which is 0 when nothing vibrated.
		assertEquals(Ct.DEFAULT_VIBRATION_TIME, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(main.mp.isPlaying());

		tap(main, R.id.btn_flash_light_toggle);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.button_light_state_off, image(main.btnFlashLightToggle));
	}

	/** A camera whose preview fails to start, as a busy or faulty one does on a device. */
	@Implements(Camera.class)
	public static class FailingPreviewCamera extends ShadowCamera {
		/**
		 * Static so the test can reach the camera after the receiver has dropped its reference.
		 */
		static Camera opened;
		@RealObject Camera camera;

		@Implementation
		protected void startPreview() {
			opened = camera;
			// Stands for a preview that fails as the torch starts.
			throw new RuntimeException("startPreview failed");
		}
	}

	@Test
	@Config(shadows = FailingPreviewCamera.class)
	public void torchThatFailsToStartReleasesTheCamera() {
		tap(start(), R.id.btn_flash_light_toggle);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		// After the failure the torch stays off, the receiver holds no camera and the opened one
		// was released.
		assertNull(FlashlightWidgetReceiver.camera);
		assertTrue(shadowOf(FailingPreviewCamera.opened).isReleased());
	}

	@Test
	public void screenLightTurnsOnThenOffRestoringBrightness() {
		// Set before start so the value saved on lighting, 120, can be checked and later restored.
		System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 120);
		MainActivity main = start();
		tap(main, R.id.screen);
		assertEquals(Ct.SCREEN, Util.spGetInt(app, Ct.LIGHT_MODE, Ct.LED));
		assertTrue(main.screenLightState);
		assertEquals(Color.WHITE, ((ColorDrawable) main.mainLayout.getBackground()).getColor());
		// Full brightness 255 while lit, with the earlier 120 kept under CURRENT_BRIGHTNESS for
		// turning off.
		assertEquals(255, brightness());
		assertEquals(120, Util.spGetInt(app, Ct.CURRENT_BRIGHTNESS, 0));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.INVISIBLE, main.imgTorch.getVisibility());
		assertEquals(View.INVISIBLE, main.imgScreen.getVisibility());
		assertEquals(View.INVISIBLE, main.infoView.getVisibility());

		// In screen mode the power button turns the screen light off and puts brightness back to
		// 120.
		tap(main, R.id.btn_flash_light_toggle);
		assertFalse(main.screenLightState);
		assertEquals(120, brightness());
		assertEquals(app.getColor(R.color.background), ((ColorDrawable) main.mainLayout.getBackground()).getColor());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.VISIBLE, main.imgTorch.getVisibility());
		assertEquals(View.VISIBLE, main.infoView.getVisibility());
	}

	@Test
	public void switchingModeTurnsTheOtherLightOffAndThisOneOn() {
		MainActivity main = start();
		tap(main, R.id.screen);
		// Choosing LED while the screen light is on turns the screen light off and the torch on.
		tap(main, R.id.led);
		assertFalse(main.screenLightState);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		assertEquals(R.drawable.torch_active, image(main.imgTorch));
		assertEquals(R.drawable.button_screen_state_off, image(main.imgScreen));

		// Choosing the current mode again leaves the torch on rather than toggling it.
		tap(main, R.id.led);
		assertTrue(FlashlightWidgetReceiver.isLightOn);

		tap(main, R.id.screen);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		assertTrue(main.screenLightState);
		assertEquals(R.drawable.button_led_state_off, image(main.imgTorch));
		assertEquals(R.drawable.scr_active, image(main.imgScreen));
	}

	@Test
	public void shakeOverThresholdTogglesLightOncePerSecondWhileOnScreen() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// With default settings the threshold lies between 30 and 40, so only the 40 jolt toggles.
		Device.jolt(30);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		Device.jolt(40);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A second shake 100 ms later is inside the one-second gap and does not toggle back.
		Device.jolt(40);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		// Both real time and Robolectric's clock move 1.2 s, so the one-second gap has passed on
		// either clock.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Device.jolt(40);
		assertFalse(FlashlightWidgetReceiver.isLightOn);

		// While paused shakes are ignored; after resume the next shake toggles again.
		controller.pause();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Device.jolt(40);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		controller.resume();
		Device.jolt(40);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
	}

	@Test
	public void settingsTurnedOffSilenceVibrationSoundWakeLockAndShake() {
		// Written before start so the activity reads all four switches as off.
		for (String key : new String[] {Ct.VIBRATION_STATE, Ct.IS_VOLUME_ENABLE, Ct.KEEP_SCREEN_ON_STATE, Ct.IS_SHAKE_ENABLE})
			Util.spPutBoolean(app, key, false);
		MainActivity main = start();
		tap(main, R.id.btn_flash_light_toggle);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(main.mp.isPlaying());
		// With shake off, a 50 jolt leaves the torch as it was.
		Device.jolt(50);
		assertTrue(FlashlightWidgetReceiver.isLightOn);

		tap(main, R.id.screen);
		assertTrue(main.screenLightState);
		// With keep-screen-on off, no wake lock was ever created.
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void backTurnsTheLightOffAndLeaves() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		tap(main, R.id.btn_flash_light_toggle);
		Camera camera = FlashlightWidgetReceiver.camera;
		main.onBackPressed();
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(main.isFinishing());
		// The first activity is taken to destroyed before the second starts.
		controller.pause().stop().destroy();

		// 90 is saved so back in screen mode can be seen restoring it.
		System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 90);
		main = start();
		tap(main, R.id.screen);
		main.onBackPressed();
		assertFalse(main.screenLightState);
		assertEquals(90, brightness());
		assertTrue(main.isFinishing());
	}
}
