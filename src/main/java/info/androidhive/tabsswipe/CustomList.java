/*
 * Adapts a list of downloaded file names to list rows, each showing the name and a small video
 * thumbnail taken from the file of that name in Downloads/FB_Downloads.
 */
package info.androidhive.tabsswipe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneza.fastlitefacebook.R;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<String>{
	private final Activity context;
	private final ArrayList<String> fileNames;
	String folder_main = "FB_Downloads";
	/**
	 * The list is kept so getView can look names up by position; the same list backs the
	 * ArrayAdapter.
	 */
	public CustomList(Activity context, ArrayList<String> fileNames) {
		super(context,  R.layout.list_row, fileNames);
		this.context = context;
		this.fileNames = fileNames;
		 Log.e("call", fileNames.toString());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 Log.e("call", "2");
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView= inflater.inflate(R.layout.list_row, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
		 Log.e("call", "3");
		ImageView imageView = (ImageView) rowView.findViewById(R.id.thumbnail);
		txtTitle.setText(fileNames.get(position));
		
		 Bitmap bMap = ThumbnailUtils.createVideoThumbnail(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + folder_main + "/" + fileNames.get(position),
		    	        MediaStore.Images.Thumbnails.MICRO_KIND);
		 imageView.setImageBitmap(bMap);
		
	
		
		 Log.e("call", "4");
		
		return rowView;
	};
}
