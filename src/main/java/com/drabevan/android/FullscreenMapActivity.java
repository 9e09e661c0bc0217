package com.drabevan.android;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.drabevan.android.helpers.MapViewHolder;
import com.drabevan.android.helpers.PlaceFilter;

/**
 * The city map over the whole screen, with the markers of the filter it was opened with (the
 * extras "cityId" and "placeFilter"). Back closes it.
 */
public class FullscreenMapActivity extends SherlockActivity {

	private MapViewHolder mapViewHolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_map);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			City city = LALApplication.getInstance().getCity(extras.getInt("cityId"));
			PlaceFilter filter = extras.getParcelable("placeFilter");
			if (city.hasAllMapTiles()) {
				mapViewHolder = new MapViewHolder();
				mapViewHolder.initMapView(this, city, (LinearLayout) findViewById(R.id.mapRow), null, filter);
				mapViewHolder.addMarkers();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapViewHolder != null) {
			mapViewHolder.close();
		}
	}
}
