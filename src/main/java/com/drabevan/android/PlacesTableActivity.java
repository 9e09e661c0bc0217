package com.drabevan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows activity_places_table and adds the places_table menu. Returning true makes the menu
 * display.
 */
public class PlacesTableActivity extends Activity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_table);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.places_table, menu);
		return true;
	}

}
