package com.welneza.fastlitefacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import info.androidhive.tabsswipe.WebViewjs;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void startMainActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    private int interstitialsShown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size();
    }

    private void touch(int action, float x, float y) {
        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();
        listener.onTouch(webView, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void everyFourthTapThatIsNoDragShowsAnInterstitial() {
        tap();
        tap();
        tap();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 140);
        touch(MotionEvent.ACTION_UP, 100, 140);
        assertEquals(0, interstitialsShown());

        tap();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void backKeyGoesBackThroughHistoryThenLeaves() {
        for (String page : new String[] {"", "a", "b", "c", "d"}) {
            shadowOf(webView).pushEntryToHistory("https://m.facebook.com/" + page);
        }
        for (int step = 0; step < 4; step++) {
            activity.onBackPressed();
        }
        assertEquals(4, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertEquals(1, interstitialsShown());

        assertFalse(activity.Back());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void periodicLauncherShowsInterstitialsUntilDestroyed() {
        activity.periodiclauncher();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(7));
        assertEquals(0, interstitialsShown());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(1, interstitialsShown());
        looper.idleFor(Duration.ofSeconds(50));
        assertEquals(2, interstitialsShown());

        controller.pause().stop().destroy();
        looper.idleFor(Duration.ofSeconds(120));
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void processedVideoDownloadsIntoTheAppsFilesDir() {
        activity.processedVideo("https://video.example.org/v/clip-one.mp4", "7");

        DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        assertEquals(1, downloads().getRequestCount());
        assertEquals("clip-one.mp4", shadow.getTitle().toString());
        assertEquals("clip-one.mp4 download.", shadow.getDescription().toString());
        File expected = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/FB_Downloads"),
                "AndroidTutorialPoint.mp3");
        assertEquals(expected.getAbsolutePath(), shadow.getDestination().getPath());
    }

    @Test
    public void bridgeAsksThenDownloadsIntoPublicStorage() {
        WebViewjs bridge = (WebViewjs) shadowOf(webView).getJavascriptInterface("app");

        bridge.processedVideo("https://cdn.example.net/videos/second.mp4", "8");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloadvideo), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.downloadvideoconf), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads().getRequestCount());

        bridge.processedVideo("https://cdn.example.net/videos/second.mp4", "8");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading Video", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "FB_Downloads/second.mp4");
        assertEquals(expected.getAbsolutePath(), shadowOf(downloads().getRequest(0)).getDestination().getPath());
    }
}
