package com.drabevan.android;

import android.app.Activity;

import com.drabevan.android.helpers.MyLocationCircle;
import com.nutiteq.MapView;
import com.nutiteq.ui.MapListener;

/**
 * The map's listener; it holds the circle that marks the user's location on the map.
 */
public class MapEventListener extends MapListener {
	private final Activity activity;
	private final MapView mapView;
	MyLocationCircle locationCircle;

	public MapEventListener(Activity activity, MapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}

	public void setLocationCircle(MyLocationCircle locationCircle) {
		this.locationCircle = locationCircle;
	}
}
