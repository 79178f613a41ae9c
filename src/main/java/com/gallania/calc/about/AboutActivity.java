/*
 * Shows the app's about page in a WebView and gives it a menu for feedback, licence and release
 * notes. onCreate picks an HTML asset by the language string, turns on JavaScript and registers a
 * bridge so the page can start the PayPal screen. Menu choices go through onOptionsItemSelected.
 * Those actions go to the shared CalcMemSingleton, except "what's new", which goes through the
 * managed-dialog path showDialog → onCreateDialog.
 */
package com.gallania.calc.about;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.NormalWebViewClient;
import com.gallania.calc.paypal.PayPalActivity;
import com.gallania.com.R;

import org.apache.commons.lang.StringUtils;

/**
 * About activity. Instanciate HTML page, add all listeners to menu buttons.
 */
public class AboutActivity extends Activity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_WHATS_NEW = 0;
	private WebView wv;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		this.requestActionBarFeature();
		
		setContentView(R.layout.second_about_dialog);

		CalcMemSingleton app = getApp();
		setTitle(app.getFullTitle());
		
		// Builds the asset name from the "lang" resource: "fr" gives about/index_fr.html, and a
		// blank value gives about/index.html.
		String aboutIndexFile = "about/index";
		String langCode = getString(R.string.lang);
		if (StringUtils.isBlank(langCode) == false) {
			aboutIndexFile += "_" + langCode;
		}
		aboutIndexFile += ".html";

		wv = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = wv.getSettings();
		// Needed so the page's script can reach the AndroidInterface bridge added below.
		webSettings.setJavaScriptEnabled(true);

		wv.setWebViewClient(new NormalWebViewClient());
		// The page calls AndroidInterface.buyIt() to open the PayPal activity.
		wv.addJavascriptInterface(new JavaScriptBuyIt(), "AndroidInterface");
		wv.loadUrl("file:///android_asset/" + aboutIndexFile); //$NON-NLS-1$

		// If tooltips are active
		if (getApp().isTooltipsMode()) {
			Toast.makeText(this, R.string.leave_feedbacks_button, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Make the actionbar appears when onCreate is called!
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void requestActionBarFeature() {
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.about_menu, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed here.
		switch (item.getItemId()) {
		case R.id.mnu_feedbacks:
			getApp().functionSendFeedbacks(this);
			break;

		case R.id.mnu_licence:
			getApp().functionRequestLicence(this);
			break;

		case R.id.mnu_whats_new:
			showDialog(DIALOG_WHATS_NEW);
			break;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Called by the framework the first time showDialog uses this id; any other id yields
		// null.
		case DIALOG_WHATS_NEW:
			dialog = getApp().buildWhatsNewDialog(this);
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * JavaScript bridge exposed to the about page
	 */
	class JavaScriptBuyIt {

        /**
         * Without this annotation, newer platform levels hide the method from the page's
         * JavaScript.
         */
        @JavascriptInterface
        public void buyIt() {
        	Intent intent = new Intent(AboutActivity.this, PayPalActivity.class);
        	startActivity(intent); 
        }
	};
}
