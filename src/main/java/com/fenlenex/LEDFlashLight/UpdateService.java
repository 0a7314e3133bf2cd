/*
 * Started service that logs the "screen_state" string extra from each start intent to standard
 * error. On creation it stores the audio manager and a component name for RemoteControlReceiver.
 */
package com.fenlenex.LEDFlashLight;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

public class UpdateService extends Service{
    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	    mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    mRemoteControlResponder = new ComponentName(getPackageName(),RemoteControlReceiver.class.getName());
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Reads the "screen_state" extra; a restart of the sticky service passes a null intent.
		String screenState = intent == null ? null : intent.getStringExtra("screen_state");
		System.err.println("abc       "+screenState);
	}
}
