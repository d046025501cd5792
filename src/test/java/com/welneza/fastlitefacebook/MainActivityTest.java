/*
 * Robolectric tests for MainActivity's back key and for its JavaScript bridge's video download,
 * each run against a freshly resumed activity and the WebView from its layout. The back test fills
 * the WebView's recorded history and checks when going back stops and the activity finishes
 * instead. The download test calls the bridge registered as "app" and answers the confirmation
 * dialog through the click helper. After each answer it checks what reached the shadow
 * DownloadManager.
 */
package com.welneza.fastlitefacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import info.androidhive.tabsswipe.WebViewjs;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // setupActivity runs the activity through create, start and resume, so the layout and its
        // WebView exist before findViewById.
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    /**
     * Presses a button on the newest AlertDialog, then drains the main looper so anything the
     * click posted runs before the test asserts.
     */
    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyGoesBackWhileThereIsHistoryThenLeaves() {
        // Two history entries leave the WebView on the second page, so exactly one step back is
        // possible.
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com/");
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com/a");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // History is now at its first entry, so this press must finish the activity rather than
        // call goBack again, leaving the count at 1.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeAsksThenDownloadsIntoPublicStorage() {
        WebViewjs bridge = (WebViewjs) shadowOf(webView).getJavascriptInterface("app");
        ShadowDownloadManager downloads =
                shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        // The saved file name comes from the URL's last segment, "second.mp4", not from the id
        // "8".
        bridge.processedVideo("https://cdn.example.net/videos/second.mp4", "8");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloadvideo), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.downloadvideoconf), shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog must leave the download queue empty.
        assertEquals(0, downloads.getRequestCount());

        bridge.processedVideo("https://cdn.example.net/videos/second.mp4", "8");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Downloading Video", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        // The expected target is the public Downloads directory plus FB_Downloads/second.mp4,
        // compared as absolute paths.
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "FB_Downloads/second.mp4");
        assertEquals(expected.getAbsolutePath(), shadowOf(downloads.getRequest(0)).getDestination().getPath());
    }
}
