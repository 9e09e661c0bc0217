/*
 * Holds one neighborhood row, read from a cursor by column position, and displays its image in a
 * given view. The image comes from a local file when it exists and is downloaded otherwise.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class Neighborhood {

	public int id;
	public int cityId;
	public String name;
	public String loveReason;
	public String visitReason;
	public String specialTip;
	public String tip;
    public String imageName;
	/**
	 * Starts empty; the constructor does not fill it.
	 */
	public ArrayList<GeneralPlace> places = new ArrayList<GeneralPlace>();

	public Neighborhood(Cursor c) {
		loadNeighborhood(c);
	}

    /**
     * The cursor must already be on a row whose columns 0 to 7 are, in order: id, city id, name,
     * love reason, visit reason, special tip, tip and image name. The cursor is not moved.
     */
    public void loadNeighborhood(Cursor c) {
        id = c.getInt(0);
        cityId = c.getInt(1);
        name = c.getString(2);
        loveReason = c.getString(3);
        visitReason = c.getString(4);
        specialTip = c.getString(5);
        tip = c.getString(6);
        imageName = c.getString(7);
    }

    /**
     * imageName must not be null. When it is empty, the view is left unchanged.
     */
    public void getImage(ImageView imageView) {

        if (imageName.length() > 0) {
            String path = AppHelper.getPathForType(AppHelper.TYPE_IMAGE, "" + cityId) + "/" + imageName;

            // Use the local image if it exists, otherwise download it
            if (AppHelper.fileExists(cityId + "/images", imageName, true)) {
                imageView.setImageURI(Uri.parse(path));
                imageView.setVisibility(View.VISIBLE);
            } else {
                // When no local copy exists, the view gets the image name as its tag and is handed
                // to a DownloadImagesTask for the expected local path.
                imageView.setTag(imageName);
                new DownloadImagesTask(path).execute(imageView);
            }

        }
    }
}
