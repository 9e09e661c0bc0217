package com.drabevan.android.helpers;

import android.location.Location;

import com.nutiteq.components.MapPos;
import com.nutiteq.projections.Projection;

/**
 * The user's location on the map: its centre in map coordinates and its radius, the fix's
 * accuracy in metres.
 */
public class MyLocationCircle {
	public MapPos mapPos;
	public float radius;
	public boolean visible = false;

	public void setLocation(Projection proj, Location location) {
		mapPos = proj.fromWgs84(location.getLongitude(), location.getLatitude());
		radius = location.getAccuracy();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
