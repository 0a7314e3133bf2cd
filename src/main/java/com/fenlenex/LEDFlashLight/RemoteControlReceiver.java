/*
 * Reacts to volume-change broadcasts by reading the new stream volume, ignoring a repeat of the
 * last value, logging whether it rose or fell, and starting UpdateService with a media-button
 * marker extra.
 */
package com.fenlenex.LEDFlashLight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControlReceiver extends BroadcastReceiver 
{
	 /**
	  * Static, so the last seen volume survives across receiver instances within the process.
	  */
	 static int currentValue;
	 static int prevValue;
	public RemoteControlReceiver() 
	{
	 super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()))
		{
			return ;
		}
		int intValue=(Integer) intent.getExtras().get("android.media.EXTRA_VOLUME_STREAM_VALUE");
		
		if(currentValue==intValue)return;
		currentValue=intValue;
		
		if(prevValue<currentValue)
		{
			System.err.println("Up Key Pressed...");
		}
		else
		{
			System.err.println("D Key Pressed...");
		}
		System.err.println("abc       "+ intValue);
		        
	 Intent i=new Intent(context, UpdateService.class);
		i.putExtra("screen_state", Intent.ACTION_MEDIA_BUTTON);
		context.startService(i);
		 
		prevValue=currentValue;
		
	}

}
