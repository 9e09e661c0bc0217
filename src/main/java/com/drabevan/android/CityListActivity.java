/*
 * Lists every city in sticky sections keyed by city type, and on a tap opens the screen that the
 * city's purchase state calls for. onCreate loads the app store data, builds the custom action bar
 * and fills the list from app.getCities().allCities. Developer mode adds trial-reset and restore
 * buttons to the action bar. onCreate also binds to DownloadService, and once connected registers
 * mMessenger with the service through sendToService. onDestroy unregisters and unbinds only if the
 * bind succeeded, and each pause records this screen as lastActivity.
 */
package com.drabevan.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class CityListActivity extends SherlockActivity {
	protected static final String TAG = "com.drabevan.android.CityListActivity";	
	private ActionBar ab;
	private LALApplication app;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when this is true.
	 */
	boolean mIsBound;
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	Messenger mService = null;
	/**
	 * The reply channel given to the service. Its handler is created with the activity, so replies
	 * are handled on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * The register message carries replyTo so the service can answer through mMessenger. A
	 * RemoteException is ignored, and the list works without the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			sendToService(DownloadService.MSG_REGISTER_CLIENT);
		}
		 
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cities_list);
		
		this.app = LALApplication.getInstance();
		app.loadAppStore();
		
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
	    ab.setDisplayShowTitleEnabled(false);
	    ab.setDisplayUseLogoEnabled(false);
	    ab.setDisplayShowCustomEnabled(true);
		
	    View view = getLayoutInflater().inflate(R.layout.cities_list_header, null);
	    // Developer mode hides both holder views and shows the reset and restore buttons in their
	    // place.
	    if(LALApplication.DEVELOPER_MODE){
	    	View resetHolder = view.findViewById(R.id.reset_trial_holder);
		    resetHolder.setVisibility(View.GONE);
		    View restoreHolder = view.findViewById(R.id.restore_purchases_holder);
		    restoreHolder.setVisibility(View.GONE);
		    
		    ImageButton resetBtn = (ImageButton)view.findViewById(R.id.reset_trial_btn);
		    resetBtn.setVisibility(View.VISIBLE);
	    	resetBtn.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		// Clears the tutorial and lightbox flags, and for every city writes 0 as its
		    		// trial start time and clears its sleeping-lightbox flag.
		    		SharedPreferences sharedPref = getSharedPreferences("LALAppPreferences", MODE_PRIVATE);
		    		SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("userHasSeenTutorial", false);
					editor.putBoolean("userHasSeenLightbox", false);
					// The per-city keys end in the city id, so city 3 gets "userTrialStartTimes:3"
					// and "userHasSeenSleepingLightbox:3".
					for ( City city : app.getCities().cities) {
						editor.putLong("userTrialStartTimes:" + city.cityId(), 0);
						editor.putBoolean("userHasSeenSleepingLightbox:" + city.cityId(), false);
					}
					editor.commit();
		    	}
	        });
		    
		    ImageButton restoreBtn = (ImageButton)view.findViewById(R.id.restore_purchases_btn);
		    restoreBtn.setVisibility(View.VISIBLE);
		    restoreBtn.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		
		    	}
	        });
	    } 
		ab.setCustomView(view);
		
		// The adapter keeps this same list, so the rows follow its order and contents.
		final ArrayList<City> allCities = app.getCities().allCities;
		final StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.cities_list);
		CitiesListAdapter adapter = new CitiesListAdapter(this, allCities);
		stickyList.setAdapter(adapter);
		// BIND_AUTO_CREATE creates the service if it is not running. A false result means no
		// connection will come, and onDestroy skips the unbind.
		mIsBound = bindService(new Intent(this, DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Sends a message that carries replyTo, so the service can answer through mMessenger.
	 */
	private void sendToService(int what) {
		try {
			// Callers make sure mService is set: onServiceConnected assigns it before calling, and
			// onDestroy checks it for null.
			Message msg = Message.obtain(null, what);
			msg.replyTo = mMessenger;
			mService.send(msg);
		} catch (RemoteException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters while still bound, since the message cannot reach the service after
		// unbindService.
		if (mIsBound) {
			if (mService != null) {
				sendToService(DownloadService.MSG_UNREGISTER_CLIENT);
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sharedPref = getSharedPreferences("LALAppPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("lastActivity",  this.getClass().getName());
		editor.commit();
	}
	
	/**
	 * Only the int and string value messages are handled here. All others go to the default
	 * Handler.
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case DownloadService.MSG_SET_INT_VALUE:
				break;
			case DownloadService.MSG_SET_STRING_VALUE:
				msg.getData().getString("str1");
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the reverse of the slide used when a city screen is opened from this list.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
	  /**
	   * getHeaderId returns the city type, so StickyListHeaders puts adjacent rows of the same
	   * type under one header, and the order of allCities decides the sections.
	   */
	  public class CitiesListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	      private LayoutInflater inflater;
	      private ArrayList<City> cities;
	 
	      public CitiesListAdapter(Context context, ArrayList<City> c) {
	          inflater = LayoutInflater.from(context);
	          cities = c;
	      }
	      
	      @Override
	      public int getCount() {
	          return cities.size();
	      }
	 
	      @Override
	      public Object getItem(int position) {
	          return cities.get(position);
	      }
	 
	      @Override
	      public long getItemId(int position) {
	          return position;
	      }
	 
	      @Override
	      public View getView(final int position, View convertView, ViewGroup parent) {
	          ViewHolder holder;
	          final City city = cities.get(position);

	          // Rows are inflated once and their views kept in a ViewHolder tag; recycled rows
	          // reuse that holder.
	          if (convertView == null) {
	              holder = new ViewHolder();
	              convertView = inflater.inflate(R.layout.cities_list_row, parent, false);
	              holder.text = (TextView) convertView.findViewById(R.id.city_title);
	              holder.image = (ImageView) convertView.findViewById(R.id.city_icon);
	              holder.arrow = (ImageView) convertView.findViewById(R.id.city_arrow);
	              convertView.setTag(holder);
	          } else {
	              holder = (ViewHolder) convertView.getTag();
	          }
	          
	          // coming soon cities can't be opened
	          if(city.cityType == City.CITY_TYPE_SOON) {
	        	  // A recycled row keeps its previous listener, so every bind sets a new one, here
	        	  // a no-op one.
	        	  convertView.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			
			    		}
		          });
	        	  holder.arrow.setVisibility(View.GONE);
	          } else {
	        	  convertView.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
			    			
			    			Intent i;
			    			
			    			City.PurchasedState purchasedState = city.purchasedState(getApplicationContext());

		    			    // Trial in progress and purchased open CityActivity, an expired trial
		    			    // opens TrialEndedMapViewActivity, and any other state opens
		    			    // BuyCityViewActivity.
		    			    switch(purchasedState) {
			    			case TrialInProgress:
			    				i = new Intent(getApplicationContext(), CityActivity.class);
		    				    break;
		    			    case TrialExpired:
			    				i = new Intent(getApplicationContext(), TrialEndedMapViewActivity.class);
		    				    break;
			    			case Purchased:
			    				i = new Intent(getApplicationContext(), CityActivity.class);
		    				    break;
			    			default:
			    				i = new Intent(getApplicationContext(), BuyCityViewActivity.class);
			    				break;
			    			}

					        // Every destination gets the same "cityId" extra, which CityActivity
					        // reads in onCreate.
					        i.putExtra("cityId",city.cityId());
					        startActivityForResult(i, 500);
				        	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			    			
			    		}
		          });
	              holder.arrow.setVisibility(View.VISIBLE);
	          }
	          
	          Typeface tf = Typeface.createFromAsset(LALApplication.getContext().getAssets(),
	                  "fonts/CoconOT-Regular.otf");
		      holder.text.setTypeface(tf);
	          holder.text.setText(city.name);
	          city.getCityImage(holder.image);
	          return convertView;
	      }
	 
	      @Override
	      public View getHeaderView(final int position, View convertView, ViewGroup parent) {
	          HeaderViewHolder holder;
	          // Header text depends only on the city's type, so every row that shares a header id
	          // shows the same text.
	          final City city = cities.get(position);
	          if (convertView == null) {
	              holder = new HeaderViewHolder();
	              convertView = inflater.inflate(R.layout.cities_list_row_header, parent, false);
	              holder.text = (TextView) convertView.findViewById(R.id.city_header_title);
	              convertView.setTag(holder);
	          } else {
	              holder = (HeaderViewHolder) convertView.getTag();
	          }
	          
	          Typeface tf = Typeface.createFromAsset(LALApplication.getContext().getAssets(),
	                  "fonts/helvetica-neue-bold.otf");
		      holder.text.setTypeface(tf);
	          String headerText = getHeaderText(city);
	          holder.text.setText(headerText);
	 
	          return convertView;
	      }
	      
	      /**
	       * A city type without a case here gets an empty header.
	       */
	      public String getHeaderText(City c) {
	    	  String headerText = "";
	    	  switch(c.cityType) {
	    	  case City.CITY_TYPE_DOWNLOADED:
	    		  headerText = getString(R.string.downloaded_cities);
	    		  break;
	    	  case City.CITY_TYPE_AVAILABLE:
	    		  headerText = getString(R.string.available_cities);
	    		  break;
	    	  case City.CITY_TYPE_SOON:
	    		  headerText = getString(R.string.coming_soon);
	    		  break;
	    	  }
	    	  return headerText;
	      }
	 
	      @Override
	      public long getHeaderId(int position) {
	    	  final City city = cities.get(position);
	          // headers are grouped by city type
	    	  return city.cityType;
	      }
	 
	      class HeaderViewHolder {
	          public TextView text;
	          public TextView text1;
	      }
	 
	      class ViewHolder {
	          public TextView text;
	          public ImageView arrow;
	          public ImageView image;
	      }
	 
	  }
	  
}
