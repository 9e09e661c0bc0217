/*
 * Static helpers for storage paths, file copying and display units. Paths are built under a folder
 * named after the package on external storage. getExternalDir creates the requested folder when
 * storage is writable and throws otherwise, and the path helpers catch that and return an empty
 * string. The other helpers copy streams to files, convert between dp and pixels and read the
 * action bar height from the theme.
 */
package com.drabevan.android.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.drabevan.android.LALApplication;
import com.drabevan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AppHelper {
	private static final String TAG = "com.drabevan.android.AppHelper";
			
	public static final String appExternalDir = "com.drabevan.android";
	
	public static final String PREFERENCES = "LALAppPreferences";
	
	public static final int TYPE_MBTILE = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_CITY_IMAGE = 3;
	public static final int TYPE_AUTHOR_IMAGE = 4;
	
	/**
	 * Writable only when the state is MEDIA_MOUNTED; a read-only mount counts as not writable.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Maps a content type to its storage folder and creates the folder on the way. An unknown
	 * type, or storage that is not writable, gives an empty string.
	 */
	public static String getPathForType(int type, String add) {
		String ret = "";
		
		switch (type) {
		case TYPE_MBTILE:
			try {
				ret = getExternalDir("mbtile");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_IMAGE:
			try {
				// With a subfolder given, this creates the subfolder and then its images folder
				// and returns the images path; for example, add "rome" gives
				// .../com.drabevan.android/rome/images.
				if (add != "") {
					ret = getExternalDir(add);
					ret = getExternalDir(add + "/images");
				} else {
					ret = getExternalDir("images");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_CITY_IMAGE:
			try {
				ret = getExternalDir("images");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_AUTHOR_IMAGE:
			try {
				ret = getExternalDir("authors");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		
		return ret;
	}
	
	public static String getPathForType(int type) {
		return getPathForType(type, "");
	}
	
	/**
	 * Only the mbtile and image types have a server URL; the author type and unknown types give an
	 * empty string.
	 */
	public static String getUrlForType(int type) {
		String ret = "";
		
		switch (type) {
		case TYPE_MBTILE:
			ret = LALApplication.getContext().getString(R.string.mbtiles_webserver_url);
			break;
		case TYPE_IMAGE:
		case TYPE_CITY_IMAGE:
			ret = LALApplication.getContext().getString(R.string.images_webserver_url);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Falls back to the app's internal files folder when external storage is not writable or its
	 * folder cannot be used.
	 */
	public static String getExternalOrInternalDir() {
		
		String dir = null;
		
		if (AppHelper.isExternalStorageWritable()) {
			try {
				dir = AppHelper.getExternalDir();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (dir == null) {
			dir = LALApplication.getContext().getFilesDir().getAbsolutePath();
		}
		
		return dir;
	}
	
	/**
	 * Looks only under the external app folder, and calling it also creates dirName there. Any
	 * failure, including storage that is not writable, reports false.
	 */
	public static boolean fileExists(String dirName, String name, boolean external) {
		
		boolean ret;
		
		try {
			String fileName = getExternalDir(dirName) + "/" + name;
			File theFile = new File(fileName);
			
			if (theFile.exists()) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	public static String getExternalDir() throws IOException {
		return getExternalDir("");
	}
	
	/**
	 * Builds <external storage>/com.drabevan.android/<dir>; an empty dir gives the app's root
	 * folder with no trailing slash. Missing folders are created together with all their parents.
	 */
	public static String getExternalDir(String dir) throws IOException {
		String extDir = Environment.getExternalStorageDirectory().toString() 
				+ "/"
				+ appExternalDir
				+ (( dir.length() > 0 ) ? "/" + dir : "");
		
		File theDir = new File(extDir);
		
		if (isExternalStorageWritable()) {
			if ( !theDir.exists() ) {
				theDir.mkdirs();
			}
		} else {
			throw new IOException("External dir not writable");
		}
		
		return extDir;
	}
	
	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Copies the stream into a new file at path and closes both streams. An IOException while
	 * opening, copying or closing the output returns false, while one thrown when closing in still
	 * propagates.
	 */
	public static boolean copyFileToPath(String path, InputStream in) throws IOException {
		boolean ret;
		
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				copyFileContents(in, out);
				out.flush();
			} finally {
				out.close();
			}
			
			ret = true;
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			in.close();
		}
		
		return ret;
	}
	
	/**
	 * Copies in 1024-byte chunks until the end of the stream and writes only the bytes read; a
	 * 2500-byte stream gives writes of 1024, 1024 and 452 bytes. Neither stream is closed here.
	 */
	public static void copyFileContents(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 10 dp at 320 dpi gives 20 px; the inverse conversion
        // below divides by the same factor.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
     
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
    
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int actionBarHeight (Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        
        // From Honeycomb on, the platform attribute is used; older versions read the app's own
        // actionBarSize attribute. An attribute that cannot be resolved leaves the height at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        
        return actionBarHeight;
    }
}
