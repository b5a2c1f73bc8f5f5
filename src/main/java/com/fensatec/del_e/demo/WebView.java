/*
 * Shows a web page in an in-app WebView under a custom action bar with a back arrow. onCreate
 * enables scripting and DOM storage, clears the cache, sets a fixed user agent, then loads one
 * fixed address. myWebClient keeps every followed link inside the same view and toggles
 * progressBar around each load. WebChromeClientCustomPoster supplies a tiny blank video poster.
 */
package com.fensatec.del_e.demo;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fensatec.del_e.R;

public class WebView extends AppCompatActivity {

    private ImageView back_arrow_play,full_view;
    private ProgressBar progressBar;

    private ImageView ivPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_play);
        back_arrow_play = findViewById(R.id.back_arrow_play);
        full_view = findViewById(R.id.full_view);

        // The action bar layout's full-view icon is not used here, so it is removed from the
        // layout.
        full_view.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar1);
        android.webkit.WebView webView = findViewById(R.id.webview);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The whole user agent string is replaced with this value, not appended to.
        webView.getSettings().setUserAgentString("AndroidWebView");
        // Passing true also deletes disk-cached files, so each launch fetches the page again.
        webView.clearCache(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClientCustomPoster());

        webView.setWebViewClient(new myWebClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("http://liveview.example/liveview?un=0000000000&ps=PASSWORD_PLACEHOLDER&cn=1");

        back_arrow_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    public class WebChromeClientCustomPoster extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster(){
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // This also hides the bar after the first load, which never passes through
            // shouldOverrideUrlLoading.
            progressBar.setVisibility(View.GONE);
        }



        @Override
        public void onReceivedSslError (android.webkit.WebView view, SslErrorHandler handler, SslError error){
            // Default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }
    }

}
