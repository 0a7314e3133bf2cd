/*
 * Robolectric tests of the home-screen widget and of volume and media key handling, run with
 * WidgetHostShadow so a provider update reaches each placed widget. placeWidget creates a widget
 * for LedTorchWidgetProvider and returns its view; tap clicks it and runs the main looper. The
 * tests check the widget toggling the torch and its image, the image changing as the activity
 * stops and the torch toggles, the activity starting in LED mode after a widget tap, and volume
 * changes being logged and handed to UpdateService. System.err is captured there so the logged
 * lines can be checked.
 */
package com.fenlenex.LEDFlashLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetAndVolumeTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		MainActivityTest.freshDevice();
	}

	private View placeWidget() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget returns the new widget's id, which getViewFor turns into its view.
		return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(LedTorchWidgetProvider.class, R.layout.widgetlayout));
	}

	private static void tap(View widget) {
		widget.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void widgetTapTogglesTorchAndImageEvenAfterTheAppRan() {
		// The activity runs and stops before the widget is placed, so the widget is shown to work
		// after the app ran.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		View widget = placeWidget();
		tap(widget);
		Camera camera = FlashlightWidgetReceiver.camera;
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.widgets_on_state, MainActivityTest.image(widget));
		tap(widget);
		assertFalse(FlashlightWidgetReceiver.isLightOn);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.widgets_off_state, MainActivityTest.image(widget));
	}

	@Test
	public void appStopAndTorchSetTheWidgetImage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivityTest.tap(controller.get(), R.id.btn_flash_light_toggle);
		View widget = placeWidget();
		// Placed after the torch came on, the widget still shows the off image until the activity
		// stops and updates it.
		assertEquals(R.drawable.widgets_off_state, MainActivityTest.image(widget));
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.widgets_on_state, MainActivityTest.image(widget));
		controller.restart().resume();
		// A tap in the activity turns the torch off and updates the widget at once.
		MainActivityTest.tap(controller.get(), R.id.btn_flash_light_toggle);
		assertEquals(R.drawable.widgets_off_state, MainActivityTest.image(widget));
	}

	@Test
	public void resumeAfterWidgetKeepsTorchOnInLedMode() {
		// Screen mode is saved first; the widget tap lights the torch, and starting the activity
		// switches the saved mode to LED with the torch kept on.
		Util.spPutInt(app, Ct.LIGHT_MODE, Ct.SCREEN);
		tap(placeWidget());
		MainActivity main = MainActivityTest.start();
		assertEquals(Ct.LED, Util.spGetInt(app, Ct.LIGHT_MODE, 0));
		assertTrue(FlashlightWidgetReceiver.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FlashlightWidgetReceiver.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.power_on, MainActivityTest.image(main.btnFlashLightToggle));
		assertEquals(R.drawable.torch_active, MainActivityTest.image(main.imgTorch));
	}

	@Test
	public void volumeChangesAreToldApartRepeatsDroppedAndHandedToUpdateService() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// stderr is captured to read the logged lines and restored in finally, even when an
		// assertion fails.
		System.setErr(new PrintStream(log, true));
		try {
			// 3 and 5 each rise, the repeated 5 is dropped and 2 falls, giving two up lines and
			// one down line.
			for (int volume : new int[] {3, 5, 5, 2}) {
				app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
						.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume));
				shadowOf(Looper.getMainLooper()).idle();
			}
			new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
			// Exactly three UpdateService starts are queued, each built and run here, and none
			// after them.
			for (int i = 0; i < 3; i++) {
				Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
				Robolectric.buildService(UpdateService.class, service).create().startCommand(0, i);
			}
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
			// The system restarts the sticky service with a null intent.
			Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 3);
		} finally {
			System.setErr(err);
		}
		// Only lines ending in "Key Pressed..." are compared, in the order they were logged.
		String[] keys = Arrays.stream(log.toString().split("\n")).filter(line -> line.endsWith("Key Pressed...")).toArray(String[]::new);
		assertEquals(Arrays.asList("Up Key Pressed...", "Up Key Pressed...", "D Key Pressed..."), Arrays.asList(keys));
		assertTrue(log.toString().contains("abc       " + Intent.ACTION_MEDIA_BUTTON));
	}
}
