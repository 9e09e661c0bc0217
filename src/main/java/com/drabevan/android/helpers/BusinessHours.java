/*
 * Opening hours for one day, read from columns 1 to 3 of a cursor row; column 0 is skipped.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;

public class BusinessHours {

	int day;
	int openTime;
	int closeTime;
	
	public BusinessHours(Cursor c) {
		loadBusinessHours(c);
	}
	
	public void loadBusinessHours(Cursor c) {
		day = c.getInt(1);
		openTime = c.getInt(2);
		closeTime = c.getInt(3);
	}
}
