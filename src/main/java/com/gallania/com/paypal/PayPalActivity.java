package com.gallania.com.paypal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gallania.com.CalcMemApplication;
import com.gallania.com.R;
import com.gallania.com.utils.StringUtils;

/**
 * PayPal payment dialog<br/>
 * <br/>
 * <br/>
 * 
 */
public class PayPalActivity extends Activity
{

    /**
     * URL of the payment form page.
     */
    private static final String URL_FIRST_PAGE = "http://www.calc-payments.example/calculatorMem/paymentFormControler.php"; //$NON-NLS-1$

    /**
     * ID for no network dialog.
     */
    private static final int ID_DIALOG_NO_NETWORK = 0;

    /**
     * WebView instance.
     */
    private WebView mWebView;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal);

        if (getApp().isConnected())
        {
            showPayPalChoice(savedInstanceState);
        }
        else
        {
            showDialog(ID_DIALOG_NO_NETWORK);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null
                && mWebView.canGoBack())
        {
            if (isAtPaymentSuccessPage())
            {
                finish();
            }
            else
            {
                mWebView.goBack();
            }
            consumed = true;
        }
        else
        {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * @return <code>true</code> if we are at the payment success page.
     */
    private boolean isAtPaymentSuccessPage()
    {
        return mWebView.getUrl().indexOf("paymentSuccess.php") != -1; //$NON-NLS-1$
    }

    /**
     * @return The application instance.
     */
    protected CalcMemApplication getApp()
    {
        return (CalcMemApplication) getApplication();
    }

    /**
     * Save the current url of the webView.
     * 
     * @param outState Bundle in which to place your saved state.
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mWebView != null)
        {
            outState.putString("currentUrl", mWebView.getUrl()); //$NON-NLS-1$
        }
    }

    /**
     * Callback for creating dialogs that are managed.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case ID_DIALOG_NO_NETWORK:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.error);

                final String errMsg = getString(R.string.error_msg_no_network);
                builder.setMessage(errMsg);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                finish();
                            }
                        });
                dialog = builder.create();
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Display the payPal choice.
     * 
     * @param savedInstanceState Saved instance
     */
    protected void showPayPalChoice(Bundle savedInstanceState)
    {
        final CalcMemApplication app = getApp();

        // Set the title
        setTitle(app.getFullTitle());

        // Get the lang code
        String langCode = getString(R.string.lang);
        if (StringUtils.isBlank(langCode))
        {
            langCode = "en";
        }

        // Set the base url
        String url;
        if (savedInstanceState == null)
        {
            url = URL_FIRST_PAGE + "?lang=" + langCode //$NON-NLS-1$
                    + "&custom=" + getApp().getSerialNumber(); //$NON-NLS-1$
        }
        else
        {
            // Restore to previous state
            url = savedInstanceState.getString("currentUrl");
        }

        // Create the webView
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new PayPalWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.addJavascriptInterface(new JavaScriptCloseWindow(),
                "AndroidInterface");
        mWebView.loadUrl(url);
    }

    /**
     * A JavaScript class used to empty the back forward <i>webView</i>
     * navigation stack.
     * 
     */
    class JavaScriptCloseWindow
    {
        /**
         * Empty the back forward <i>webView</i> navigation stack and close
         * activity.
         */
        public void cancel()
        {
            // Empty the back forward webView navigation stack
            setResult(RESULT_CANCELED);
            mWebView.clearHistory();
            if (isAtPaymentSuccessPage())
            {
                // Mark the registered user flag
                getApp().setRegisteredUser(true);
            }

            // Close the activity
            finish();
        }
    }
}
