/*
 * Drives the app through a scripted session: run places a widget, sets up the device, opens the
 * launch intent, then hands each step to perform and prints each result through report. The task
 * list acts as the back stack of activity controllers; open pushes onto it, pausing and stopping
 * the one below, and back pops it and brings the one below back. After each step, perform advances
 * the main looper 100 ms, runs every service the step started and opens any activity the front one
 * started. report reads main's screenLightState, so a MainActivity must have been opened before
 * the first report.
 */
package com.fenlenex.LEDFlashLight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: runs the app under Robolectric as Android would. It places a home-screen
 * widget, gives the device's part, launches the manifest's launcher activity, then performs the
 * steps of -Dsteps in order (see README.md). After the start and each step it prints the state and
 * saves the front screen as a PNG under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();
	/** The task's activities, the front one last. */
	private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
	/**
	 * Set only when a MainActivity is opened, and kept after it leaves the task, so report can
	 * still read it on the home screen.
	 */
	private MainActivity main;
	/**
	 * Id of the widget placed in run; the widget step clicks its view and report reads its image.
	 */
	private int widgetId;
	/**
	 * Numbers the screenshots in the order they are taken, e.g. 1-start.png, then 2-shake.png.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		// Placed before the app starts, so any widget update the app makes from launch onward
		// reaches this id.
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(LedTorchWidgetProvider.class, R.layout.widgetlayout);
		// The level and temperature system properties default to 80 percent and 315 tenths;
		// Integer.getInteger returns the default when a property is absent or not a number.
		Device.setUp(Integer.getInteger("level", 80), Integer.getInteger("temperature", 315));
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		report("start");
		// Steps are split on whitespace, e.g. -Dsteps="shake back" runs shake, then back; an empty
		// property splits to one empty string, which is skipped.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (!step.isEmpty()) {
				perform(step);
				report(step);
			}
		}
	}

	private void perform(String step) throws Exception {
		// A step is a name, or name:argument for volume, row and seek; a missing argument throws
		// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
		String[] parts = step.split(":");
		switch (parts[0]) {
		case "back":
			back();
			break;
		case "shake":
			// 50 m/s² beyond gravity is above every threshold in SettingsTest's bands, the highest
			// being 45.
			Device.jolt(50);
			break;
		case "widget":
			shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).performClick();
			break;
		case "volume":
			// The broadcast the system sends when the volume changes, carrying the new stream
			// volume from the argument.
			app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
					.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", Integer.parseInt(parts[1])));
			break;
		case "row":
			ListView list = front().findViewById(R.id.listview);
			int row = Integer.parseInt(parts[1]);
			// getChildAt counts only visible rows, so the first visible position is subtracted:
			// row 5 with row 2 first visible is child 3.
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
			break;
		case "seek":
			// A disabled slider does not move.
			SeekBar bar = front().findViewById(R.id.seekBar);
			if (!bar.isEnabled())
				break;
			// Start, move, then stop, as a drag does, so a listener that reads the progress in
			// onStopTrackingTouch sees the new value.
			SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
			listener.onStartTrackingTouch(bar);
			bar.setProgress(Integer.parseInt(parts[1]));
			listener.onStopTrackingTouch(bar);
			break;
		default:
			// Any other step is a view id name, e.g. "screen" for R.id.screen; getIdentifier
			// returns 0 for an unknown name.
			int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog sits above the front activity, so its views are searched instead.
			View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : front().findViewById(id);
			view.performClick();
		}
		// Lets work that the step posted or delayed by up to 100 ms run before started services
		// and activities are collected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The system runs each service that the step started.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			// Created and started with flags 0 and start id 1, as the system would after
			// startService.
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		// An activity that the front one started comes to the front.
		Intent started = task.isEmpty() ? null : shadowOf(front()).getNextStartedActivity();
		if (started != null)
			open(started);
	}

	/**
	 * Requires a non-empty task; on an empty one get(-1) throws IndexOutOfBoundsException, as does
	 * front.
	 */
	private ActivityController<? extends Activity> top() {
		return task.get(task.size() - 1);
	}

	private Activity front() {
		return top().get();
	}

	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = task.isEmpty() ? null : top();
		if (below != null)
			below.pause();
		// setup takes the new activity through create, start and resume before the one below is
		// stopped, the order Android uses.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		task.add(controller);
		if (controller.get() instanceof MainActivity)
			main = (MainActivity) controller.get();
		if (below != null)
			below.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Back goes to the front activity; when it finishes, the one below comes back. */
	private void back() {
		ActivityController<? extends Activity> top = top();
		top.get().onBackPressed();
		// An activity that handles back without finishing stays in front and the task is left
		// unchanged.
		if (!top.get().isFinishing())
			return;
		task.remove(top);
		// The leaving activity pauses, the one below restarts and resumes, and only then is the
		// leaving one stopped and destroyed.
		top.pause();
		if (!task.isEmpty())
			top().restart().resume();
		top.stop().destroy();
	}

	private void report(String step) throws Exception {
		// -1 when the brightness setting was never written.
		int brightness = android.provider.Settings.System.getInt(app.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
		ImageView widget = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		int widgetImage = shadowOf(widget.getDrawable()).getCreatedFromResId();
		// The step name is padded to 22 characters so the columns line up.
		System.out.printf("%-22s torch %s, mode %s, screen light %s, brightness %d, widget %s, front %s%n", step,
				FlashlightWidgetReceiver.isLightOn ? "on" : "off",
				Util.spGetInt(app, Ct.LIGHT_MODE, Ct.LED) == Ct.SCREEN ? "SCREEN" : "LED",
				main.screenLightState ? "on" : "off", brightness, app.getResources().getResourceEntryName(widgetImage),
				task.isEmpty() ? "home screen" : front().getClass().getSimpleName());
		// On the home screen there is no window to draw, so only the text line is printed.
		if (task.isEmpty())
			return;
		View screen = front().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is drawn centred over the screen dimmed with 60 percent black; a
		// 400-pixel-wide dialog on a 480-pixel screen is shifted 40 pixels right.
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// Colons become dashes, so the third shot of seek:40 is saved as 3-seek-40.png.
		File file = new File("target/start/" + ++shots + "-" + step.replace(':', '-') + ".png");
		// Creates target/start on the first save; later calls find it present.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen: " + file);
	}
}
