/*
 * Deal row read by position: column 0 is the place id, 1 the name and 2 the deal id.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;

public class PlaceDeal {
  public int id;
  public int placeId;
  public String name;
  public Place place;
  
  public PlaceDeal(Cursor c) {
    loadPlaceDeal(c);
  }
  public void loadPlaceDeal(Cursor c) {
    this.id = c.getInt(2);
    this.placeId = c.getInt(0);
    this.name = c.getString(1);
  }
}
