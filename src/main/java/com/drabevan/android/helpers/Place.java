/*
 * Holds one place row read from a database cursor, plus lists of types, business hours and deals
 * that start empty and are never filled by this class. It answers questions about the place: its
 * distance from a location, whether it is open now, a printable weekly schedule, and which single
 * type best represents it at the current hour. loadPlace must run, through the Cursor constructor
 * or directly, before the distance methods, because it builds the Location they measure from.
 * isOpen reads hours, openingHours reads hoursDisplay, and currentType walks types through
 * hasPlaceTypeWithParentId and getPlaceTypeWithId.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class Place extends GeneralPlace{
  public int placeId;
  public String name;
  public int cityId;
  public double longitude;
  public double latitude;
  public String shortDescription;
  public String shareWww;
  public String visitReason;
  public String loveReason;
  public String specialTip;
  public String address;
  public String phoneNumber;
  public String directWww;
  public String email;
  public Author author;
  public Neighborhood neighborhood;
  public String image;
  public String imageCopyright;
  /**
   * Last measured distance in whole meters, stored by getDistanceToLocation; it reads as 0 until
   * that method runs.
   */
  public int lastLocation = 0;
  public Location location;
  /**
   * Each entry is either a top-level type with parentId 0 or a child of one, and that difference
   * decides how hasPlaceTypeWithParentId and currentType match it.
   */
  public ArrayList<PlaceType> types = new ArrayList<PlaceType>();
  /**
   * Read only by isOpen, while hoursDisplay is read only by openingHours, so filling just one list
   * leaves the other method working on an empty list.
   */
  public ArrayList<BusinessHours> hours = new ArrayList<BusinessHours>();
  public ArrayList<BusinessHours> hoursDisplay = new ArrayList<BusinessHours>();
  public ArrayList<PlaceDeal> deals = new ArrayList<PlaceDeal>();
  public int authorId;
  public int neighborhoodId;
  /**
   * Both isOpen and openingHours test for exactly 1, so any other value falls back to the hour
   * lists.
   */
  public int isAlwaysOpen;
  
  public static final String TAG = "com.drabevan.android.Place";
  
  public Place() {
    super();
  }
  public Place(int nId) {
    super();
    placeId = nId;
  }
  public Place (Cursor c) {
    loadPlace(c);
  }
    
  /**
   * Reads columns by position, 0 through 18, so the query must select them in exactly this order.
   * Only authorId and neighborhoodId are stored; the author and neighborhood objects and the lists
   * are left untouched.
   */
  public void loadPlace(Cursor c) {
    placeId = c.getInt(0);
    name = c.getString(1);
    cityId = c.getInt(2);
    longitude = c.getDouble(3);
    latitude = c.getDouble(4);
    shortDescription = c.getString(5);
    shareWww = c.getString(6);
    visitReason = c.getString(7);
    loveReason = c.getString(8);
    specialTip = c.getString(9);
    address = c.getString(10);
    phoneNumber = c.getString(11);
    directWww = c.getString(12);
    email = c.getString(13);
    authorId = c.getInt(14);
    image = c.getString(15);
    neighborhoodId = c.getInt(16);
    isAlwaysOpen = c.getInt(17);
    imageCopyright = c.getString(18);
    // Built last from the coordinates just read, with the provider string serving only as a label;
    // the distance methods need this object to exist.
    location = new Location("place");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
  }
  public String getDistanceToLastLocation() {
    return lastLocation+" m";
  }
  /**
   * Location.distanceTo gives meters as a float and the cast truncates, so 152.9 becomes 152 and
   * the result reads 152 m; the value stays in lastLocation for later display.
   */
  public String getDistanceToLocation(Location loc) {
    lastLocation = (int) this.location.distanceTo(loc);
    return getDistanceToLastLocation();
  }
  /**
   * image must be non-null, and an empty name skips everything and leaves the view as it was. add
   * names the folder segment used both for the full path and for the existence check under
   * add/images. A local file is shown directly and the view made visible; otherwise the view is
   * tagged with the file name and handed to DownloadImagesTask with the target path.
   */
  public void getPlaceImage(ImageView imageView, String add) {
    if (image.length() > 0) {
      String path = AppHelper.getPathForType(AppHelper.TYPE_IMAGE, add)+"/"+image;
      Log.d(TAG, "path: "+path);
      if (AppHelper.fileExists(add+"/images", image, true)) {
        imageView.setImageURI(Uri.parse(path));
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setTag(image);
        DownloadImagesTask task = new DownloadImagesTask(path);
        task.execute(imageView);
      }
    }
  }
  /**
   * Always false for this class.
   */
  public boolean isInUserGuide() {
    return false;
  }
	/**
	 * A type matches when it is a child type whose own dbId equals typeId, or when its parentId
	 * equals typeId. A top-level type therefore never matches by its own id: a type with dbId 9
	 * and parentId 2 answers true for 2 and 9, while one with dbId 2 and parentId 0 answers false
	 * for 2.
	 */
	public boolean hasPlaceTypeWithParentId(int typeId) {
		for (PlaceType type: types) {
			if ((type.parentId != 0 && type.dbId == typeId) || (type.parentId > 0 && type.parentId == typeId))
				return true;
		}
		return false;
	}

  /**
   * Linear scan that keeps list order and returns a new, possibly empty list, never null.
   */
  public ArrayList<BusinessHours> getBusinessHoursForDay(int nthDay) {
    ArrayList<BusinessHours> output = new ArrayList<BusinessHours>();
    for (BusinessHours businessHours: hours) {
      if (businessHours.day == nthDay)
        output.add(businessHours);
    }
    return output;
  }
  /**
   * Same filter as getBusinessHoursForDay but over hoursDisplay.
   */
  public ArrayList<BusinessHours> getDisplayBusinessHoursForDay(int nthDay) {
    ArrayList<BusinessHours> output = new ArrayList<BusinessHours>();
    for (BusinessHours businessHours: hoursDisplay) {
      if (businessHours.day == nthDay)
        output.add(businessHours);
    }
    return output;
  }
  /**
   * Times are minutes since midnight. Always-open places short-circuit, and a day with no hours
   * counts as closed, but for the previous day's hours that run past midnight.
   */
  public boolean isOpen() {
    if (this.isAlwaysOpen == 1)
      return true;
    
    Time now = new Time();
    now.setToNow();
    // Minutes since midnight in local time, 0 to 1439; for example 01:30 gives 90.
    int nowTimeInMinutes = now.hour*60+now.minute;
    
    // Hours that cross midnight run on into the next morning, so the early hours belong to the
    // previous day's entries.
    for (BusinessHours hours: this.getBusinessHoursForDay((now.weekDay + 6) % 7)) {
      if (hours.openTime > hours.closeTime && nowTimeInMinutes < hours.closeTime)
        return true;
    }
    
    ArrayList<BusinessHours> businessHours = this.getBusinessHoursForDay(now.weekDay);
    // This early return must stay after the previous-day loop; moving it up would report closed
    // during yesterday's late shift.
    if (businessHours.size() == 0)
      return false;
    
    for (BusinessHours hours: businessHours) {
      // there are two possible "filters"
      if (hours.openTime > hours.closeTime) { // crossing midnight
        // Only today's part of a late shift counts here, so 22:00-02:00 is open from 1320 up to
        // 1439.
        if (hours.openTime <= nowTimeInMinutes && nowTimeInMinutes < (24*60))
          return true;                
      } else { // absolutely not crossing midnight
        // A closeTime of 0, or of 1440 and above, means open until midnight, so 10:00-00:00 stored
        // as 600 and 0 is open at 23:00 (1380). The closing minute itself counts as closed.
        if (hours.openTime <= nowTimeInMinutes &&
            (hours.closeTime == 0 || hours.closeTime >= (24*60) || hours.closeTime > nowTimeInMinutes))
          return true;      
      }
    }
    return false;
  }
  
  /**
   * Builds one line per day from hoursDisplay, for days 0 to 6 in order. Days with no entries are
   * left out, and the result is an empty string when there are none at all.
   */
  public String openingHours() {
    String output = "";
    
    if (isAlwaysOpen == 1)
      return "24h";
    
    String[] dayInWords = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    
    for (int i = 0; i < 7; i++) {
      ArrayList<BusinessHours> hoursForDay = this.getDisplayBusinessHoursForDay(i);
      if (hoursForDay.size() == 0) // closed
        continue;
      // An entry joins the running interval only when it starts exactly where the previous one
      // closed, and only neighbours in list order are compared. For example 540-720 and 720-1080
      // print as 09:00-18:00, while 540-720 and 780-1080 print as 09:00-12:00; 13:00-18:00.
      BusinessHours last = hoursForDay.get(0);
      int lastOpen = last.openTime, lastClose = last.closeTime;
      // The label comes from the entry's own day field, which must be 0 to 6 to index dayInWords.
      output += String.format("%s:", dayInWords[last.day]);
      for (int ii = 1; ii < hoursForDay.size(); ii++) {
        BusinessHours current = hoursForDay.get(ii);
        if (lastClose == current.openTime) {
          lastClose = current.closeTime;
        } else {
          // Minutes are split into hours and minutes, so 1080 prints as 18:00. Earlier intervals
          // end with a semicolon and the last one with a newline.
          output += String.format(" %02d:%02d-%02d:%02d;", lastOpen/60, lastOpen%60, lastClose/60, lastClose%60);
          lastOpen = current.openTime;
          lastClose = current.closeTime;
        }
      }
      output += String.format(" %02d:%02d-%02d:%02d\n", lastOpen/60, lastOpen%60, lastClose/60, lastClose%60);
    }
    return output;
  }
	/**
	 * Picks one representative type by fixed preference. For each parent group, checked in the
	 * order 2, 3, 6, 4, 5, it returns the first id from that group's list that the place has. When
	 * the place has types under both 2 and 3, the hour decides first: hours 7 to 18 try the
	 * group-2 list, and hours 22 to 6 try the group-3 list. Hours 19 to 21 fall through to the
	 * ordinary order, where group 2 wins. A group with no listed child logs and lets the next
	 * group try, and null means no group produced a type.
	 */
	public PlaceType currentType() {
		PlaceType ret;
		Time now = new Time();
		now.setToNow();
		if (hasPlaceTypeWithParentId(2) && hasPlaceTypeWithParentId(3)) {
			if (now.hour>=07 && now.hour<19) {
				ret = getPlaceTypeWithId(8); // Budget Meal
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(9); // Restaurant
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(29); // Pub Food
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(11); // Cafe
				if (ret != null)
					return ret;
			} else if (now.hour>=22 || now.hour<7) {
				ret = getPlaceTypeWithId(18); // Club
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(31); // Pub
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(17); // Lounge
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(16); // Bar
				if (ret != null)
					return ret;

				ret = getPlaceTypeWithId(18); // Club
				if (ret != null)
					return ret;
			}
		}
		if (hasPlaceTypeWithParentId(2)) {
			ret = getPlaceTypeWithId(8); // Budget Meal
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(9); // Restaurant
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(29); // Pub Food
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(11); // Cafe
			if (ret != null)
				return ret;
			Log.d(TAG, "Place with unknown eating PlaceType ("+this.placeId+") "+this.name);
		}
		if (hasPlaceTypeWithParentId(3)) {
			ret = getPlaceTypeWithId(31); // Pub
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(17); // Lounge
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(16); // Bar
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(18); // Club
			if (ret != null)
				return ret;
			Log.d(TAG, "Place with unknown nightlife PlaceType ("+this.placeId+") "+this.name);
		}
		if (hasPlaceTypeWithParentId(6)) {
			ret = getPlaceTypeWithId(25); // Museum
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(26); // Sight
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(27); // Entertainment
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(24); // Tour
			if (ret != null)
				return ret;
			Log.d(TAG, "Place with unknown see&do PlaceType ("+this.placeId+") "+this.name);
		}
		if (hasPlaceTypeWithParentId(4)) {
			ret = getPlaceTypeWithId(7); // Souvenirs
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(23); // Food&Supplies
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(28); // Fashion
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(22); // Art&Design
			if (ret != null)
				return ret;
			Log.d(TAG, "Place with unknown Shopping PlaceType ("+this.placeId+") "+this.name);
		}
		if (hasPlaceTypeWithParentId(5)) {
			ret = getPlaceTypeWithId(20);
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(19);
			if (ret != null)
				return ret;

			ret = getPlaceTypeWithId(21);
			if (ret != null)
				return ret;
			Log.d(TAG, "Place with unknown Sleeping PlaceType ("+this.placeId+") "+this.name);
		}
		return null;
	}
	/**
	 * Returns the first type with exactly this dbId, or null; parentId plays no part.
	 */
	public PlaceType getPlaceTypeWithId(int typeId) {
		for (PlaceType type: this.types) {
			if (type.dbId == typeId)
				return type;
		}
		return null;
	}
}
