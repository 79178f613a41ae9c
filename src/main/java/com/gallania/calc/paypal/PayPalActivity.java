/*
 * Shows the payment pages in a WebView when the device is online, and otherwise shows an error
 * dialog whose OK button closes the activity. showPayPalChoice builds the first URL from the
 * language resource and the app's serial number, or reloads the URL saved in onSaveInstanceState
 * when the activity is recreated. The Back key walks the WebView history but closes the activity
 * from the success page. Page scripts call cancel() on the JavaScript bridge to close the
 * activity, and that call marks the user as registered if the success page is showing.
 */
package com.gallania.calc.paypal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.utils.StringUtils;
import com.gallania.com.R;

/**
 * Simple activity wrapping a WebView configured to load the payment pages.<br>
 */
public class PayPalActivity extends Activity {

	/**
	 * Query parameters lang and custom are appended to this in showPayPalChoice.
	 */
	private static final String URL_FIRST_PAGE = "http://www.payments.example/calculatorMem/paymentFormControler.php";
	private static final int ID_DIALOG_NO_NETWORK = 0;

	/**
	 * Stays null when there was no network at creation, which is why onKeyDown and
	 * onSaveInstanceState test it before use.
	 */
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.paypal);

		if (getApp().isConnected()) {
			showPayPalChoice(savedInstanceState);
		} else {
			showDialog(ID_DIALOG_NO_NETWORK);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandled = false;
		// Back is intercepted only when the WebView has history to go back to; otherwise the
		// default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebView != null && mWebView.canGoBack()) {
			// On the success page, Back closes the activity rather than stepping back through the
			// payment history.
			if (isAtPaymentSuccessPage()) {
				finish();
			} else {
				mWebView.goBack();
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	private boolean isAtPaymentSuccessPage() {

		// The match is on a substring, so the page name still matches when followed by a query
		// string.
		return mWebView.getUrl().indexOf("paymentSuccess.php") != -1;
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			// showPayPalChoice reads this key back when the activity is recreated.
			outState.putString("currentUrl", mWebView.getUrl());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {

		case ID_DIALOG_NO_NETWORK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.error);
			String errMsg = getString(R.string.error_msg_no_network);
			builder.setMessage(errMsg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							PayPalActivity.this.finish();
						}
					});
			dialog = builder.create();
			break;
		default:
			// Any id other than the no-network dialog yields no dialog.
			dialog = null;
		}
		return dialog;
	}

	protected void showPayPalChoice(Bundle savedInstanceState) {

		// Title bar
		CalcMemSingleton app = getApp();
		setTitle(app.getFullTitle());

		// Language
		String langCode = getString(R.string.lang);
		// Falls back to English when the lang resource is blank.
		if (StringUtils.isBlank(langCode)) {
			langCode = "en";
		}

		// First page, or the page shown before the activity was recreated
		String url;
		if (savedInstanceState == null) {
			// For example, lang "fr" and serial S give URL_FIRST_PAGE + "?lang=fr&custom=S".
			url = URL_FIRST_PAGE + "?lang=" + langCode + "&custom="
					+ getApp().getSerialNumber();
		} else {
			url = savedInstanceState.getString("currentUrl");
		}

		mWebView = (WebView) findViewById(R.id.webview);
		// The client loads every link inside this WebView.
		mWebView.setWebViewClient(new PayPalWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Page scripts reach cancel() as AndroidInterface.cancel().
		mWebView.addJavascriptInterface(new JavaScriptCloseWindow(),
				"AndroidInterface");
		mWebView.loadUrl(url);
	}

	class JavaScriptCloseWindow {

		@JavascriptInterface
		public void cancel() {

			// The result is RESULT_CANCELED even after a successful payment; success is recorded
			// through setRegisteredUser instead.
			setResult(RESULT_CANCELED);
			mWebView.clearHistory();

			// This check must run before finish(), while the WebView still shows the last page.
			if (isAtPaymentSuccessPage()) {
				getApp().setRegisteredUser(true);
			}

			PayPalActivity.this.finish();
		}
	}

}
