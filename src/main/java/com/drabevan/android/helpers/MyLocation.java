package com.drabevan.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Asks the enabled location providers for one fix and hands the first that arrives to the result.
 */
public class MyLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * Returns false, after handing over null, when no provider is enabled.
	 */
	public boolean getLocation(Context context, final LocationResult result) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ArrayList<String> providers = new ArrayList<String>();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (lm.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		if (providers.isEmpty()) {
			result.gotLocation(null);
			return false;
		}
		LocationListener listener = new LocationListener() {
			private boolean done = false;

			@Override
			public void onLocationChanged(Location location) {
				lm.removeUpdates(this);
				// A second provider's fix may already be on its way.
				if (!done) {
					done = true;
					result.gotLocation(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : providers) {
			lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
		}
		return true;
	}
}
