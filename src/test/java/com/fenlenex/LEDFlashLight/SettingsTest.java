/*
 * Robolectric tests of the Settings list: its six rows, the four switches saved to shared
 * preferences, the slider that sets shake sensitivity and the about dialog. setUp resets the
 * device through MainActivityTest.freshDevice and builds a fresh Settings activity, keeping its
 * list for the helpers. tapRow clicks a row and runs the looper, slider finds the seek bar in row
 * 4, and slide sets it and ends the touch so it saves. The band test drives AccelerometerManager
 * directly with Util.setThreshold and counts the shakes it reports.
 */
package com.fenlenex.LEDFlashLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ListView list;

	@Before
	public void setUp() {
		MainActivityTest.freshDevice();
		list = Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.listview);
	}

	private void tapRow(int row) {
		// Child index equals row only while the list starts at row 0, as it does with all six rows
		// on screen.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private SeekBar slider() {
		return list.getChildAt(4).findViewById(R.id.seekBar);
	}

	private void slide(int progress) {
		SeekBar bar = slider();
		bar.setProgress(progress);
		// Only the end of the touch is sent, which is where the level is saved.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void rowsFlipAndSaveTheirSwitches() {
		assertEquals(6, list.getAdapter().getCount());
		String[] keys = {Ct.VIBRATION_STATE, Ct.IS_VOLUME_ENABLE, Ct.KEEP_SCREEN_ON_STATE, Ct.IS_SHAKE_ENABLE};
		for (int row = 0; row < keys.length; row++) {
			tapRow(row);
			// The default true means a false read proves false was written.
			assertFalse(keys[row], Util.spGetBoolean(app, keys[row], true));
			assertFalse(keys[row], ((CheckBox) list.getChildAt(row).findViewById(R.id.check_box)).isChecked());
		}
		// Row 3 has just turned shake off, so the slider is disabled; turning it back on enables
		// it.
		assertFalse(slider().isEnabled());
		tapRow(3);
		assertTrue(Util.spGetBoolean(app, Ct.IS_SHAKE_ENABLE, false));
		assertTrue(slider().isEnabled());
	}

	@Test
	public void sliderSavesSensitivityAndSetsTheShakeThreshold() {
		slide(0);
		// Progress 0 is saved and shown as 1, the lowest level.
		assertEquals(1, Util.spGetInt(app, Ct.SHAKE_SENSITIVITY_LEVEL, 0));
		assertEquals(1, slider().getProgress());
		MainActivityTest.start();
		// At the lowest level a 44 jolt stays under the threshold, while at level 100 a 6 jolt
		// exceeds it.
		Device.jolt(44);
		assertFalse(FlashlightWidgetReceiver.isLightOn);

		slide(100);
		assertEquals(100, Util.spGetInt(app, Ct.SHAKE_SENSITIVITY_LEVEL, 0));
		Device.jolt(6);
		assertTrue(FlashlightWidgetReceiver.isLightOn);
	}

	@Test
	public void sensitivityBandsPickTheThresholdFirstMatchWinning() {
		List<Float> shakes = new ArrayList<>();
		// Sets AccelerometerManager's sensor manager and sensor, which startListening needs.
		AccelerometerManager.isSupported(app);
		AccelerometerManager.startListening(new AccelerometerListener() {
			public void onAccelerationChanged(float x, float y, float z) {
			}

			public void onShake(float force) {
				shakes.add(force);
			}
		});
		// level, threshold: where two bands meet, the first one's value holds.
		int[][] bands = {{11, 45}, {12, 40}, {20, 40}, {30, 35}, {40, 30}, {50, 25}, {60, 20}, {70, 15}, {80, 10}, {90, 8}, {92, 5}};
		for (int[] band : bands) {
			Util.setThreshold(band[0]);
			int before = shakes.size();
			// One jolt 0.5 under the band's threshold and one 0.5 over, so exactly one shake is
			// reported per band, e.g. 34.5 and 35.5 at level 30.
			for (float force : new float[] {band[1] - 0.5f, band[1] + 0.5f}) {
				// 50 ms between jolts so an earlier shake does not hold off the next through the
				// interval.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Device.jolt(force);
			}
			assertEquals("level " + band[0], before + 1, shakes.size());
		}
	}

	@Test
	public void aboutRowOpensDialogThatOkCloses() {
		// Row 5 is the about row.
		tapRow(5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_ok2).performClick();
		assertFalse(dialog.isShowing());
	}
}
