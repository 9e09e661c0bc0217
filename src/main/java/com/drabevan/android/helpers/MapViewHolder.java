/*
 * Builds a map view inside a given layout from a city's local MBTiles tile file, keeps it within
 * the file's bounds, and focuses it on a chosen place or on the file's center. It then feeds
 * location fixes into a circle shared with the map's event listener. initMapView must run first,
 * because it stores the activity, city and filter that the other methods read. addMarkers rebuilds
 * one marker layer from the city's places that pass the filter. close stops location updates and
 * mapping and clears mapView; initMapView also calls it when the tile file cannot be read.
 */
package com.drabevan.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabevan.android.City;
import com.drabevan.android.FullscreenMapActivity;
import com.drabevan.android.LALApplication;
import com.drabevan.android.MapEventListener;
import com.drabevan.android.R;
import com.nutiteq.MapView;
import com.nutiteq.components.Bounds;
import com.nutiteq.components.Components;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.Range;
import com.nutiteq.geometry.Marker;
import com.nutiteq.layers.Layers;
import com.nutiteq.layers.raster.MBTilesMapLayer;
import com.nutiteq.log.Log;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.projections.Projection;
import com.nutiteq.style.LabelStyle;
import com.nutiteq.style.MarkerStyle;
import com.nutiteq.ui.DefaultLabel;
import com.nutiteq.ui.Label;
import com.nutiteq.utils.UnscaledBitmapLoader;
import com.nutiteq.vectorlayers.MarkerLayer;

import java.io.IOException;
import java.util.HashMap;

public class MapViewHolder {

	/**
	 * Null before setup, after close, or after a failed setup; addMarkers and close check for null
	 * before using it.
	 */
	public MapView mapView;

	/**
	 * Registered with both the network and GPS providers in initGps; close unregisters it and sets
	 * it to null so a second close skips this step.
	 */
	private LocationListener locationListener;
	private Activity activity;
	private City city;
	private PlaceFilter filter;
	private View parentView;
	/**
	 * Kept so that the next addMarkers call can clear and remove the old layer before it builds a
	 * new one.
	 */
	private MarkerLayer markerLayer = null;

