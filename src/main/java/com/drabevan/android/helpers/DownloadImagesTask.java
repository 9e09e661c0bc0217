/*
 * Downloads one image into a local path in the background, then shows it in an ImageView. The
 * view's tag must hold the image file name, which replaces "$image" in the image server URL.
 * onPostExecute shows the file only when the download succeeded.
 */
package com.drabevan.android.helpers;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.drabevan.android.LALApplication;
import com.drabevan.android.R;

public class DownloadImagesTask extends AsyncTask<ImageView, Void, String> {

	ImageView imageView = null;
	String path = null;
	
	public DownloadImagesTask(String newPath) {
		path = newPath;
	}
	
    @Override
    protected String doInBackground(ImageView... imageViews) {
        // Only the first view passed to execute is used.
        this.imageView = imageViews[0];
        
        String result = "";
        String imageName = (String) this.imageView.getTag();
        
        String url = LALApplication.getContext().getString(R.string.images_webserver_url)
        		.replace("$image", imageName)
        		.replace("$image", "");
        
        try {
			boolean res = LALApplication.getInstance().HTTPDownload(path, url);
			
			if (res) {
				result = path;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // An empty result marks failure, whether the download returned false or threw.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so the view can be updated here; on failure the view is left
        // unchanged.
        if ( result.length() > 0 )
        {
            imageView.setImageURI(Uri.parse(result));
            imageView.setVisibility(View.VISIBLE);
        }
    }

}
