/*
 * Shows one place of a city in detail. onCreate reads the city and place ids from the launching
 * intent, finds the place in the city held by the application, and fills the layout from the
 * place's fields. A map of the place is placed above the details, either at once or from a
 * receiver that waits for this city's CITY_UPDATED broadcast. The distance text starts from
 * place.getDistanceToLastLocation() and is replaced when MyLocation reports a fix. onDestroy
 * releases the receiver and the map holder, the two things onCreate may have created.
 */
package com.drabevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.drabevan.android.helpers.MapViewHolder;
import com.drabevan.android.helpers.MyLocation;
import com.drabevan.android.helpers.Place;
import com.drabevan.android.helpers.PlaceFilter;
import com.drabevan.android.helpers.PlaceType;

public class PlaceDetailActivity extends SherlockActivity {

	private static final String TAG = "com.drabevan.android.PlaceDetailActivity";
	/**
	 * Created in each onCreate; its callback is the only place that updates the distance text
	 * after the first value.
	 */
	private MyLocation myLocation;
	/**
	 * Looked up from the cityId extra; stays null when the activity was started without extras.
	 */
	public City city;
	
	/**
	 * Null until a map is built, either in onCreate or by the receiver; both the receiver and
	 * onDestroy test it, so it must stay null until a map actually exists.
	 */
	private MapViewHolder mapViewHolder = null;
	/**
	 * Set only when the place was found, so onDestroy must check it before unregistering.
	 */
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_detail);
		
		myLocation = new MyLocation();
		
		// Without extras nothing is set up, and the screen stays as the bare inflated layout.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 for a missing key, so missing ids are looked up as 0.
			int cityId = extras.getInt("cityId");
			int placeId = extras.getInt("placeId");
			
			city = LALApplication.getInstance().getCity(cityId);
			
		    final Place place = city.getPlaceWithDatabaseId(placeId);

			// A missing place leaves the layout unfilled and registers no receiver.
			if (place == null) {
				Log.d(TAG, "ERROR: Place info not found in database.");
				
			} else {
				LayoutInflater inflater = getLayoutInflater();
				setupActionBar(place);
				
				// Load in map using Java API
				LinearLayout convertView = (LinearLayout) inflater.inflate(R.layout.map, null);
				// The map layout is inflated without a parent and inserted at index 0 of
				// placeDetailLayout, so the map sits above the details; mapRow inside it is the
				// container MapViewHolder draws into.
				final LinearLayout mapParent = (LinearLayout) convertView.findViewById(R.id.mapRow);
		
				LinearLayout mapHolder = (LinearLayout) findViewById(R.id.placeDetailLayout);
				mapHolder.addView(convertView, 0);
				
				// When tiles are missing, the map is built later by the CITY_UPDATED receiver
				// below, once: a screen that has its map keeps it.
				if (city.hasAllMapTiles()) {
				// Wait until the map tiles are added to the model
				// if they aren't already
					mapViewHolder = new MapViewHolder();
					mapViewHolder.initMapView(this, city, mapParent, place, new PlaceFilter(place));
					mapViewHolder.addMarkers();
				}
				
				// Register for CITY_UPDATED events
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent data) {
						String action = data.getAction();
						if (LALCityUpdates.CITY_UPDATED.equals(action)) {
							// A broadcast without a CityId extra yields -1.
							int cityId = data.getIntExtra("CityId", -1);
							// Is it this city?							
							if (cityId == city.cityId() && mapViewHolder == null) {
								mapViewHolder = new MapViewHolder();
								mapViewHolder.initMapView(PlaceDetailActivity.this, city, mapParent, place, new PlaceFilter(place));
								mapViewHolder.addMarkers();
							}
						}
					}
				};
				// A receiver registered this way runs onReceive on the main thread, which lets it
				// build the map views directly.
				registerReceiver(receiver, new IntentFilter(LALCityUpdates.CITY_UPDATED));
				
				// Final so the location callback below can update it.
				final TextView placeDistance;
				
				TextView title = (TextView) findViewById(R.id.placeDetailName);
				title.setText(place.name);
				
				// Setup place type UI elements
				ImageView placeTypeIcon = (ImageView) findViewById(R.id.placeDetailTypeImg);
				final PlaceType type = place.currentType();
				placeTypeIcon.setImageResource(type.smallIconImageName());
				
				TextView placeTypeName = (TextView) findViewById(R.id.placeDetailTypeName);
				placeTypeName.setText(type.name);
				placeTypeName.setTextColor(getResources().getColor(type.getColor()));
				
				ImageView openIcon = (ImageView) findViewById(R.id.placeDetailOpenIcon);
				openIcon.setImageResource(place.isOpen() ? R.drawable.open_icon : R.drawable.closed_icon);
				
				// Setup distance to place TextView
				placeDistance = (TextView) findViewById(R.id.placeDetailDistance);
				placeDistance.setText(place.getDistanceToLastLocation());
				
				MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				    @Override
				    public void gotLocation(final Location location){
				        // The update goes through runOnUiThread, so the TextView is only touched
				        // on the UI thread whichever thread delivers the result.
				        PlaceDetailActivity.this.runOnUiThread(new Runnable() {
				            public void run() {
				                if (location!=null) {
				    				placeDistance.setText(place.getDistanceToLocation(location));
				    				
				                }else{// no location available
				                	Log.d("PlaceDetailActivity", "Failed to get location.");
				                	placeDistance
				                		.setText("");
				                }
				            }
				        });
				    }
				};
				// Starts the lookup; the result arrives later through locationResult.
				myLocation.getLocation(this, locationResult);
				
				// Setup favorites checkbox
				CheckBox checkBox = (CheckBox) findViewById(R.id.favoritesPlaceDetailCheckbox);
				// The city binds the checkbox to this place's favourite state.
				city.setupFavoriteCheckbox(checkBox, place);
				
				// Setup tip slogan
				TextView slogan = (TextView) findViewById(R.id.placeDetailSlogan);
				slogan.setText(place.shortDescription);
				
				// Place image
				ImageView img = (ImageView) findViewById(R.id.placeDetailImg);
				// Nothing in this method shows the view again; the view and the city id, turned
				// into a string, are handed to place.getPlaceImage.
				img.setVisibility(View.GONE);
				place.getPlaceImage(img, city.cityId() + "");
				
				// Author image
				ImageView authorImg = (ImageView) findViewById(R.id.placeDetailAuthorImg);
				
				// Author name
				TextView authorText = (TextView) findViewById(R.id.placeDetailAdvisedBy);
				
				RelativeLayout placeAuthorLayout = (RelativeLayout) findViewById(R.id.placeAuthorLayout);
				// A place whose author is not linked to this city shows no author.
				if (place.author != null) {
					place.author.getAuthorSmallImage(authorImg);
					authorText.setText(place.author.name);
				} else {
					placeAuthorLayout.setVisibility(View.GONE);
				}
				// Opens the author's detail screen with request code 500, passing the city id and
				// the author's id.
				placeAuthorLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), AuthorDetailActivity.class);
						i.putExtra("cityId", city.cityId());
						i.putExtra("authorId", place.author.id);
						startActivityForResult(i, 500);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
				
				
				// The three text sections below share one rule: an empty string hides both the
				// heading view and its text view, so no empty heading remains.
				TextView visitReasonTxt = (TextView) findViewById(R.id.visitReasonText);
				visitReasonTxt.setText(place.visitReason);
				
				/* If the visit reason is blank, 
				 * hide some of the nearby UI elements
				 */
				 if (place.visitReason.length() == 0) {
					 TextView visitReason = (TextView) findViewById(R.id.visitReason);
					 visitReasonTxt.setVisibility(View.GONE);
					 visitReason.setVisibility(View.GONE);
				 }
				
				TextView loveReasonTxt = (TextView) findViewById(R.id.loveReasonText);
				loveReasonTxt.setText(place.loveReason);
				
				/* If the love reason is blank, 
				 * hide some of the nearby UI elements
				 */
				 if (place.loveReason.length() == 0) {
					 TextView loveReason = (TextView) findViewById(R.id.loveReason);
					 loveReasonTxt.setVisibility(View.GONE);
					 loveReason.setVisibility(View.GONE);
				 }
				
				TextView specialTipTxt = (TextView) findViewById(R.id.specialTipText);
				specialTipTxt.setText(place.specialTip);
				
				/* If the special tip is blank, 
				 * hide some of the nearby UI elements
				 */
				 if (place.specialTip.length() == 0) {
					 TextView specialTip = (TextView) findViewById(R.id.specialTip);
					 specialTipTxt.setVisibility(View.GONE);
					 specialTip.setVisibility(View.GONE);
				 }				
				
				/* If there is no address
				 * hide the row */
				if (place.address.length() == 0) {
					// An empty address hides its table row and the spacer beside it, so no gap
					// remains; the phone, website, image credit and opening hours rows below
					// follow the same pattern.
					TableRow placeAddressRow = (TableRow) findViewById(R.id.placeAddressRow);
					placeAddressRow.setVisibility(View.GONE);
					findViewById(R.id.placeAddressSpacer).setVisibility(View.GONE);

				} else {
					TextView placeAddressText = (TextView) findViewById(R.id.placeAddressText);
					placeAddressText.setText(place.address);
				}
				
				//  If there is no phone number
				// hide the row
				if (place.phoneNumber.length() == 0) {
					TableRow placePhoneRow = (TableRow) findViewById(R.id.placePhoneRow);
					placePhoneRow.setVisibility(View.GONE);
					View placePhoneRowSpacer = findViewById(R.id.placePhoneSpacer);
					placePhoneRowSpacer.setVisibility(View.GONE);
				} else {
					TextView placePhoneText = (TextView) findViewById(R.id.placePhoneText);
					placePhoneText.setText(place.phoneNumber);	
				}
				
				// If there is no website
				// hide the row
				if (place.directWww.length() == 0) {
					TableRow placeWebsiteRow = (TableRow) findViewById(R.id.placeWebsiteRow);
					placeWebsiteRow.setVisibility(View.GONE);
					View placeWebsiteRowSpacer = findViewById(R.id.placeWebsiteSpacer);
					placeWebsiteRowSpacer.setVisibility(View.GONE);
				} else {
					TextView placeWebsiteText = (TextView) findViewById(R.id.placeWebsiteText);
					placeWebsiteText.setText(place.directWww);
				}
				
				if (place.imageCopyright.length() == 0) {
					TableRow placeImageRow = (TableRow) findViewById(R.id.placeImageRow);
					placeImageRow.setVisibility(View.GONE);
					View imageRowSpacer = findViewById(R.id.placeImageSpacer);
					imageRowSpacer.setVisibility(View.GONE);
				} else {
					TextView placeImageText = (TextView) findViewById(R.id.placeImageText);
					placeImageText.setText(place.imageCopyright);
				}

				
				if (place.openingHours().length() == 0) {
					TableRow placeOpenRow = (TableRow) findViewById(R.id.placeOpenRow);
					placeOpenRow.setVisibility(View.GONE);
					View openRowSpacer = findViewById(R.id.placeOpenSpacer);
					openRowSpacer.setVisibility(View.GONE);
				} else {
					TextView placeOpenText = (TextView) findViewById(R.id.placeOpenText);
					placeOpenText.setText(place.openingHours());
				}
	
				/*
				 * OTHER PLACES BUTTON
				 * 
				 */
				// Setup onclick listener for other places
				RelativeLayout otherPlaceLayout = (RelativeLayout) findViewById(R.id.otherPlaceLayout);
				// Clicking only writes a log entry; no navigation is done.
				otherPlaceLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.d(TAG, "onclick other places");
					}
				});
				
				TextView otherPlacesText = (TextView) findViewById(R.id.otherPlacesText);

				// In the more_nearby template %s becomes the type name and %color becomes
				// getString of the type's color resource id; replacing %s first cannot touch the
				// second placeholder because %color does not contain %s. The result is parsed as
				// HTML, so markup in the template can use the color.
				String text = getString(R.string.more_nearby)
						.replace("%s", type.name)
						.replace("%color", getString(type.getColor()));
				Log.d(TAG, "text: " + text);

				otherPlacesText.setText(Html.fromHtml(text));
				
				// The font is loaded from the assets again on every onCreate.
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CoconOT-Regular.otf");

				otherPlacesText.setTypeface(tf);
				

			}
			
		} 
		
	}


		
	/**
	 * Replaces the standard action bar content with the place_detail_header layout: home, title
	 * and logo display are switched off and custom display on, so only the inflated header shows.
	 * Its back button finishes the activity, and its title shows the place name.
	 */
	private void setupActionBar(Place place) {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		
		// Inflating the view from a layout
		View placeDetailHeaderView = getLayoutInflater().inflate(R.layout.place_detail_header, null);
		ab.setCustomView(placeDetailHeaderView);

		final ImageButton backBtn = (ImageButton) placeDetailHeaderView.findViewById(R.id.detailBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                // Called right after finish so the given slide animation is used for leaving this
                // screen.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
		});
		
		TextView placeTitle = (TextView) placeDetailHeaderView.findViewById(R.id.detailTitle);
		placeTitle.setText(place.name);
	}
	
	/**
	 * Both checks are needed because onCreate leaves either field null when extras or the place
	 * are missing, or when the map tiles never arrived.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		if (mapViewHolder != null) {
			mapViewHolder.close();
		}
	}
	
}
