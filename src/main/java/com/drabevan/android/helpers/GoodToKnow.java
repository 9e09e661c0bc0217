/*
 * A tip entry for a city, read at construction from columns 0 to 3 of a cursor row: city id,
 * title, description and tip.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;

public class GoodToKnow {		
	public String title;
	public String description;
	public String tip;
	public int cityId;
	
	public GoodToKnow(Cursor c) {
		loadGoodToKnow(c);
	}
	
	public void loadGoodToKnow(Cursor c) {
		cityId = c.getInt(0);
		title = c.getString(1);
		description = c.getString(2);
		tip = c.getString(3);
	}
}
