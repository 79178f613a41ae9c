package com.gallania.com.paypal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Class used to render the response in the current window.<br/>
 * <br/>
 * <br/>
 * 
 */
public class PayPalWebViewClient extends WebViewClient
{
    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit
     *      .WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }

}
