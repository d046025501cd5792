/*
 * Bridge object exposed to page JavaScript for downloading videos. processedVideo stores the video
 * URL and id, then asks the user with a yes/no dialog. Only a yes answer runs prepare, which hands
 * the stored URL to the system DownloadManager with the destination Downloads/FB_Downloads. The
 * two steps share state through the vidData and vidID fields, so a second call before the user
 * answers overwrites what the first dialog will download.
 */
package info.androidhive.tabsswipe;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welneza.fastlitefacebook.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class WebViewjs {

    private Context context;
    /**
     * Set by processedVideo and read later by prepare once the user confirms.
     */
    String vidData = "", vidID = "";
    private DownloadManager downloadManager;


    public WebViewjs(Context context) {
        this.context = context;
    }

    public void test() {
        Log.w("elt", "555 ");
    }

    /**
     * The annotation makes this method callable from page scripts through the bridge.
     */
    @JavascriptInterface
    public void processedVideo(final String vidData, final String vidID) {
        this.vidData = vidData;
        this.vidID = vidID;

        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.downloadvideo))
                .setMessage(context.getResources().getString(R.string.downloadvideoconf))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prepare();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Enqueues the stored URL with the system DownloadManager, creating the FB_Downloads folder
     * first if it is absent. The file takes the URL's last path segment as its name.
     */
    protected void prepare() {
        Log.e("WEBVIEWJS", "RUN");
        Log.e("WEBVIEWJS", vidData);
        Log.e("WEBVIEWJS 1", "OK");
        Log.e("WEBVIEWJS 1", "OK");

        Toast.makeText(context, "Downloading Video", Toast.LENGTH_LONG).show();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Log.e("WEBVIEWJS 2", "OK");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(vidData));
        Log.e("WEBVIEWJS 3", "OK");


        request.setTitle(FilenameUtils.getName(vidData));
        request.setDescription(FilenameUtils.getName(vidData) + " download.");

        String folder_main = "FB_Downloads";
        File f = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + folder_main);
        if (!f.exists()) {
            f.mkdirs();
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folder_main + "/" + FilenameUtils.getName(vidData));
        downloadManager.enqueue(request);

        Log.e("WEBVIEWJS launched", "OK");

    }


}
