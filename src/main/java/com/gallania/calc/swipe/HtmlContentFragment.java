/*
 * Shows one bundled HTML help page in a WebView. The asset path comes from the "htmlFile" argument
 * that SwipeActivity's pager adapter sets, so the fragment must be created with that argument
 * present.
 */
package com.gallania.calc.swipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gallania.calc.NormalWebViewClient;
import com.gallania.com.R;

public class HtmlContentFragment extends Fragment
{
    private WebView wv;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.html_viewer, container, false );
        // The argument is read from the fragment's arguments bundle rather than from a field, so
        // the same page comes back when the system recreates the fragment.
        String htmlFile = getArguments().getString( "htmlFile" );

        /* load the asset html file in webview
         */
        wv = (WebView) rootView.findViewById( R.id.webview );
        wv.setWebViewClient( new NormalWebViewClient() );
        wv.loadUrl( "file:///android_asset/" + htmlFile );
        return rootView;
    }
}
