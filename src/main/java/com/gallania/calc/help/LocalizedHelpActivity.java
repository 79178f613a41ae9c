/*
 * Shows a help page from the app's bundled assets in a WebView. The page comes from the
 * "help_context" intent extra, defaulting to "index", and a language-specific copy is preferred
 * whenever that asset exists. onCreate works out the path and loads it into wv. onKeyDown later
 * reads wv so that Back walks the page history first. The options menu opens two external pages or
 * runs the app's feedback function.
 */
package com.gallania.calc.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.NormalWebViewClient;
import com.gallania.calc.utils.StringUtils;
import com.gallania.com.R;

public class LocalizedHelpActivity extends Activity {
	
	private WebView wv;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        CalcMemSingleton app = getApp();
        setTitle(app.getFullTitle());
        
        // Example: the extra "memory" gives "memory.html", which loads as "help/memory.html"
        // unless the localized copy is found among the assets.
        String helpFilename = getHelpContextFile() + ".html";
        String helpFolderAndFile = getHelpFolderNotLocalized() + helpFilename;
        if (app.isAssetExists(getHelpFolderLocalized() + helpFilename)) {
        	helpFolderAndFile = getHelpFolderLocalized() + helpFilename;
        }
        
        wv = (WebView) findViewById(R.id.webview);
        wv.setWebViewClient(new NormalWebViewClient());
        wv.getSettings().setBuiltInZoomControls(true); 
        wv.loadUrl("file:///android_asset/" + helpFolderAndFile);
    }
	
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
	
	private String getHelpContextFile() {
		String contextFile = "index";
		// A missing or blank extra leaves the "index" default in place.
		String hlpCtx = getIntent().getStringExtra("help_context");
		if (! StringUtils.isBlank(hlpCtx)) {
			contextFile = hlpCtx;
		}
		return contextFile;
	}
	
	private String getHelpFolderLocalized() {
		String helpFolder = "help/";
		// With R.string.lang set to "fr" this returns "help-fr/". A blank value returns "help/",
		// so the localized and plain lookups then point at the same file.
		String langCode = getResources().getString(R.string.lang);
		if (StringUtils.isNotBlank(langCode)) {
			helpFolder = "help-" + langCode + "/";
		}
		
		return helpFolder;
	}
	
	private String getHelpFolderNotLocalized() {
		return "help/";
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = true;
        // Back goes back a page only while the WebView has history. Every other key, and Back on
        // the first page, falls through to the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) { 
        	wv.goBack();		
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.mnu_help_facebook:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://social.example/pages/help-page"));
			startActivity(intent);
			break;
		case R.id.mnu_help_youtube:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://video.example/playlist?list=help-playlist"));
			startActivity(intent);
			break;
		case R.id.mnu_feedbacks:
			getApp().functionSendFeedbacks(this);
			break;
		default:
			// do not handle anything
			break;
		}
		// Returns true even for unrecognised items, so the event counts as consumed in every case.
		return true;
	}

}