	/**
	 * Stores the activity, city and filter that addMarkers and the fullscreen button read later.
	 * If the tile file or its metadata cannot be read, close() runs and setup stops early, leaving
	 * mapView null.
	 */
	public void initMapView(final Activity act, City city, LinearLayout mapParent, Place focusedPlace, final PlaceFilter filter) {
		
		// The filter must not be null, since toString is called on it here.
		Log.debug("initMapView - new map view created, filtering by type " + filter.toString());

		activity = act;
		this.city = city;
		this.filter = filter;
		parentView = mapParent;

		// mapParent must contain a view with this id, or the next line fails on null.
		mapView = (MapView) mapParent.findViewById(R.id.mapView);
		mapView.setVisibility(View.VISIBLE);

		mapView.setComponents(new Components());

		// file path for tiles file.
		String file = city.pathToTiles();

		// Create layer and add it to base map
		final Projection proj = new EPSG3857();

		try {
			// create tile layer from file
			final MBTilesMapLayer dbLayer = new MBTilesMapLayer(proj, 13, 17, file.hashCode(), file, act);
			mapView.getLayers().setBaseLayer(dbLayer);

			// focus map to specific point, location is in map projection EPSG3857
			mapView.setFocusPoint(mapView.getLayers().getBaseLayer().getProjection().fromWgs84(24.496f, 58.3968f));
			mapView.setZoom(14f);

            String center, bounds;

            try {
                // read and parse center/bounds metadata parameters
                HashMap<String, String> dbMetaData = dbLayer.getDatabase().getMetadata();

                center = dbMetaData.get("center"); // <longitude>,<latitude>,<zoom>
                bounds = dbMetaData.get("bounds"); // <lon1>,<lat1>,<lon2>,<lat2>
            } catch (SQLiteException e) {
                Log.warning("Unable to read map - exiting and leaving it blank.");
                close();
                return;
            }

			// "bounds" must hold at least four comma-separated numbers; a missing value throws an
			// unchecked exception that the IOException catch does not handle. For "a,b,c,d", (a,b)
			// becomes the bottom-left corner and (c,d) the top-right corner.
			if (bounds != null) {
				String[] boundsParams = bounds.split(",");
				MapPos bottomLeft = proj.fromWgs84(Double.parseDouble(boundsParams[0]), Double.parseDouble(boundsParams[1]));
				MapPos topRight = proj.fromWgs84(Double.parseDouble(boundsParams[2]), Double.parseDouble(boundsParams[3]));

				// The arguments run left x, top y, right x, bottom y, so the top edge comes from
				// topRight and the bottom edge from bottomLeft.
				mapView.getConstraints().setMapBounds(new Bounds(bottomLeft.x, topRight.y, topRight.x, bottomLeft.y));
			}
			
			// A focused place wins over the file's center. With neither one, the default point set
			// above stays.
			if(focusedPlace != null) {
				MapPos markerLocation = proj.fromWgs84(focusedPlace.longitude, focusedPlace.latitude);
				mapView.setFocusPoint(markerLocation);
			} else if (center != null) {
				String[] centerParams = center.split(",");
				// Only longitude and latitude are used; the zoom value in "center" is ignored and
				// the zoom stays at 14.
				mapView.setFocusPoint(proj.fromWgs84(Double.parseDouble(centerParams[0]), Double.parseDouble(centerParams[1])));
			}

		} catch (IOException e) {
			Log.error(e.getLocalizedMessage());
			e.printStackTrace();
			// Same early exit as a metadata read failure: mapView ends up null and no GPS or
			// listeners are set up.
			close();
			return;
		}

		// set zoom range, initial value and some options
		mapView.setTilt(90);
		// Tilt is fixed at 90 by the range below, and rotation is off, so gestures can neither
		// tilt nor rotate the map.
		mapView.getConstraints().setRotatable(false);
		mapView.getConstraints().setTiltRange(new Range(90, 90));

		// Allow zooming, 13..17
		mapView.getConstraints().setZoomRange(new Range(13, 17));
		mapView.getOptions().setPreloading(false);
		mapView.getOptions().setSeamlessHorizontalPan(true);
		mapView.getOptions().setTileFading(false);
		mapView.getOptions().setKineticPanning(true);
		mapView.getOptions().setDoubleClickZoomIn(true);
		mapView.getOptions().setDualClickZoomOut(true);

		// define map background, visible if no map tiles loaded
		mapView.getOptions().setBackgroundPlaneDrawMode(2);
		mapView.getOptions().setBackgroundPlaneBitmap(UnscaledBitmapLoader.decodeResource(act.getResources(), R.drawable.background_plane));
		mapView.getOptions().setClearColor(Color.WHITE);

		// Runs after the layers and options are set; close calls stopMapping to undo it.
		mapView.startMapping();

		ImageView imageView = (ImageView) mapParent.findViewById(R.id.mapViewReplace);
		// The placeholder image is hidden only once mapping has started.
		imageView.setVisibility(View.GONE);

		// fullscreen button listener
        ImageButton fullscreenButton = (ImageButton) mapParent.findViewById(R.id.fullscreen_button);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fullscreen screen gets the same filter and the city id, so it can
                    // rebuild an equivalent map.
                    Intent i = new Intent(LALApplication.getContext(), FullscreenMapActivity.class);
                    i.putExtra("placeFilter", filter);
                    i.putExtra("cityId", city.cityId());

                    // The result comes back to the activity's onActivityResult with request code
                    // 500.
                    activity.startActivityForResult(i, 500);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
		
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent views from taking over drags, for example a scrolling
				// container. Returning false lets the map still handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

        MapEventListener mapListener = new MapEventListener(act, mapView);
        mapView.getOptions().setMapListener(mapListener);

        final MyLocationCircle locationCircle = new MyLocationCircle();
        // This same circle object goes to initGps, so location fixes update the circle the
        // listener holds.
        mapListener.setLocationCircle(locationCircle);
		initGps(locationCircle);
	}

