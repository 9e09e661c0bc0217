/*
 * Shows one city's places in a list with sticky headers, with a left sliding menu and an
 * action-bar subcategory dropdown, all reading one shared PlaceFilter. onCreate takes the city id
 * from the launching intent and starts the LALCityUpdates service. It then listens for that
 * service's CITY_UPDATED broadcast and reloads the list when the broadcast names this city.
 * filterResultsById, filterResultsBySubCategory and filterResultsByShowClosed change placeFilter
 * and call refreshList. refreshList clears the adapter, reseeds its two header rows, updates the
 * map and starts a CityViewTask that streams matching places back into the adapter on the main
 * thread. onDestroy releases the receiver, the adapter and the city's data.
 */
package com.drabevan.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.drabevan.android.helpers.MyLocation;
import com.drabevan.android.helpers.Place;
import com.drabevan.android.helpers.PlaceFilter;
import com.nutiteq.MapView;
import com.nutiteq.geometry.Marker;
import com.nutiteq.log.Log;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class CityActivity extends SlidingFragmentActivity implements View.OnClickListener {
	
	/**
	 * Looked up from the application by the intent's cityId; its places array is what both
	 * CityViewTask and getSubcategoryNames scan.
	 */
	private City city;
	private StickyListHeadersListView lv;
	private CityViewAdapter cityViewAdapter;
	private LocationManager locationManager;
	private String provider;
	private MyLocation myLocation;
	private SlidingMenu menu;
	private long enqueue;
	private ActionBar ab;
	private Marker clickMarker;
	/**
	 * The same instance is handed to the adapter and to every CityViewTask, so the filterResults
	 * methods change it in place instead of building a new filter.
	 */
	private PlaceFilter placeFilter;
	private ImageButton menuBtn;
	private Button closeBtn;
	private DownloadManager dm;
	private int menuViewHeight; 
	private ArrayAdapter<String> subCategoryAdapter;
	private BroadcastReceiver receiver;
	/**
	 * Kept so that refreshList can cancel the previous task before starting the next one.
	 */
	private CityViewTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LALApplication app = LALApplication.getInstance();
		
        Bundle extras = getIntent().getExtras();
        // With no extras there is no city, so nothing below is set up and cityViewAdapter stays
        // null.
        if (extras == null) {
        	return;
        }
        // getNameFromDatabaseId titles id -1 as places near you. An empty subcategory is also what
        // the dropdown's show-all choice sets.
        this.placeFilter = new PlaceFilter(-1, "");
        int cityId = extras.getInt("cityId");
        city = app.getCity(cityId);
        app.checkForGPS(this);
        
        Log.enableAll();
        Log.setTag("CityActivity");
        
		setContentView(R.layout.city_activity);
		setBehindContentView(R.layout.city_activity);
		// kick off the update service...
        Intent intent = new Intent(CityActivity.this, LALCityUpdates.class);
        intent.putExtra("cityId", city.cityId());
        startService(intent);
        
		myLocation = app.getLocation();
	
		
		// register to listen for the city update broadcast... 
		receiver = new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
			    String action = intent.getAction();
			    if (LALCityUpdates.CITY_UPDATED.equals(action)) {
			      // Reads the "CityId" extra, and a broadcast without it yields -1. Broadcasts
			      // naming other cities are ignored.
			      int cityId = intent.getIntExtra("CityId", -1); 
			      if(cityId == CityActivity.this.city.cityId()) {
			    	  // Closes the adapter before reloading, as onDestroy does. rebuildMenu is
			    	  // false, so the dropdown and its current selection are left as they are.
			    	  CityActivity.this.cityViewAdapter.close();
			    	  CityActivity.this.refreshList(false);
			      }
			    }
			  }
			};
			IntentFilter filter = new IntentFilter(LALCityUpdates.CITY_UPDATED);
			// Registered here and unregistered in onDestroy, so updates are received for the whole
			// life of the activity, not only while it is visible.
			registerReceiver(receiver, filter);
        
		
		
		// create the sliding menu
		this.menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		
		menu.setMenu(R.layout.simple_menu);
 
		TextView menuTitle = (TextView)menu.findViewById(R.id.menu_title);
		menuTitle.setText(city.name);
		
		// Fullscreen touch lets the menu be swiped open from anywhere on the screen; the close
		// button sets this mode back.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
		// Create a new Fragment to be placed in the activity layout
	    Fragment newFragment = new CityMenuFragment();

		// CityMenuFragment fills the R.id.simple_menu container inside the sliding menu layout.
		fragmentManager.beginTransaction().replace(R.id.simple_menu, newFragment).commit();
		
		
		setSlidingActionBarEnabled(true);
		this.ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
	    ab.setDisplayShowTitleEnabled(false);
	    ab.setDisplayUseLogoEnabled(false);
	    ab.setDisplayShowCustomEnabled(true);
		
	    View view = getLayoutInflater().inflate(R.layout.city_list_header, null);
	    this.menuBtn = (ImageButton)view.findViewById(R.id.city_header_menu_btn);
	    menuBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		toggle();
	    	}
        });
	    
	    this.closeBtn = (Button)view.findViewById(R.id.close_btn);
	    // The map holder's height in the list (map.xml), which the close button restores.
	    this.menuViewHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
	    
	    closeBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Reverses the expanded-map state: the close button hides, the menu button returns
	    		// and the map holder gets its list height again.
	    		closeBtn.setVisibility(View.GONE);
	    		menuBtn.setVisibility(View.VISIBLE);
	    		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.mapHolder);
		    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
		    	params.width = LinearLayout.LayoutParams.FILL_PARENT;
	    		params.height = menuViewHeight;
	    		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
	    	}
        });
	    
		ab.setCustomView(view);
		
		this.lv = (StickyListHeadersListView) findViewById(R.id.cityList);
		
		// The adapter owns the list rows; clearList, CityViewTask and the broadcast receiver all
		// change the list only through it.
		this.cityViewAdapter = new CityViewAdapter(this, city, R.layout.city_list_item, placeFilter);
		this.lv.setAdapter(cityViewAdapter);
		// StickyListHeaders hands header taps only to this listener: a tap opens that place's screen.
		this.lv.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				cityViewAdapter.openPlace(cityViewAdapter.getItem(itemPosition));
			}
		});
		// rebuildMenu is true here so the subcategory dropdown is built on first show.
		refreshList(true);
		
		// Registers the map library's license key; the result is only logged.
		boolean result = MapView.registerLicense(getString(R.string.nutiteq_license), this);
		Log.info(String.valueOf(result));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Started without extras, the screen set up nothing to release.
		if (this.cityViewAdapter == null) {
			return;
		}
		// The receiver goes first so that no CITY_UPDATED arrives during teardown. The adapter
		// then closes and the city's data is freed, and clearList leaves just the two header rows.
		unregisterReceiver(receiver);
		this.cityViewAdapter.close();
		city.freeData();
		clearList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stores this screen's class name under lastActivity, in the same preferences file that
		// CityListActivity writes; commit() writes synchronously on every pause.
		SharedPreferences sharedPref = getSharedPreferences("LALAppPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("lastActivity",  this.getClass().getName());
		editor.commit();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The handler runs on the main thread and flips the sliding menu one second after
		// creation, unless the screen was started without a city and has no menu.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			     @Override
			     public void run() {
			       if (CityActivity.this.menu != null) {
			         CityActivity.this.menu.toggle();
			       }
			     }
			 }, 1000l);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the slide-back animation whenever a started screen returns, whatever the request
		// code.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		switch(requestCode) {
		case 5:
			 if (resultCode == 0) {
				 String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				 if (provider != null) {
					 int len = provider.length();
					 switch(len) {
					 case 0:
						 break;
					 case 1:
						 break;
					 case 2:
						 break;
					 case 3:
						 break;
					 }
				 }
             }

			break;
		case 6:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reloads the list for the current placeFilter. Pass rebuildMenu true when the category may
	 * have changed, because getSubcategoryNames derives the dropdown choices from placeDbId. Pass
	 * false when only the subcategory changed, so the dropdown is not rebuilt under its own
	 * listener.
	 */
	public void refreshList(boolean rebuildMenu) {
		// Runs first, so positions 0 and 1 hold the header placeholders before any task row
		// arrives.
		this.clearList();
		// refresh the map...
		cityViewAdapter.updateMap();
		
		// Matches arrive row by row while the task runs. The title and dropdown below are set at
		// once and do not wait for it. A task still running for the previous filter is cancelled,
		// so it adds no more rows.
		if (task != null) {
			// cancel(false) does not interrupt the background loop. onProgressUpdate checks
			// isCancelled and drops the rows that are still published, and a cancelled task gets
			// onCancelled instead of onPostExecute.
			task.cancel(false);
		}
		// A new task is needed each time because an AsyncTask can be executed only once.
		task = new CityViewTask(cityViewAdapter, city, this.placeFilter);
		task.execute();
		
		TextView textView = (TextView)findViewById(R.id.city_header_title);
		textView.setText(getNameFromDatabaseId(this.placeFilter.placeDbId));
	
		
		
		if(rebuildMenu) {
			String[] arr = this.getSubcategoryNames();
			
			// build the subcategory dropdown...
			Spinner spinner = (Spinner)ab.getCustomView().findViewById(R.id.subcategory_spinner);
	        subCategoryAdapter = new SubcategorySpinnerAdapter(
						ab.getThemedContext(),
		                android.R.layout.simple_spinner_item, arr);

	        spinner.setAdapter(subCategoryAdapter);
	        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // getSubcategoryNames appends show-all last, so the last index is the default
	        // selection.
	        int newIndex = subCategoryAdapter.getCount()-1;
	        // Keeps the previous subcategory selected if it is still offered, and otherwise falls
	        // back to "show all", and the filter with it.
	        if (!this.placeFilter.subCategory.equals(this.getResources().getString(R.string.show_all))) {
	        	int index = subCategoryAdapter.getPosition(this.placeFilter.subCategory);
	        	newIndex = index != -1 ? index : newIndex;
	        }
	        // True when a non-empty subcategory is no longer offered. For example, with the filter
	        // on "Bars" and a new category that has no place of type "Bars", getPosition returns
	        // -1 and the spinner lands on show-all. The first selection event is then processed,
	        // which resets the filter to "".
	        final boolean filterFallsBack = this.placeFilter.subCategory.length() > 0
	        		&& subCategoryAdapter.getPosition(this.placeFilter.subCategory) == -1;

	        spinner.setSelection(newIndex);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// skips the selection event fired when the listener is first attached, unless the
				// filter falls back to "show all" with it
				private boolean synthetic = !filterFallsBack;
				@Override
				public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
					if (synthetic) {
	                    synthetic = false;
	                } else {
	                	String filter = CityActivity.this.subCategoryAdapter.getItem(position);
	                	if(filter.equals(CityActivity.this.getResources().getString(R.string.show_all))) {
	                		// Show-all is stored as the empty string, which the filter treats as
	                		// no subcategory.
	                		filter = "";
	                	}
	                	// filterResultsBySubCategory ignores a value equal to the current one, so
	                	// reselecting the current item does not reload.
	                	CityActivity.this.filterResultsBySubCategory(filter);
	                }
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> parentView) {
			    }
				
			});
		}

	}
	
	/**
	 * Maps a category id to its title. An id with no case here, like -1, gets places near you.
	 */
	private String getNameFromDatabaseId(int databaseId) {
		int nameId = R.string.places_near_you;

			switch(databaseId) {
			case CityMenuFragment.MENU_ID_FAVORITES:
				nameId = R.string.city_favorites;
				break;
			case -1:
				nameId = R.string.places_near_you;
				break;
			case 1:
				nameId = R.string.city_aboutcity;
				break;
			case 6:
				nameId = R.string.city_seeanddo;
				break;
			case 3:
				nameId = R.string.city_nightlife;
				break;
			case 4:
				nameId = R.string.city_shopping;
				break;
			case 2:
				nameId = R.string.city_eating;
				break;
			case 5:
				nameId = R.string.city_sleeping;
				break;
			}
		
		
		return this.getResources().getString(nameId);
	}
	
	/**
	 * Collects the distinct type names of places that match the current category with the
	 * subcategory cleared, in the order the places appear, and then adds show-all. For example,
	 * places typed Bar, Club, Bar give [Bar, Club, Show all].
	 */
	private String[] getSubcategoryNames() {
		LinkedHashSet<String> subCatSet = new LinkedHashSet<String>();
		PlaceFilter subCategoryFilter = new PlaceFilter(this.placeFilter.placeDbId, "");
		for (int i=0;i< city.places.length; ++i) {
			Place place = city.places[i];
			if (subCategoryFilter.doesMatch(place, city)) {
				String subcatName = place.currentType().name;
				subCatSet.add(subcatName);
			}
		}
		// add show all
		subCatSet.add(this.getResources().getString(R.string.show_all));
		String[] arr = subCatSet.toArray(new String[subCatSet.size()]);
		return arr;
	}

	/**
	 * Every reload passes through here, so the two placeholder places with ids -1 and -2 always
	 * lead the list.
	 */
	private void clearList() {
		this.cityViewAdapter.clear();
		
		// header rows
		this.cityViewAdapter.add(new Place(-1));
		this.cityViewAdapter.add(new Place(-2));
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Reloads only when the flag actually changes, and rebuilds the dropdown.
	 */
	public void filterResultsByShowClosed(boolean showClosedAlso) {
		if(this.placeFilter.showClosed != showClosedAlso) {
			this.placeFilter.showClosed = showClosedAlso;
			this.refreshList(true);
		}
	
	}
	
	/**
	 * Unlike the other two filter methods, this reloads even when the id is unchanged. It then
	 * flips the sliding menu with toggle().
	 */
	public void filterResultsById(int id) {
		this.placeFilter.placeDbId = id;
		this.refreshList(true);
		toggle();
	}
	
	public void filterResultsBySubCategory(String filter) {
		if(!this.placeFilter.subCategory.equals(filter)) {
			this.placeFilter.subCategory = filter;
			this.refreshList(false);
		}
	}

	/**
	 * Scans the city's places off the main thread and publishes each match as soon as it is found.
	 * onProgressUpdate adds it on the main thread, so the adapter is only touched there, and
	 * onPostExecute refreshes the list once the scan ends.
	 */
	class CityViewTask extends AsyncTask<Void, Place, ArrayList<Place>> {
		 private final CityViewAdapter mAdapter;
		 private final PlaceFilter filter;
		
		 public CityViewTask(CityViewAdapter adapter, City city, PlaceFilter placeFilter) {
			 
			 mAdapter = adapter;
			 filter = placeFilter;
			 
		 }
		
		@Override
		protected ArrayList<Place> doInBackground(Void... vals) {
			ArrayList<Place> matchingPlaces = new ArrayList<Place>();
			LALApplication app = LALApplication.getInstance();
			app.getCity(CityActivity.this.city.cityId());
			// Reads the activity's city field from the background thread, not a copy.
			City city = CityActivity.this.city;
			
			if(city.places!=null) {
				for (int i=0;i< city.places.length; ++i) {
					
					Place place = city.places[i];
					
					if(filter.doesMatch(place, city)) {
						matchingPlaces.add(place);
						// Publishes one place at a time, so rows appear while the scan is still
						// running.
						publishProgress(place);	
					}	
				}
			}
			return matchingPlaces;
		}
		
		@Override
		protected void onProgressUpdate(Place... progress) {
			if (!isCancelled()) {
				mAdapter.add(progress[0]);
			}
		}
		     
		 @Override
		 protected void onPostExecute(ArrayList<Place> result) {
			 // Runs on the main thread after the whole scan, and only for a task that was not
			 // cancelled.
			 mAdapter.notifyDataSetChanged();
		 }
	}


}
