/*
 * Shows a web page in a WebView with JavaScript enabled, a progress bar scaled from 0 to 100, and
 * a header whose address image closes the activity. The URL comes from the WebUrl intent extra,
 * and without it the WebView stays empty.
 */
package com.weldavel.controller.other;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.weldavel.R;

public class WebActivity extends Activity {

    private WebView webView;

    private ImageButton addressImage;
    TextView            addressTitle;
    ProgressBar         progressBar;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_webview );

        webView = ( WebView ) findViewById( R.id.web_view );
        webView.setWebChromeClient( new ProgressWebChromeClient( this ) );
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient( new WebViewClient() );
        webView.getSettings().setJavaScriptEnabled( true );

        progressBar = ( ProgressBar ) findViewById( R.id.web_progress_bar );
        // With a maximum of 100, the bar takes load percentages directly, e.g. 40 fills two fifths
        // of it.
        progressBar.setMax( 100 );

        // Both header views are looked up inside web_header, so their ids are resolved within that
        // view only.
        addressImage = ( ImageButton ) findViewById( R.id.web_header ).findViewById( R.id.header_addressImage );
        addressImage.setOnClickListener( new WebActivity$1( this ) );
        addressTitle = ( TextView ) findViewById( R.id.web_header ).findViewById( R.id.header_addressTitle );

        if ( getIntent().getExtras() != null ) {
            if ( getIntent().getExtras().containsKey( "WebUrl" ) ) {
                webView.loadUrl( getIntent().getExtras().getString( "WebUrl" ) );
            }

        }


    }

    /**
     * Progress values are read against the maximum of 100 set in onCreate.
     */
    public void updateProgress ( int progress ) {

        progressBar.setProgress( progress );

    }

    @Override
    protected void onResume () {

        super.onResume();
        // Pairs with Adjust.onPause below, so the SDK sees each move into and out of the
        // foreground.
        Adjust.onResume();

    }

    @Override
    protected void onPause () {

        super.onPause();
        Adjust.onPause();

    }

}
