/*
 * Stand-in for the Mobclix ad SDK's listener (an ad service, not rebuilt here): the callbacks the
 * program implements. The stand-in views never call them, since they load no ad.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	String keywords();

	String query();

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String str);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	void onSuccessfulLoad(MobclixAdView adView);
}
