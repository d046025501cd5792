/*
 * Shows every file found, recursively, under Downloads/FB_Downloads as a centred grid of
 * thumbnails, four per row, each with a small delete button above it and its name below. walkdir
 * fills filepath, and displayElements then builds one column of views per file. The file's index
 * in filepath is stored on its delete button as a tag and on its thumbnail button as its view id,
 * so the click handlers look the path up by that index. The grid is rebuilt when the view is
 * created and whenever the fragment becomes visible. Screen sizes come from the host activity,
 * which must be a MainActivity.
 */
package info.androidhive.tabsswipe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welneza.fastlitefacebook.MainActivity;
import com.welneza.fastlitefacebook.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class Games extends Fragment {

	/**
	 * Paths of the files found by walkdir, in the order found; positions here match the tags and
	 * ids set on the grid's buttons.
	 */
	ArrayList<String> filepath = new ArrayList<String>();
	GridLayout gridLayout;
	private ListView lv;
	String folder_main = "FB_Downloads";
	public int positiona;
	private LinearLayout linearLayout1;
    private InterstitialAd mInterstitialAd;
    View rootView = null;
    final Handler handler = new Handler();
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			 
		    Log.w("list files", "before");
		      // Reuses the activity layout, which supplies the banner ad view and the thumb
		      // container that receives the grid.
		      rootView = inflater.inflate(R.layout.activity_main, container, false);
		       String android_id = Settings.Secure.getString(getContext().getContentResolver(),
		                Settings.Secure.ANDROID_ID);
		       
		       
		       // One grid per created view; displayElements empties and refills it on each
		       // rebuild.
		       gridLayout = new GridLayout(getContext());
		       Log.d("deviceid", android_id);
		       
				AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		        AdRequest adRequest = new AdRequest.Builder()
				        .addTestDevice("6DB2FB8404D80A45AD22E7DBC42AB642")
						.addTestDevice("E3128FF2446C9512FF51ADCD9529D958") 
				        .build();
		        mAdView.loadAd(adRequest);
			   
              displayElements();
			   
				return rootView;
			}
	// Rebuilds the thumbnail grid from the files in the download folder.
	private void displayElements(){
		// Both are cleared so a rebuild starts from an empty grid and the indices restart at 0,
		// matching the tags and ids set below.
		gridLayout.removeAllViews();
		filepath.clear();
			File f = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + folder_main);
		     walkdir(f, rootView);
		   Log.d("walkdir", filepath.size()+"");
	      RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.adLayout);
	      // The arrays are indexed like filepath; slots for skipped duplicates stay null.
	      LinearLayout appLL[] = new LinearLayout[filepath.size()];
	      TextView apptextview[] = new TextView[filepath.size()];
	      ImageButton appbutton[] = new ImageButton[filepath.size()];
	      ImageButton appbuttondel[] = new ImageButton[filepath.size()];
	  	LinearLayout.LayoutParams appiconlllayoutParams;
	  	LinearLayout.LayoutParams appiconlllayoutParamsdel;
        

  		// Thumbnails are square and a sixth of the screen width, for example 180 by 180 pixels on
  		// a 1080-pixel-wide screen; the delete icon is a fixed 40 by 40.
  		appiconlllayoutParams = new LinearLayout.LayoutParams(Math.round(getScreenWidth()/6), Math.round(getScreenWidth()/6));
  		appiconlllayoutParamsdel = new LinearLayout.LayoutParams(40, 40);
			// Column and row of the last placed item; starting m at -1 puts the first item in
			// column 0, row 0.
			int m=-1;
			int n=0;
		for (int i =0; i<filepath.size();i++){
			String fileName = FilenameUtils.getName(new File(filepath.get(i)).getAbsolutePath());
			// A file whose name already appears in the grid, ignoring case, is skipped, so files
			// with the same name in different subfolders show only once.
			if(!fileExistsInLayout(fileName, gridLayout)){
					appLL[i] = new LinearLayout(getContext());
					appbutton[i] = new ImageButton(getContext());
					appbuttondel[i] = new ImageButton(getContext());
                    appbuttondel[i].setImageResource(R.drawable.delete);
                    
                    appbuttondel[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    appbuttondel[i].setBackgroundColor(Color.TRANSPARENT);
                    // The tag is this file's index in filepath, read back by deleteVideo.
                    appbuttondel[i].setTag(i);
                    appLL[i].addView(appbuttondel[i],appiconlllayoutParamsdel );	
                    appbuttondel[i].setOnClickListener(new View.OnClickListener() {			
    					@Override
    					public void onClick(View v) {
    						deleteVideo((Integer)v.getTag());
    					}
    				});
			// Null when the extension has no known MIME type, which sends the file to the
			// video-thumbnail branch.
			String mimetype = getMimeType(new File(filepath.get(i)).getAbsolutePath());
					appLL[i].setOrientation(LinearLayout.VERTICAL);
	  		Bitmap bMap;
           Log.d("mimemime", mimetype + "");
	  		if(mimetype != null && mimetype.contains("image")){
	  			
	  			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	            bMap = BitmapFactory
	                    .decodeFile(new File(filepath.get(i)).getAbsolutePath(), bmOptions);
	           // Images are decoded at full size and then scaled to the icon size; a file that
	           // fails to decode leaves bMap null.
	           if(bMap!=null) bMap = Bitmap.createScaledBitmap(bMap,  Math.round(getScreenWidth()/6),  Math.round(getScreenWidth()/6), true);
	        }else{
	  		 // Everything not reported as an image is treated as video; a file that yields no
	  		 // frame gives null, and the button stays without an image.
	  		 bMap = ThumbnailUtils.createVideoThumbnail(filepath.get(i),MediaStore.Images.Thumbnails.MINI_KIND);
	        }
	  		 
	  		 if(bMap!=null)
	  		 appbutton[i].setImageBitmap(bMap);
		     
	  		appLL[i].addView(appbutton[i], appiconlllayoutParams);

	  		apptextview[i] = new TextView(getContext());
	  		
	  		RelativeLayout.LayoutParams appnamelllayoutParams;
	  		appnamelllayoutParams = new RelativeLayout.LayoutParams(Math.round(getScreenWidth()/6), RelativeLayout.LayoutParams.WRAP_CONTENT);
	  		apptextview[i].setText(FilenameUtils.getName(new File(filepath.get(i)).getAbsolutePath()));
	  		apptextview[i].setPadding(5, 0, 5, 0);
	  		apptextview[i].setGravity(Gravity.CENTER);
	  		apptextview[i].setVisibility(View.VISIBLE);
	  		apptextview[i].setLayoutParams(appnamelllayoutParams);
	  		apptextview[i].setTextColor(Color.BLACK);
	  		appLL[i].addView(apptextview[i], appnamelllayoutParams);
						// The container's tag holds the file name that fileExistsInLayout compares
						// against.
						appLL[i].setTag(apptextview[i].getText());
	  		appbutton[i].setTag(apptextview[i].getText());
	  		// The view id doubles as the filepath index that playvideo receives.
	  		appbutton[i].setId(i);
	            appbutton[i].setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						playvideo(v.getId());
					}
				});
				
	            
	    
	            // Four columns per row
	            if(m<3){
	            	m++;
	            }else{
	            	// With m at 3 the row is full, so the fifth item goes to column 0 of row 1 and
	            	// the ninth to column 0 of row 2.
	            	m=0;
	            	n++;
	            }
	        if(filepath.size()>0){
	        	 GridLayout.LayoutParams param =new GridLayout.LayoutParams();
	            param.height = GridLayout.LayoutParams.WRAP_CONTENT;
	            param.width = GridLayout.LayoutParams.WRAP_CONTENT;
	            // Leaves 30 pixels of space to the right of each cell and 20 above it.
	            param.rightMargin = 30;
	            param.topMargin = 20;
	            param.setGravity(Gravity.CENTER);
	            // Places the cell explicitly at the column and row computed above.
	            param.columnSpec = GridLayout.spec(m);
	            param.rowSpec = GridLayout.spec(n);
	            gridLayout.addView(appLL[i],param);
	            
			}
			}
		}

		       
	    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		  // Centres the grid inside its container.
		  rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		  gridLayout.setLayoutParams(rlp);
		 linearLayout1 = ((LinearLayout) rootView.findViewById(R.id.thumb));
		 // Clearing the container first keeps a second rebuild from adding the same grid on top of
		 // the old content.
		 linearLayout1.removeAllViews();
	     linearLayout1.addView(gridLayout);
	     
	     
	     
	     
	}
	
	/**
	 * Searches the grid's cells in order for a container whose tag equals fileName ignoring case,
	 * so "Clip.MP4" matches "clip.mp4". Every cell must be a LinearLayout with a tag set, as
	 * displayElements provides.
	 */
	private boolean fileExistsInLayout(String fileName, GridLayout gridLayout) {
		boolean fileexistval = false;
        Log.d("file name", fileName);
        Log.d("gridLayout.getChildCount()", gridLayout.getChildCount()+"");
		for(int i = 0; i<gridLayout.getChildCount();i++){
        	LinearLayout LL = (LinearLayout)gridLayout.getChildAt(i);
        if(LL.getTag().toString().equalsIgnoreCase(fileName)) {
        	fileexistval=true;
        	break;
        }
        }
        return fileexistval;
        }
	
    /**
     * Deletes the file at the given filepath index if it still exists, then recreates the host
     * activity so the fragment rebuilds its grid and renumbers the indices. If the file is already
     * gone, the screen is left unchanged.
     */
    protected void deleteVideo(Integer tag) {
    	   File vid = new File(filepath.get(tag));
    	if(vid.exists()){
    		vid.delete();
    		getActivity().recreate();
    	}
	}
	protected void playvideo(int position) {
    		  String videoName = FilenameUtils.getName(new File(filepath.get(position)).getAbsolutePath());
		  Intent intent = new Intent();
	      intent.setAction(Intent.ACTION_VIEW);
	      Log.w("t files", "file://" + Environment.getExternalStorageDirectory()+ Environment.DIRECTORY_DOWNLOADS + "/" + folder_main + "/" + videoName);
	      intent.setDataAndType(Uri.parse("file://" + filepath.get(position)), getMimeType("file://" + filepath.get(position)));
	      startActivity(intent);
           
		
	} 
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Rebuilding each time the fragment is shown picks up files downloaded or removed since
	    // the grid was last built.
	    if (isVisibleToUser) {
	    	displayElements();
	    }
	    
	}
	
	 /**
	  * Maps the URL's extension to a MIME type; for example, a path ending in clip.mp4 gives "mp4"
	  * and then "video/mp4". An extension the platform does not know gives null.
	  */
	 public static String getMimeType(String url) {
		    String type = null;
		    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		    if (extension != null) {
		        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		    }
		    return type;
		}
    /**
     * Walks the folder depth-first and appends the path of every regular file to filepath,
     * descending into subfolders as it meets them. listFiles returns null for a path that is not a
     * readable folder, in which case nothing is added.
     */
    public void walkdir(File dir, View rootView) {
        
        File listFile[] = dir.listFiles();
        
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
	
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i], rootView);
                } else {
                    filepath.add(listFile[i].getPath());
                }
            }
        }
    }
	 
	 /**
	  * Creates a fresh interstitial for this fragment's ad unit and shows it from onAdLoaded once
	  * loading succeeds.
	  */
	 private void loadInter(){
	        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
	                Settings.Secure.ANDROID_ID);

	       Log.d("deviceid", android_id);
			mInterstitialAd = new InterstitialAd(getContext());
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
	        AdRequest adRequestin = new AdRequest.Builder()
			        .addTestDevice("6DB2FB8404D80A45AD22E7DBC42AB642")
					.addTestDevice("E3128FF2446C9512FF51ADCD9529D958") 
			        .build();
			mInterstitialAd.loadAd(adRequestin);
			mInterstitialAd.setAdListener(new AdListener() {
	            @Override
				public void onAdLoaded() {
					showinterstitial();
				}
			});
		}
		private void showinterstitial() {
		    if (mInterstitialAd.isLoaded()) {
		      mInterstitialAd.show();
		    }
		}
		/**
		 * Width in pixels of the default display; the cast throws ClassCastException if the
		 * fragment is hosted by any activity other than MainActivity.
		 */
		private int getScreenWidth() {
			  int screenWidth = 0;
			  
			  Display display = ((MainActivity) getContext()).getWindowManager().getDefaultDisplay();
			  Point size = new Point();
			  display.getSize(size);
			  screenWidth = size.x;
			  
			  return screenWidth;
		}
		/**
		 * Height counterpart of getScreenWidth, read from the same display size.
		 */
		private int getScreenHeight() {
			  int screenHeight = 0;
			  
			  Display display = ((MainActivity) getContext()).getWindowManager().getDefaultDisplay();
			  Point size = new Point();
			  display.getSize(size);
			  screenHeight = size.y;
			  
			  return screenHeight;
		}

}
