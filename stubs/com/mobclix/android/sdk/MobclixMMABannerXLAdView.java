/*
 * Stand-in for the Mobclix ad SDK's 300x50 banner (an ad service, not rebuilt here): a plain empty
 * view that loads nothing.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
