/*
 * Shows a city whose trial has ended. onCreate finds the city from the cityId extra, puts its name
 * into a custom action bar header and into the trial_ended_city message, and wires an upgrade
 * button that opens UpgradeCityViewActivity for this city. A map of the city, with a default
 * PlaceFilter and no selected place, is built only when the city already has all its map tiles.
 * onPause records this class as the last shown activity, and onDestroy closes the map if one was
 * made.
 */
package com.drabevan.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.drabevan.android.helpers.MapViewHolder;
import com.drabevan.android.helpers.PlaceFilter;

/*
 * TrialEndedMapViewActivity displays a map view of a 
 * city that the user has tried a free trial of and
 * their trial has ended. It prompts the user to upgrade.
 */
public class TrialEndedMapViewActivity extends SherlockActivity {
	
	/**
	 * Null unless the tiles were present in onCreate, which is why onDestroy checks it.
	 */
	private MapViewHolder mapViewHolder = null;
	private LALApplication app;
	public City city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_ended_activity);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Kept in a field; besides the city lookup it provides the assets for the button font.
			app = LALApplication.getInstance();
			int cityId = extras.getInt("cityId");
			city = app.getCity(cityId);
			
			extras.getBoolean("downloadCity", false);
			
			// Set up the action bar
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			View view = getLayoutInflater().inflate(R.layout.trial_ended_city_header, null);
			
			ab.setCustomView(view);
			TextView cityHeadTitle = (TextView) view.findViewById(R.id.trial_ended_title);
			cityHeadTitle.setText(city.name);
			
			final ImageButton backBtn = (ImageButton) view.findViewById(R.id.city_back_red_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	                finish();
	            }
			});
			
			TextView trialEndedTitle = (TextView) findViewById(R.id.trial_ended_textview);
			// Every %s in the template is replaced with the city name.
			String text = getString(R.string.trial_ended_city).replace("%s", city.name);
			trialEndedTitle.setText(text);
			
			Button upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
			Typeface tf = Typeface.createFromAsset(app.getAssets(), "fonts/CoconOT-Regular.otf");
			upgradeBtn.setTypeface(tf);
			
			upgradeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent i = new Intent(getApplicationContext(), UpgradeCityViewActivity.class);
					i.putExtra("cityId", city.cityId());
					// Request code 500; when the upgrade screen returns, onActivityResult plays
					// the reverse slide.
					startActivityForResult(i, 500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			
			LinearLayout mapParent = (LinearLayout) findViewById(R.id.mapRow);
			if (city.hasAllMapTiles()) {
				// Wait until the map tiles are added to the model
				// if they aren't already
				mapViewHolder = new MapViewHolder();
				mapViewHolder.initMapView(this, city, mapParent, null, new PlaceFilter());
				mapViewHolder.addMarkers();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the reverse slide animation is applied; the request and result codes are not read.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Remember this activity as the last one shown
		SharedPreferences prefs = getSharedPreferences("LALAppPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastActivity", this.getClass().getName()).commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mapViewHolder != null) {
			mapViewHolder.close();
		}
	}
	
}
