// Stand-in for the Google Mobile Ads banner: no registry here serves the SDK and ads are not rebuilt.
// A layout can hold it; an ad never loads, so its listener is never called and it stays as the layout sets it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}
}
