/*
 * Parcelable filter that decides whether a place belongs in a list. doesMatch applies, in order, a
 * single-place id, then a parent category or the city's favourites, then the place's current type
 * against subCategory, and finally open status unless closed places are shown.
 */
package com.drabevan.android.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabevan.android.City;

public class PlaceFilter implements Parcelable {
  public String subCategory;
  public int placeDbId;
  /**
   * -1 means no single place; any other value makes doesMatch compare ids and ignore everything
   * else.
   */
  public int singlePlaceId = -1;
  public boolean showClosed = false;
  
  public PlaceFilter() {
    // -1 accepts every parent category, and doesMatch treats -2 as the favourites of the given
    // city.
    this.placeDbId = -1;
    this.subCategory = "";
  }
  public PlaceFilter(int dbId, String subCategory) {
    this.placeDbId = dbId;
    this.subCategory = subCategory;
  }
  public PlaceFilter(Place place) {
    this.singlePlaceId = place.placeId;
  }

  @Override
  public String toString() {
    return placeDbId+" "+subCategory;
  }
  
  public boolean doesMatch(Place place, City city) {
    if (this.singlePlaceId != -1)
      return (this.singlePlaceId == place.placeId);
    PlaceType currentType = place.currentType();
    if (placeDbId == -2) {
      if (!city.isFavorite(place.placeId))
        return false;
    } else if (placeDbId != -1 && !place.hasPlaceTypeWithParentId(placeDbId)) {
      return false;
    }
    if (currentType == null)
      return false;
    // An empty subCategory accepts any current type and a null one accepts none; otherwise it must
    // equal the type's name exactly.
    boolean categoryMatch = (subCategory != null && 
        (subCategory.length() == 0 || subCategory.equals(currentType.name)));
    boolean openMatch = (place.isOpen() || showClosed);
    return categoryMatch && openMatch;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(placeDbId);
    dest.writeString(subCategory);
    dest.writeInt(singlePlaceId);
    dest.writeInt(showClosed ? 1 : 0);
  }
  public PlaceFilter(Parcel source) {
      placeDbId = source.readInt();
      subCategory = source.readString();
      singlePlaceId = source.readInt();
      showClosed = source.readInt() == 1;
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      public PlaceFilter createFromParcel(Parcel in) {
          return new PlaceFilter(in);
      }

      public PlaceFilter[] newArray(int size) {
          return new PlaceFilter[size];
      }
  };
}
