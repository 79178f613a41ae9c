/*
 * Shows banner ads only when the app singleton reports no pro version, no registered user and no
 * in-app premium purchase; each public method re-checks those three flags itself. One method
 * probes WebView creation and hides the bottom panel if the probe fails. Another sends an ad
 * request to the banner_ads view. The third inflates the ad layout into a container after a short
 * delay and then calls loadAds.
 */
package com.dradenia.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

public class AdsUtils {

	/**
	 * The goal of this method is to fix buggy/evil Android WebView issue resulting in Google AdView/AdRequest object
	 * creation from a WebView underlying class. This will hide advertizing panel for buggy devices.
	 * 
	 * @param activity
	 *            the main activity
	 */
	public static final void fixAdsProblemWithWebView(Activity activity) {
		CalcMemSingleton app = CalcMemSingleton.getInstance(activity.getApplication());

		if (!app.isProVersion() && !app.isRegisteredUser() && !app.isInAppPremiumPurchased()) {

			View bottomView = activity.findViewById(R.id.bottom);
			// Only a panel that exists and is currently VISIBLE is probed, so an already hidden
			// panel is left untouched.
			if (bottomView != null && bottomView.getVisibility() != View.GONE && bottomView.getVisibility() != View.INVISIBLE) {

				boolean hideAdvertizingView = false;

				try {
					// A null database marks the device for hiding, but the WebView probe below
					// still runs.
					WebViewDatabase webViewDB = WebViewDatabase.getInstance(activity);
					if (webViewDB == null) {
						hideAdvertizingView = true;
					}
					// Creating, clearing and destroying a throwaway WebView exercises the WebView
					// stack without keeping it.
					WebView wv = new WebView(activity);
					wv.clearCache(true);
					wv.destroy();
				} catch (Throwable ignored) {
					// Catching Throwable also covers Errors, so any failure in the probe hides the
					// panel instead of crashing the activity.
					hideAdvertizingView = true;
				}

				if (hideAdvertizingView) {
					// INVISIBLE keeps the panel's layout space, and a later call sees it hidden
					// and skips the probe.
					bottomView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public static final void loadAds(Activity activity) {
		CalcMemSingleton app = CalcMemSingleton.getInstance(activity.getApplication());
		if (!app.isProVersion() && !app.isRegisteredUser() && !app.isInAppPremiumPurchased()) {

			// load Google AdView
			AdView adView = (AdView) activity.findViewById(R.id.banner_ads);
			if (adView != null) {
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID")
						.build();
				adView.loadAd(adRequest);
			}

		}
	}

	public static final void addAdsToView(final Activity activity, int id) {
		CalcMemSingleton app = CalcMemSingleton.getInstance(activity.getApplication());
		if (!app.isProVersion() && !app.isRegisteredUser() && !app.isInAppPremiumPurchased()) {

			final ViewGroup parent = (ViewGroup) activity.findViewById(id);

			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// inflate and load the ads shortly after, on the UI thread
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					inflater.inflate(R.layout.advertizing, parent);

					// Runs after inflation so that a banner_ads view added by the inflated layout
					// can already be found.
					loadAds(activity);
				}
			}, 100L);

		}
	}

}
