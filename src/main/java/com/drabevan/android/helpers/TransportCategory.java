/*
 * Transport category row read by column position 0 to 8. Its transports list starts empty and city
 * stays unset, since this class fills neither; it also provides an image lookup.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.drabevan.android.City;

import java.util.ArrayList;

public class TransportCategory {
  public int id;
  public int cityId;
  public String name;
  public String description;
  public String imageName;
  public String address;
  public String phone;
  public String website;
  public City city;
  public int uid;
  
  public ArrayList<Transport> transports = new ArrayList<Transport>();
  
  public TransportCategory(Cursor c) {
    loadTransportCategory(c);
  }
  
  public void loadTransportCategory(Cursor c) {
    id = c.getInt(0);
    cityId = c.getInt(1);
    name = c.getString(2);
    description = c.getString(3);
    imageName = c.getString(4);
    address = c.getString(5);
    phone = c.getString(6);
    website = c.getString(7);
    uid = c.getInt(8);
  }

  /**
   * Same local-or-download lookup as Tour.getImage: imageName must be non-null and an empty name
   * does nothing. A file missing from the cityId image folder is handed to DownloadImagesTask with
   * the built path.
   */
  public void getImage(ImageView imageView) {
    if (imageName.length() > 0) {
      String path = AppHelper.getPathForType(AppHelper.TYPE_IMAGE, cityId+"")+"/"+imageName;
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
