/*
 * Runs the same web page checks twice, named by the host string. One run drives MainActivity
 * directly, and the other a TopRated fragment shown by a TabsPagerAdapter inside a ViewPager added
 * to that activity. Small helpers send back, download and timer calls to whichever host the run
 * has. Setup picks out that host's WebView and banner. The tests cover page setup, when
 * interstitials appear from taps, back presses and a timer, and where downloads go. The
 * InterstitialAd class here opens a Dialog on show(), so shown interstitials are counted as shown
 * dialogs.
 */
package com.welneza.fastlitefacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import info.androidhive.tabsswipe.TopRated;
import info.androidhive.tabsswipe.WebViewjs;
import info.androidhive.tabsswipe.adapter.TabsPagerAdapter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** The web page's jobs, on MainActivity itself and on its TopRated page in a TabsPagerAdapter. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreenJobsTest {

    /**
     * The "{0}" name labels each run with its host string.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> hosts() {
        return Arrays.asList(new Object[] {"MainActivity"}, new Object[] {"TopRated"});
    }

    private final String host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TopRated topRated;
    private WebView webView;
    private AdView banner;

    public WebScreenJobsTest(String host) {
        this.host = host;
    }

    @Before
    public void start() {
        // The controller is kept so a test can later drive pause, stop and destroy on the same
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (host.equals("MainActivity")) {
            webView = (WebView) activity.findViewById(R.id.webview);
            banner = (AdView) activity.findViewById(R.id.adView);
            // MainActivity runs end setup here, so topRated stays null and the helpers pick the
            // activity.
            return;
        }
        ViewPager pager = new ViewPager(activity);
        // generateViewId gives the pager an id not used by the inflated layout.
        pager.setId(View.generateViewId());
        activity.addContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new TabsPagerAdapter(activity.getSupportFragmentManager()));
        // Idling lets the adapter's fragment transaction commit and the fragment's view get
        // created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment held by the activity's manager is taken to be the pager's TopRated
        // page.
        topRated = (TopRated) activity.getSupportFragmentManager().getFragments().get(0);
        webView = (WebView) topRated.getView().findViewById(R.id.webview);
        banner = (AdView) topRated.getView().findViewById(R.id.adView);
    }

    /**
     * Returns the host's answer to whether it went back.
     */
    private boolean back() {
        return topRated != null ? topRated.Back() : activity.Back();
    }

    private void processedVideo(String url, String id) {
        if (topRated != null) topRated.processedVideo(url, id);
        else activity.processedVideo(url, id);
    }

    private void periodiclauncher() {
        if (topRated != null) topRated.periodiclauncher();
        else activity.periodiclauncher();
    }

    /**
     * Drains the main looper first so posted ad loads and shows have happened, then counts every
     * dialog shown since the test began.
     */
    private int interstitialsShown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Hands a synthetic event, with zero down time, event time and meta state, straight to the
     * WebView's registered touch listener.
     */
    private void touch(int action, float x, float y) {
        shadowOf(webView).getOnTouchListener().onTouch(webView, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A tap is a down and an up at the same point, with no movement between them.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
    }

    @Test
    public void loadsTheSiteWithBridgeAndBanner() {
        WebSettings settings = webView.getSettings();
        Object bridge = shadowOf(webView).getJavascriptInterface("app");

        // The page loaded is the site root, with no trailing slash.
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getLoadWithOverviewMode());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(bridge instanceof WebViewjs);
        // The banner must have been given a request through loadAd.
        assertNotNull(banner.getLoadedRequest());
        System.out.println(host + " loaded " + shadowOf(webView).getLastLoadedUrl()
                + " with bridge 'app' (" + bridge.getClass().getSimpleName() + ") and a banner request");
    }

    @Test
    public void everyFourthTapThatIsNoDragShowsAnInterstitial() {
        tap();
        tap();
        tap();
        // This gesture moves 40 pixels down before lifting, so it is a drag and is not counted
        // with the three taps before it.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 140);
        touch(MotionEvent.ACTION_UP, 100, 140);
        assertEquals(0, interstitialsShown());

        // This is the fourth real tap, which brings the first interstitial.
        tap();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void backGoesBackThroughHistoryAndCountsTowardInterstitials() {
        // Five entries put the WebView on "d", so four steps back reach the root.
        for (String page : new String[] {"", "a", "b", "c", "d"}) {
            shadowOf(webView).pushEntryToHistory("https://m.facebook.com/" + page);
        }
        for (int step = 0; step < 4; step++) {
            assertTrue(back());
        }
        assertEquals(4, shadowOf(webView).getGoBackInvocations());
        // Four successful back steps count toward interstitials like four taps, giving one.
        assertEquals(1, interstitialsShown());

        // At the root back() reports false, and goBack is not called again.
        assertFalse(back());
        assertEquals(4, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void periodicLauncherShowsInterstitialsUntilDestroyed() {
        periodiclauncher();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling is cumulative: nothing by 7 seconds, the first interstitial at 8, the second by
        // 58.
        looper.idleFor(Duration.ofSeconds(7));
        assertEquals(0, interstitialsShown());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(1, interstitialsShown());
        looper.idleFor(Duration.ofSeconds(50));
        assertEquals(2, interstitialsShown());

        controller.pause().stop().destroy();
        // Two more minutes after destroy add no dialog, so the periodic callback no longer runs
        // once the activity is destroyed.
        looper.idleFor(Duration.ofSeconds(120));
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void processedVideoDownloadsEachVideoUnderItsNameInThePublicFolder() {
        // Unlike the bridge in MainActivityTest, calling the host directly enqueues with no dialog
        // to confirm.
        processedVideo("https://video.example.org/v/clip-one.mp4", "7");
        processedVideo("https://video.example.org/v/clip-two.mp4", "8");

        ShadowDownloadManager downloads =
                shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The title is the URL's last segment, and the description appends " download." to it.
        assertEquals("clip-one.mp4", request.getTitle().toString());
        assertEquals("clip-one.mp4 download.", request.getDescription().toString());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "FB_Downloads");
        // Each request's destination is FB_Downloads/<last segment> under the public Downloads
        // directory.
        assertEquals(new File(folder, "clip-one.mp4").getPath(), request.getDestination().getPath());
        assertEquals(new File(folder, "clip-two.mp4").getPath(),
                shadowOf(downloads.getRequest(1)).getDestination().getPath());
    }
}
