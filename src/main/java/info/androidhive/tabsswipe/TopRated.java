/*
 * Hosts a WebView that opens a mobile site under a banner ad, and shows an interstitial ad on
 * every fourth user action. onCreateView sets up the WebView, a JavaScript bridge named "app"
 * backed by WebViewjs, a client that records navigated URLs, and a touch listener that tells taps
 * from drags. The touch listener and Back share actionCount, so taps and back navigations advance
 * one counter toward the next loadInter call. loadInter builds a fresh interstitial and shows it
 * once it loads. periodiclauncher repeats that on a timer through the shared handler, whose
 * callback onDestroy removes.
 */
package info.androidhive.tabsswipe;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welneza.fastlitefacebook.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

public class TopRated extends Fragment {
    private DownloadManager downloadManager;
    private InterstitialAd mInterstitialAd;
    private Runnable runnable;
    /**
     * Last URL passed to shouldOverrideUrlLoading; stays empty until the first in-page navigation.
     */
    private String theurl = "";
    /**
     * Counts taps and successful back navigations; whenever it reaches a multiple of four an
     * interstitial is requested, e.g. three taps then one back press gives 4 and 4 % 4 == 0.
     */
    private int actionCount = 0;
    /**
     * Touch-down coordinates; oldval is their sum, used as a single number to measure how far a
     * finger has moved.
     */
    private int x = 0, y = 0, oldval = 0;

    private boolean notyet = true;
    /**
     * Bound to the looper of the thread that constructs the fragment; runs the periodic ad
     * runnable.
     */
    Handler handler = new Handler();
    protected static final String TAG = "htmlelt";

    WebView browser;

    public TopRated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_rated, container, false);
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("deviceid", android_id);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

        // Requests from the listed device ids receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6DB2FB8404D80A45AD22E7DBC42AB642")
                .addTestDevice("E3128FF2446C9512FF51ADCD9529D958")
                .addTestDevice("822E02DD02667B8D635BDC86A47CE7A7")
                .addTestDevice("453C39C9CBC03D13659D97DDDCAF3610")
                .addTestDevice("CB3DCA88D1DC0965CFDE2123974BEBD6")
                .build();

        mAdView.loadAd(adRequest);
        browser = (WebView) rootView.findViewById(R.id.webview);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        // Page scripts can call the bridge as window.app, e.g. app.processedVideo(url, id) to
        // start the download dialog.
        browser.addJavascriptInterface(new WebViewjs(getContext()), "app");

        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // Returning false lets the WebView load the URL itself; the URL is only recorded.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                theurl = url;
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        browser.setOnTouchListener(new View.OnTouchListener() {
            public final static int FINGER_RELEASED = 0;
            public final static int FINGER_TOUCHED = 1;
            public final static int FINGER_DRAGGING = 2;
            public final static int FINGER_UNDEFINED = 3;

            // Starts released; a gesture that does not begin from this state is marked undefined.
            private int fingerState = FINGER_RELEASED;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        oldval = x + y;
                        if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Movement is the change in the x+y sum: down at (100,200) gives 300, a
                        // move to (120,215) gives 335, and 35 > 30 makes it a drag.
                        int newval = (int) (event.getX() + event.getY());
                        if (Math.abs(oldval - newval) > 30) {
                            Log.d("ddddddmooove", fingerState + " " + actionCount);
                            if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING)
                                fingerState = FINGER_DRAGGING;
                            else
                                fingerState = FINGER_UNDEFINED;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.d("dddddd", fingerState + " " + actionCount);
                        // Any release that did not end a drag, including undefined gestures,
                        // counts as a tap, resets to released and advances actionCount.
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            actionCount++;
                            if (actionCount % 4 == 0) loadInter();
                        } else if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            Log.d("dddddd2", fingerState + " " + actionCount);
                        } else {
                            fingerState = FINGER_UNDEFINED;
                            Log.d("dddddd3", fingerState + " " + actionCount);
                        }
                        break;

                    default:
                        // Cancel and other actions land here; the next down then sees a
                        // non-released state and becomes undefined, so that whole gesture is
                        // counted as a tap on release.
                        fingerState = FINGER_UNDEFINED;
                }
                return false; // allow other events like Click to be processed
            }
        });


        browser.loadUrl("https://m.facebook.com");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void stopPeriodicLauncher() {
        if (runnable != null) handler.removeCallbacks(runnable);
    }

    /**
     * Reads the whole asset, Base64-encodes it and injects it as a script element in the page head
     * via a javascript: URL, where atob decodes it. The buffer is sized from available() and
     * filled by one read. Any failure is printed and swallowed.
     */
    private void injectJS(WebView browser, String scriptFile) {
        try {
            final InputStream inputStream = getContext().getAssets().open(scriptFile);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
            browser.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + base64 + "');" +
                    "parent.appendChild(script)" +
                    "})()");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues a system download of vidData into the public Downloads folder under FB_Downloads,
     * named after the URL's last path segment.
     */
    public void processedVideo(final String vidData, final String vidID) {
        Log.e("WEBVIEWJS 1", "OK");
        Log.e("WEBVIEWJS 1", "OK");

        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Log.e("WEBVIEWJS 2", "OK");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(vidData));
        Log.e("WEBVIEWJS 3", "OK");


        request.setTitle(FilenameUtils.getName(vidData));
        request.setDescription(FilenameUtils.getName(vidData) + " download.");

        String folder_main = "FB_Downloads";
        // Creates the target folder up front; the result of mkdirs is not checked.
        File f = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + folder_main);
        if (!f.exists()) {
            f.mkdirs();
        }

        // FilenameUtils.getName keeps everything after the last separator, so a path ending in
        // /v/clip.mp4 saves as clip.mp4.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folder_main + "/" + FilenameUtils.getName(vidData));

        downloadManager.enqueue(request);

        Log.e("WEBVIEWJS launched", "OK");

    }

    /**
     * Returns true only when the WebView had history and went back, so the caller can tell whether
     * the press was consumed; each such press advances the same counter as taps.
     */
    public boolean Back() {
        if (browser.canGoBack()) {
            actionCount++;
            if (actionCount % 4 == 0) loadInter();
            browser.goBack();
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new InterstitialAd and replaces the previous reference. The listener
     * shows the ad as soon as it loads, with no further user step.
     */
    public void loadInter() {
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("deviceid", android_id);
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequestin = new AdRequest.Builder()
                .addTestDevice("6DB2FB8404D80A45AD22E7DBC42AB642")
                .addTestDevice("E3128FF2446C9512FF51ADCD9529D958")
                .addTestDevice("453C39C9CBC03D13659D97DDDCAF3610")
                .addTestDevice("CB3DCA88D1DC0965CFDE2123974BEBD6")
                .build();
        mInterstitialAd.loadAd(adRequestin);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showinterstitial();
            }
        });
    }

    /**
     * The isLoaded check keeps show from running on an ad that has not finished loading.
     */
    private void showinterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Posts a runnable that first fires after 8000 ms and then reposts itself every 50000 ms,
     * loading a new interstitial each time.
     */
    public void periodiclauncher() {


        runnable = new Runnable() {
            @Override
            public void run() {
                loadInter();
                handler.postDelayed(this, 50000);
            }

        };
        handler.postDelayed(runnable, 8000);


    }

    @Override
    public void onDestroy() {
        // Removes pending posts of the runnable so it does not fire after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
