package com.gallania.calc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.webkit.WebView;

/**
 * Pages (file, http, https) open in the WebView itself; other links (mailto, market...) are handed
 * to the application that takes them.
 */
public class NormalWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		if ("file".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// nothing takes this link
		}
		return true;
	}
}
