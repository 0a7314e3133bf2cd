// Stand-in for Google Analytics' EasyTracker: no registry here serves it and analytics are not rebuilt; nothing is recorded.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStop(Activity activity) {
	}
}
