/*
 * Stand-in for the Mobclix ad SDK's banner view (an ad service, not rebuilt here): a plain empty
 * view that loads nothing, so it never calls its listeners.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MobclixAdView extends FrameLayout {

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
		return true;
	}
}
