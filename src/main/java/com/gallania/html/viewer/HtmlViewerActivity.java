/*
 * Displays an HTML document passed as the "html" intent extra in a WebView, with built-in zoom
 * controls on and JavaScript off. onCreate throws IllegalArgumentException when the extra is
 * missing or blank. The window title comes from the shared CalcMemSingleton. The options menu
 * offers a single feedback action, which is handed to that same singleton along with this
 * activity.
 */
package com.gallania.html.viewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.NormalWebViewClient;
import com.gallania.com.R;

import org.apache.commons.lang.StringUtils;

public class HtmlViewerActivity extends Activity {

    private WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestActionBarFeature();

        setContentView(R.layout.html_viewer);

        String htmlContent = getIntent().getStringExtra("html");
        if (StringUtils.isBlank(htmlContent)) {
            throw new IllegalArgumentException("Missing html extra parameter");
        }

        CalcMemSingleton app = getApp();
        setTitle(app.getFullTitle());

        wv = (WebView) findViewById(R.id.webview);

        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setJavaScriptEnabled(false);

        wv.setWebViewClient(new NormalWebViewClient());
        // Loaded as is, so '%' and '#' in the page are not read as URL escapes.
        wv.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

    }

    /**
     * TargetApi keeps lint quiet about FEATURE_ACTION_BAR, which exists from Honeycomb on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void requestActionBarFeature() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.html_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnu_feedbacks:
                getApp().functionSendFeedbacks(this);
                break;
        }

        // Returns true for any item id, so every selection counts as handled.
        return true;
    }
}
