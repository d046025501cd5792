package com.welneza.fastlitefacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import info.androidhive.tabsswipe.WebViewjs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenLoadsTheSiteWithBridgeAndBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        Object bridge = shadowOf(webView).getJavascriptInterface("app");
        AdView banner = (AdView) activity.findViewById(R.id.adView);

        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getLoadWithOverviewMode());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(bridge instanceof WebViewjs);
        assertNotNull(banner.getLoadedRequest());
        System.out.println("MainActivity loaded " + shadowOf(webView).getLastLoadedUrl()
                + " with bridge 'app' (" + bridge.getClass().getSimpleName() + ") and a banner request");
    }
}
