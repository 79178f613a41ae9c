/*
 * Probes whether a WebView can be created here and hides the visible bottom ad view if not.
 */
package com.gallania.calc.utils;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.gallania.com.R;

public class AdsHelper {

	public static final void fixAdsProblemWithWebView(Activity activity) {
		final View bottomAdsView = activity.findViewById(R.id.bottom);
		// The probe runs only when the view exists and is VISIBLE.
		if ((bottomAdsView != null) && (bottomAdsView.getVisibility() != View.GONE)
				&& (bottomAdsView.getVisibility() != View.INVISIBLE)) {
			boolean doException = false;
			try {
				final WebViewDatabase webViewDB = WebViewDatabase
						.getInstance(activity);
				if (webViewDB == null) {
					doException = true;
				}
				// A throwaway WebView is created, cleared and destroyed as the probe; any
				// Throwable counts as failure.
				final WebView webView = new WebView(activity);
				webView.clearCache(true);
				webView.destroy();
			} catch (final Throwable t) {
				doException = true;
			}
			// Hide the ad view when WebView is not usable
			if (doException) {
				// INVISIBLE keeps the view's layout space, unlike GONE.
				bottomAdsView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
