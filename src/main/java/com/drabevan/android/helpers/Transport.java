/*
 * One transport stop read by column position (category id, name, longitude, latitude), with a
 * Location built from those coordinates; category is left unset here.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.location.Location;

public class Transport {
  public int categoryId;
  public String name;
  public double longitude;
  public double latitude;
  public Location location;
  public TransportCategory category;
  
  public Transport(Cursor c) {
    loadTransport(c);
  }

  public void loadTransport(Cursor c) {
    categoryId = c.getInt(0);
    name = c.getString(1);
    longitude = c.getDouble(2);
    latitude = c.getDouble(3);
    location = new Location("transport");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
  }
}
