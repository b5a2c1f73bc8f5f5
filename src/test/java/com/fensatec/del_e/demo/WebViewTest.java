/*
 * Checks that the WebView activity loads the live-view address with JavaScript on, installs its
 * own chrome client, and hides the progress bar once the page reports it has finished.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.fensatec.del_e.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTest {
    @Test
    public void loadsTheLiveViewAndHidesTheProgressWhenThePageHasFinished() {
        WebView activity = Robolectric.setupActivity(WebView.class);
        android.webkit.WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://liveview.example/liveview?un=0000000000&ps=PASSWORD_PLACEHOLDER&cn=1", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebChromeClient() instanceof WebView.WebChromeClientCustomPoster);
        View progress = activity.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView fetches no page, so the test calls the client's onPageFinished
        // itself; the progress bar must then be gone.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