	/**
	 * Needs a base layer to get the projection from, so it runs only after setup succeeded.
	 * Without location permission, requestLocationUpdates throws a SecurityException.
	 */
	protected void initGps(final MyLocationCircle locationCircle) {
		final Projection proj = mapView.getLayers().getBaseLayer().getProjection();
		
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (locationCircle != null) {
					locationCircle.setLocation(proj, location);
					// The circle stays hidden until the first fix arrives.
					locationCircle.setVisible(true);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.debug("GPS onProviderDisabled");
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.debug("GPS onProviderEnabled");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		// get the location manager
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// Get initial location from the network
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 100, locationListener);
		// Get frequent GPS updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
	}

	/**
	 * Needs a successful initMapView for its activity, city and filter. Each call replaces the
	 * markers from the previous call.
	 */
	public void addMarkers() {

		// A map whose tile file could not be read has no view to mark.
		if (mapView == null) {
			return;
		}

		// Remove any existing markers.
		if(markerLayer != null) {
			// The old layer is cleared and removed so its markers don't stay drawn next to the new
			// ones.
			markerLayer.clear();
			mapView.getLayers().removeLayer(markerLayer);
			markerLayer = null;
		}
		
		final Layers layers = mapView.getLayers();
		if (layers == null) {
			Log.debug("WARNING: Could not get layers from map! Exiting.");
			return;
		}

		// get map projection from base layer
		final Projection proj = layers.getBaseLayer().getProjection();

		// create layer for markers and popups
		markerLayer = new MarkerLayer(proj);

		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/helvetica-neue-bold.otf");
		// One style is shared by every marker label: a 24 dp title and 20 dp padding, each
		// converted to pixels and rounded.
		LabelStyle labelStyle = LabelStyle.builder().setBackgroundColor(activity.getResources().getColor(R.color.black))
				.setTitleColor(activity.getResources().getColor(R.color.white)).setTitleFont(tf, Math.round(AppHelper.convertDpToPixel(24, activity)))
				.setEdgePadding(Math.round(AppHelper.convertDpToPixel(20, activity))).build();

		if (city.places != null) {
			for (Place place : city.places) {
				// Only places that the stored filter accepts for this city get a marker. A place
				// with no current type is logged and skipped.
				if(this.filter.doesMatch(place, this.city)) {

					// get the icon for the place type
					PlaceType currentType = place.currentType();
					if(currentType != null) {

						Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(activity.getResources(), currentType.getPinImage());

						// create marker style
						MarkerStyle markerStyle = MarkerStyle.builder().setBitmap(pointMarker).setSize(.3f).setColor(Color.WHITE).build();

						// The label shows the place name with an empty second text.
						Label markerLabel = new DefaultLabel(place.name, "", labelStyle);

						// create marker
						MapPos markerLocation = proj.fromWgs84(place.longitude, place.latitude);
						markerLayer.add(new Marker(markerLocation, markerLabel, markerStyle, markerLayer));

					} else {
						Log.debug("WARNING: type not found for place " + place.name);
					}

				}

			}

			// Added once after the loop, even when no place matched, which leaves an empty layer
			// on the map.
			mapView.getLayers().addLayer(markerLayer);
		} else {
			// Without a place list, the new layer is never added to the map.
			Log.debug("ERROR: Places not found for city " + city.name);
		}

	}

	/**
	 * Usable more than once: the listener and mapView are nulled on the first call, so a later
	 * call only logs.
	 */
	public void close() {
		// Stop tracking location events.
		if (locationListener != null) {
			// get the location manager
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}

		Log.debug("*** Cleaning up map resources.");

		// A map that failed to set up closed itself already.
		if (mapView == null) {
			return;
		}

		// cleanup
		mapView.getOptions().setMapListener(null);
		mapView.stopMapping();
		mapView = null;
	}

}
