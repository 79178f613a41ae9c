/*
 * Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt here): a plain empty
 * view that loads nothing. Only the members the program calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad is fetched or shown. */
	public void loadAd(AdRequest request) {
	}
}
