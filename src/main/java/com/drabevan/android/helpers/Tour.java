/*
 * Tour row loaded from a database cursor, with a Location built from its coordinates and an image
 * shown from the city's local image folder or fetched in the background. Columns are read by
 * position, 0 to 20, so any query feeding it must select them in that order. Only authorId and
 * neighborhoodId are filled here, not the author and neighborhood objects.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class Tour extends GeneralPlace{
  public int id;
  public int cityId;
  public String name;
  public String description;
  public double longitude;
  public double latitude;
  public String tip;
  public String imageName;
  public float duration;
  public float price;
  public String currency;
  public String startPoint;
  public String phone;
  public String email;
  public String startTime;
  public String shareUrl;
  public String website;
  public String imageCopyright;
  public String oneLiner;
  public int authorId;
  public int neighborhoodId;
  public Author author;
  public Neighborhood neighborhood;
  public Location location;
  
  public Tour(Cursor c) {
    loadTour(c);
  }
    
  public void loadTour(Cursor c) {
    id = c.getInt(0);
    cityId = c.getInt(1);
    name = c.getString(2);
    description = c.getString(3);
    longitude = c.getDouble(4);
    latitude = c.getDouble(5);
    tip = c.getString(6);
    imageName = c.getString(7);
    duration = c.getFloat(8);
    price = c.getFloat(9);
    currency = c.getString(10);
    startPoint = c.getString(11);
    phone = c.getString(12);
    email = c.getString(13);
    startTime = c.getString(14);
    shareUrl = c.getString(15);
    website = c.getString(16);
    imageCopyright = c.getString(17);
    oneLiner = c.getString(18);
    authorId = c.getInt(19);
    neighborhoodId = c.getInt(20);
    location = new Location("tour");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
  }
  
  /**
   * imageName must be non-null, and an empty name leaves the view untouched. The folder comes from
   * cityId for both the path and the existence check. A missing file's name is set as the view's
   * tag, and the view is handed to DownloadImagesTask with the path.
   */
  public void getImage(ImageView imageView) {
    if (imageName.length() > 0) {
      String path = AppHelper.getPathForType(AppHelper.TYPE_IMAGE, ""+cityId)+"/"+imageName;
      if (AppHelper.fileExists(cityId+"/images", imageName, true)) {
        imageView.setImageURI(Uri.parse(path));
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setTag(imageName);
        DownloadImagesTask task = new DownloadImagesTask(path);
        task.execute(imageView);
      }
    }
  }
}
