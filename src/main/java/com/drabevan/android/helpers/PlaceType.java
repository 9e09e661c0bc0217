/*
 * One category row, either top-level with parentId 0 or a child of another type, with lookups that
 * turn its ids into color and drawable resource ids for lists, icons and map pins. Each lookup is
 * a fixed switch on dbId with a default resource for unlisted ids. getColor and getPinImage also
 * fall back on parentId, so a child type takes its parent's color or pin.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;

import com.drabevan.android.R;

public class PlaceType {
  public int dbId;
  public String name;
  public int parentId;
  
  private static final String TAG = "com.drabevan.android.helpers.PlaceType";
  
  /**
   * Reads columns by position: 0 is dbId, 1 the name and 2 parentId.
   */
  public PlaceType(Cursor c) {
    this.dbId = c.getInt(0);
    this.name = c.getString(1);
    this.parentId = c.getInt(2);
  }
  
  public PlaceType (int dbId, String name, int parentId) {
    this.dbId = dbId;
    this.name = name;
    this.parentId = parentId;
  }
  
  /**
   * Maps the given id to a color resource, and ids outside the six listed give 0. A type with a
   * parent then retries with its own parentId, so for a type with dbId 9 and parentId 2,
   * getColor(9) finds nothing and returns the color for 2. A type with parentId 0 and an unlisted
   * tid gets 0.
   */
  public int getColor(int tid) {
    int id = 0;
    switch (tid) {
    case 1: // About
      id = R.color.place_type_1;
      break;
    case 2: // Eating
      id = R.color.place_type_2;
      break;
    case 3: // Nightlife
      id = R.color.place_type_3;
      break;
    case 4: // Shopping
      id = R.color.place_type_4;
      break;
    case 5: // Sleeping
      id = R.color.place_type_5;
      break;
    case 6: // See&Do
      id = R.color.place_type_6;
      break;
    }
    if (id == 0 && this.parentId != 0)
      return getColor(this.parentId);
    return id;
  }
  /**
   * Starts the lookup from this type's own id.
   */
  public int getColor() {
    return getColor(dbId);
  }
  /**
   * Picks the small icon by its own dbId only, with no parent fallback, so unlisted ids keep
   * category_icon. Ids 5, 19 and 20 share the sleeping image, and 1 and -1 share the neighbourhood
   * image.
   */
  public int smallIconImageName() {
    int ret = R.drawable.category_icon;
    switch (dbId) {
    case 1: // About
      ret = R.drawable.i64x64_neighbourhood;
      break;
    case 2: // Eating
      ret = R.drawable.i64x64_eating;
      break;
    case 3: // Nightlife
      ret = R.drawable.i64x64_nightlife;
      break;
    case 4: // Shopping
      ret = R.drawable.i64x64_shopping;
      break;
    case 5: // Sleeping
    case 19:
    case 20:
      ret = R.drawable.i64x64_sleeping;
      break;
    case 6: // See&Do
      ret = R.drawable.i64x64_see_and_do;
      break;
    case -1: // Neighbourhood
      ret = R.drawable.i64x64_neighbourhood;
      break;
    case 7: // Souvenirs
      ret = R.drawable.i64x64_souvenirs;
      break;
    case 8: // Budget Meal
      ret = R.drawable.i64x64_budget_meal;
      break;
    case 9: // Restaurant
      ret = R.drawable.i64x64_restaurant;
      break;
    case 31: // Pub
      ret = R.drawable.i64x64_pub;
      break;
    case 11: // Cafe
      ret = R.drawable.i64x64_cafe;
      break;
    case 13: // About City
      ret = R.drawable.i64x64_about_city;
      break;
    case 17: // Lounge
      ret = R.drawable.i64x64_lounge;
      break;
    case 16: // Bar
      ret = R.drawable.i64x64_bar;
      break;
    case 18: // Club
      ret = R.drawable.i64x64_club;
      break;
    case 25: // Museum
      ret = R.drawable.i64x64_museum;
      break;
    case 26: // Sight
      ret = R.drawable.i64x64_sight;
      break;
    case 27: // Entertainment
      ret = R.drawable.i64x64_entertainment;
      break;
    case 24: // Tour
      ret = R.drawable.i64x64_tour;
      break;
    case 22: // Art&Design
      ret = R.drawable.i64x64_art_and_design;
      break;
    case 23: // Food&Supplies
      ret = R.drawable.i64x64_food_and_supplies;
      break;
    case 29: // Pub Food
      ret = R.drawable.i64x64_pub_food;
      break;
    case 28: // Fashion
      ret = R.drawable.i64x64_fashion;
      break;
    case 14: // Transport
      ret = R.drawable.i64x64_transport;
      break;
    }
    return ret;
  }
  /**
   * Picks the large icon, again by its own dbId with category_icon as the default. Ids 1 and 6
   * have no entry, and the group ids 2 and 3 reuse the cafe and club images.
   */
  public int iconImageName() {
    int ret = R.drawable.category_icon;
    switch (dbId) {
    case 2: // Eating
      ret = R.drawable.i80x80_cafe;
      break;
    case 3: // Nightlife
      ret = R.drawable.i80x80_club;
      break;
    case 4: // Shopping
      ret = R.drawable.i80x80_shopping;
      break;
    case 14: // Transport
      ret = R.drawable.i80x80_transport;
      break;
    case 5: // Sleeping
    case 19:
    case 20:
      ret = R.drawable.i80x80_sleeping;
      break;
    case -1: // Neighbourhood
      ret = R.drawable.i80x80_neighbourhood;
      break;
    case 7: // Souvenirs
      ret = R.drawable.i80x80_souvenirs;
      break;
    case 8: // Budget Meal
      ret = R.drawable.i80x80_budget_meal;
      break;
    case 9: // Restaurant
      ret = R.drawable.i80x80_restaurant;
      break;
    case 31: // Pub
      ret = R.drawable.i80x80_pub;
      break;
    case 11: // Cafe
      ret = R.drawable.i80x80_cafe;
      break;
    case 17: // Lounge
      ret = R.drawable.i80x80_lounge;
      break;
    case 16: // Bar
      ret = R.drawable.i80x80_bar;
      break;
    case 18: // Club
      ret = R.drawable.i80x80_club;
      break;
    case 25: // Museum
      ret = R.drawable.i80x80_museum;
      break;
    case 26: // Sight
      ret = R.drawable.i80x80_sights;
      break;
    case 27: // Entertainment
      ret = R.drawable.i80x80_entertainment;
      break;
    case 24: // Tour
      ret = R.drawable.i80x80_tour;
      break;
    case 22: // Art&Design
      ret = R.drawable.i80x80_art_and_design;
      break;
    case 23: // Food&Supplies
      ret = R.drawable.i80x80_food_and_supplies;
      break;
    case 29: // Pub Food
      ret = R.drawable.i80x80_pub_food;
      break;
    case 28: // Fashion
      ret = R.drawable.i80x80_fashion;
      break;
    }
    return ret;
  }
  /**
   * Picks the icon for a whole group. Id 5 has a case but keeps the default, like every id that is
   * not listed.
   */
  public int selectAllIconImageName() {
    int ret = R.drawable.category_icon;
    switch (dbId) {
    case 1: // About
      ret = R.drawable.i64x64_select_all_about;
      break;
    case 2: // Eating
      ret = R.drawable.i64x64_select_all_eating;
      break;
    case 3: // Nightlife
      ret = R.drawable.i64x64_select_all_nightlife;
      break;
    case 4: // Shopping
      ret = R.drawable.i64x64_select_all_shopping;
      break;
    case 5: // Sleeping
      break;
    case 6: // See&Do
      ret = R.drawable.i64x64_select_all_seeanddo;
      break;
    }
    return ret;
  }
  
  /**
   * The own id or the parent id picks the pin, checked from 2 to 6 in order. Anything outside
   * those groups keeps the initial pin_eating.
   */
  public int getPinImage() {
		int pinImageName = R.drawable.pin_eating;
		if (this.dbId == 2 || this.parentId == 2)
			pinImageName = R.drawable.pin_eating;
		else if (this.dbId == 3 || this.parentId == 3)
			pinImageName = R.drawable.pin_nightlife;
		else if (this.dbId == 4 || this.parentId == 4)
			pinImageName = R.drawable.pin_shopping;
		else if (this.dbId == 5 || this.parentId == 5)
			pinImageName = R.drawable.pin_sleeping;
		else if (this.dbId == 6 || this.parentId == 6)
			pinImageName = R.drawable.pin_sights;
		return pinImageName;
	}
}
