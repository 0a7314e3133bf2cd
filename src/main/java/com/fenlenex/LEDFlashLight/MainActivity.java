/*
 * Main torch screen, which drives either the camera LED or a full-brightness white screen, chosen
 * by the LIGHT_MODE preference. The LED goes through FlashlightWidgetReceiver's static camera and
 * isLightOn flag. Button taps, shakes from AccelerometerManager and the back key all go through
 * ToggleState, ToggleLED or ToggleScreen. ToggleScreen pairs screen mode with a wake lock and
 * saves the system brightness so it can be restored. Battery broadcasts update the level and
 * temperature views while resumed, and LED changes, onStop and onDestroy broadcast which widget
 * image to show.
 */
package com.fenlenex.LEDFlashLight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements AccelerometerListener so AccelerometerManager can deliver shakes, and handles clicks
 * for the views registered in onCreate.
 */
public class MainActivity extends Activity implements
		AccelerometerListener, View.OnClickListener {

	TextView tvBattery;
	TextView tvTemperature;
	ImageView imgBattery;
	ImageView imgTemp;
	Vibrator vib;
	MediaPlayer mp;
	RelativeLayout mainLayout;
	/**
	 * True while the white-screen light is on; flipped only by ToggleScreen.
	 */
	boolean screenLightState;
	/**
	 * Created and acquired only when screen mode starts with the keep-screen-on preference set;
	 * each acquireLock replaces the reference.
	 */
	PowerManager.WakeLock mWakeLock;
	boolean isShakeEnable;
	ImageView imgTorch;
	ImageView imgScreen;
	Button btnFlashLightToggle;
	View infoView;
	AudioManager mAudioManager;
	ComponentName mRemoteControlResponder;
	
	
	private InterstitialAd interstitialAd;
	private AdView adview;
	
	
	private AdView AdView;
	private TextView buildVersion;
	private TextView privacy_policy;
	
	/**
	 * Set for one second after an accepted shake so repeated shake events in that window are
	 * ignored.
	 */
	boolean isShakeProgress=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		setContentView(R.layout.final_layout);
		
		Window win = getWindow();
		win.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		
		PackageManager pm = getPackageManager();
		mRemoteControlResponder=new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		mp=MediaPlayer.create(this, R.raw.sound);
		imgBattery = (ImageView) findViewById(R.id.img_battery);
		tvBattery = (TextView) findViewById(R.id.tv_battery);

		imgTemp = (ImageView) findViewById(R.id.img_temperature);
		tvTemperature = (TextView) findViewById(R.id.tv_temperature);

		infoView = findViewById(R.id.info_view);
		
		
		findViewById(R.id.btn_settings).setOnClickListener(this);
		imgTorch = (ImageView) findViewById(R.id.led);
		imgTorch.setOnClickListener(this);

		imgScreen = (ImageView) findViewById(R.id.screen);
		imgScreen.setOnClickListener(this);
		
		btnFlashLightToggle = (Button) findViewById(R.id.btn_flash_light_toggle);
		btnFlashLightToggle.setOnClickListener(this);
		
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		
		adview=(AdView) findViewById(R.id.banner_ad);
		
		// The banner stays at its layout visibility until an ad has loaded, then is made visible.
		adview.setAdListener(new AdListener()
		{
			
			@Override
			public void onAdLoaded() {
				adview.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		adview.loadAd(new AdRequest.Builder().build());
		 
		
		// First check if device is supporting flashlight or not
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Log.e("err", "Device has no camera!");
			return;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// isLightOn is static and shared with the widget receiver, so a torch turned on from the
		// widget is seen here and LED mode is stored.
		if (FlashlightWidgetReceiver.isLightOn) {
			Util.spPutInt(MainActivity.this, Ct.LIGHT_MODE,Ct.LED);
			try {
				FlashlightWidgetReceiver.onLight(this);
			} catch (Exception e) {
			}
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.power_on);
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			 
			// LED and screen light are kept exclusive, so a screen light still on is turned off.
			if (screenLightState)
				ToggleScreen();
		} else if (screenLightState) {
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.power_tp);
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			// Releasing first keeps a second lock from being left held when acquireLock creates a
			// new one.
			releaseLock();
			acquireLock();
		} else {
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.button_light_state_off);
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
		updateButtonState();
		if (AccelerometerManager.isSupported(this)) 
		{
			//start Lister
			AccelerometerManager.startListening(this);
			// Listening starts whenever an accelerometer exists; the stored sensitivity is applied
			// only when shake is enabled (default true), and onShake checks the flag again.
			if(Util.spGetBoolean(this, Ct.IS_SHAKE_ENABLE, true))
			{
				Util.setThreshold(Util.spGetInt(this, Ct.SHAKE_SENSITIVITY_LEVEL, Ct.DEFAULT_SHAKE_SENSITIVITY));
			}
		}
		 
		// Registered here and unregistered in onPause, so readings update only in the foreground;
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest value at once.
		MainActivity.this.registerReceiver(this.batteryInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AccelerometerManager.stopListening();
		unregisterReceiver(this.batteryInfoReceiver);
	}
 
	@SuppressLint("InvalidWakeLockTag")
	private void acquireLock() 
	{
		// Keep-screen-on defaults to true; when it is off no lock is created and mWakeLock keeps
		// its previous value.
		if (Util.spGetBoolean(this, Ct.KEEP_SCREEN_ON_STATE, true)) 
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag ScreenLight");
			mWakeLock.acquire();
		}

	}

	private void releaseLock() {
		// isHeld avoids releasing a lock that is not held, which throws for a reference-counted
		// wake lock.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}

	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division drops the
			// fraction, e.g. 347 becomes 34.
			int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			temp = temp / 10;
			tvTemperature.setText(temp + " ℃");
			setTemp(temp);

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			tvBattery.setText(level + "%");
			setBatteryIcon(level);

		}
	};

	/**
	 * Sends "Home" with the image for the current LED state; FlashlightWidgetReceiver's "Home"
	 * branch only sets that image instead of toggling the light.
	 */
	private void updateWidget() {
		if (FlashlightWidgetReceiver.isLightOn) {
			updateAllWidgets("Home", R.drawable.widgets_on_state);
		} else {
			updateAllWidgets("Home", R.drawable.widgets_off_state);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		updateWidget();

	}

	/**
	 * Thresholds are checked in order, e.g. 50 gives battery_60, 70 through 95 give battery_80 and
	 * 96 gives battery_100.
	 */
	private void setBatteryIcon(int level) {
		if (level < 15)
			imgBattery.setImageResource(R.drawable.battery_10);
		else if (level < 30)
			imgBattery.setImageResource(R.drawable.battery_20);
		else if (level < 49)
			imgBattery.setImageResource(R.drawable.battery_40);
		else if (level < 70)
			imgBattery.setImageResource(R.drawable.battery_60);
		else if (level > 95)
			imgBattery.setImageResource(R.drawable.battery_100);
		else
			imgBattery.setImageResource(R.drawable.battery_80);

	}

	/**
	 * Below 40 °C shows the normal image; 40 and above shows the high one.
	 */
	private void setTemp(int temp) {
		if (temp < 40)
			imgTemp.setImageResource(R.drawable.temp_normal);
		else
			imgTemp.setImageResource(R.drawable.temp_high);
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {

	}

	@Override
	public void onShake(float force) 
	{
		// Read again on each shake so a change made in Settings applies without restarting the
		// activity.
		isShakeEnable=Util.spGetBoolean(this, Ct.IS_SHAKE_ENABLE, true);
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		if(isShakeEnable && !isShakeProgress)
		{
			
			isShakeProgress=true;
			// Ignore further shakes for one second
			Thread t=new Thread()
			{
				public void run() 
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isShakeProgress=false;
				};
			};
			t.start();
			
			
		// Runs on the calling thread right after the timer starts, not after the one-second delay.
		ToggleState();
			 
			
		 
		
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Turns off the LED and the screen light before the activity finishes.
		if (FlashlightWidgetReceiver.isLightOn)
		{
			ToggleLED();
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
		
		if (screenLightState)
			ToggleScreen();
		
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		
		super.onBackPressed();
		
	}

	@Override
	protected void onDestroy() {

		// With the torch on, ToggleLED switches it off and refreshes the widget; releaseLock then
		// drops any wake lock held by screen mode.
		if (FlashlightWidgetReceiver.isLightOn)
			ToggleLED();
		releaseLock();
		if (mp != null)
			mp.release();
		updateWidget();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) 
		{
		case R.id.btn_flash_light_toggle:
			// The volume preference (default true) gates only the click sound and the ad; the
			// toggle below always runs.
			if(Util.spGetBoolean(this,Ct.IS_VOLUME_ENABLE,true))
			{
				mp.start();
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			ToggleState();
			break;
		case R.id.btn_settings:
			startActivity(new Intent(MainActivity.this, Settings.class));
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			break;
		case R.id.led:

			// Already in LED mode: nothing changes, not even the light state.
			if (Util.spGetInt(MainActivity.this, Ct.LIGHT_MODE,Ct.LED) == Ct.LED)
				break;
			Util.spPutInt(MainActivity.this, Ct.LIGHT_MODE, Ct.LED);
			if (screenLightState)
				ToggleScreen();
			// Switching to LED mode also turns the torch on.
			if (!FlashlightWidgetReceiver.isLightOn)
			{
				ToggleLED();
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			updateButtonState();
			 
			break;
		case R.id.screen:
			if (Util.spGetInt(MainActivity.this, Ct.LIGHT_MODE,Ct.LED) == Ct.SCREEN)
				break;
			Util.spPutInt(MainActivity.this, Ct.LIGHT_MODE, Ct.SCREEN);
			
			// Switching to screen mode turns the LED off and the screen light on.
			if (FlashlightWidgetReceiver.isLightOn)
				ToggleLED();
			if (!screenLightState)
				ToggleScreen();
			updateButtonState();
			
			break;
		default:
			break;
		}
	}

	/**
	 * A stored value other than LED or SCREEN leaves both images unchanged.
	 */
	private void updateButtonState() {
		if (Util.spGetInt(MainActivity.this, Ct.LIGHT_MODE, Ct.LED) == Ct.LED) {
			imgTorch.setImageResource(R.drawable.torch_active);
			imgScreen.setImageResource(R.drawable.button_screen_state_off);
		} else if (Util.spGetInt(MainActivity.this, Ct.LIGHT_MODE, Ct.LED) == Ct.SCREEN) {
			
			imgTorch.setImageResource(R.drawable.button_led_state_off);
			imgScreen.setImageResource(R.drawable.scr_active);
		}
		
		 
	}

	/**
	 * Vibrates when enabled (default true), then toggles whichever light the stored mode selects;
	 * an unknown mode gets only the vibration.
	 */
	private void ToggleState() {
		if (Util.spGetBoolean(this, Ct.VIBRATION_STATE, true))
			vib.vibrate(Ct.DEFAULT_VIBRATION_TIME);
		switch (Util.spGetInt(this, Ct.LIGHT_MODE, Ct.LED)) {
		case Ct.LED:
			ToggleLED();
			break;
		case Ct.SCREEN:
			ToggleScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Exceptions from toggleLight are swallowed, so the button image follows isLightOn afterwards
	 * rather than the attempted action.
	 */
	private void ToggleLED() {
		try {
			FlashlightWidgetReceiver.toggleLight(this);
		} catch (Exception e) {

		}
		if (FlashlightWidgetReceiver.isLightOn)
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.button_light_state_on);
		else
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.button_light_state_off);
		updateWidget();
	}

	private void ToggleScreen() {
		releaseLock();// to release previous lock;
		if (screenLightState) {
			mainLayout.setBackgroundColor(getResources().getColor(
					R.color.background));
			// Restores the brightness saved when screen mode began, or DEFAULT_BRIGHTNESS_LEVEL if
			// none is stored.
			Util.setScreenBrightness(this, Util.spGetInt(this,Ct.CURRENT_BRIGHTNESS, Ct.DEFAULT_BRIGHTNESS_LEVEL));
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.button_light_state_off);

			imgTorch.setVisibility(View.VISIBLE);
			imgScreen.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.VISIBLE);
			screenLightState = false;

		} else {
			acquireLock();
			try {
				// Saves the system brightness setting before 255 is applied; if the setting is
				// missing, the default is saved instead.
				Util.spPutInt(this,Ct.CURRENT_BRIGHTNESS,android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS));
			} catch (android.provider.Settings.SettingNotFoundException e) {
				Util.spPutInt(this,Ct.CURRENT_BRIGHTNESS,Ct.DEFAULT_BRIGHTNESS_LEVEL);
			}
			Util.setScreenBrightness(this, 255);
			mainLayout.setBackgroundColor(android.graphics.Color.WHITE);
			btnFlashLightToggle
					.setBackgroundResource(R.drawable.power_tp);

			// Hides the mode selectors and info panel so only the white background and the power
			// button remain.
			imgTorch.setVisibility(View.INVISIBLE);
			imgScreen.setVisibility(View.INVISIBLE);
			infoView.setVisibility(View.INVISIBLE);

			screenLightState = true;
		}
	}

	/**
	 * The extras use the same keys that FlashlightWidgetReceiver.onReceive and
	 * LedTorchWidgetProvider.onReceive read.
	 */
	private void updateAllWidgets(String msg, int resId) {
		Intent actionIntent = new Intent(FlashlightWidgetReceiver.ACTION_UPDATE);
		actionIntent.putExtra("isOnBackKey", msg);
		actionIntent.putExtra("resId", resId);
		sendBroadcast(actionIntent);
	}
	
	 
}
