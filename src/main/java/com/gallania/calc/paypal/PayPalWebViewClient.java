package com.gallania.calc.paypal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient overriding shouldOverrideUrlLoading(WebView, String) to load
 * every url in the current WebView.<br>
 */
public class PayPalWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		view.loadUrl(url);
		return true;
	}

}
