/*
 * Screen that offers the purchase of a city guide. It always fills a pager with four promotional
 * pages. When the starting intent carries extras, it loads the city by "cityId", builds a custom
 * action bar header and shows the city image, title and price, and tapping the upgrade button
 * starts an in-app purchase. A successful purchase of the city's product marks the city as
 * purchased, opens CityActivity for it and closes this screen.
 */
package com.drabevan.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabevan.android.util.IabHelper;
import com.drabevan.android.util.IabResult;
import com.drabevan.android.util.Purchase;

import java.util.ArrayList;

public class UpgradeCityViewActivity extends SherlockFragmentActivity {
	protected static final String TAG = "com.drabevan.android.UpgradeCityViewActivity";
	
	private LALApplication app;
	private City city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_city_view);
		ViewPager fbPager = (ViewPager) findViewById(R.id.fbPager);
		fbPager.setAdapter(new FBAdapter(getSupportFragmentManager()));
		
		Bundle extras = getIntent().getExtras();
		// Without extras only the pager is set up; app and city stay null and the upgrade button
		// gets no listener.
		if (extras != null) {
			app = LALApplication.getInstance();
			int cityId = extras.getInt("cityId");
			city = app.getCity(cityId);
			
			ActionBar ab = getSupportActionBar();
			// Hides every standard action bar element and shows only the custom header inflated
			// below.
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			
			LayoutInflater mInflater = getLayoutInflater();
			View view = mInflater.inflate(R.layout.upgrade_city_header, null);
			ab.setCustomView(view);
			
			Button backBtn = (Button) view.findViewById(R.id.upgrade_back_btn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageView cityImage = (ImageView) findViewById(R.id.upgradeCityImage);
			city.getCityImage(cityImage);
			
			TextView text = (TextView) findViewById(R.id.upgradeCityTitle);
			// The buy_guide string is expected to contain a literal "%s" token, which is swapped
			// for the city name by plain text replacement rather than by formatting.
			text.setText(getString(R.string.buy_guide).replace("%s", city.name));
			
			// hook up listeners
			final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			    @Override
			    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			        // A failed purchase is only logged, and the screen stays open.
			        if (result.isFailure()) {
			        	Log.d(TAG, "Error purchasing: " + result);
			            return;
			        } 
			        else if (purchase.getSku().equals(city.iapProductId)) {
			        	Context c = getApplicationContext();
			            city.setPurchased(c);
			            Intent i = new Intent(c, CityActivity.class);
						i.putExtra("cityId", city.cityId());
						startActivity(i);
						finish();
						// Called right after finish so the slide animation applies to the switch
						// to CityActivity.
						UpgradeCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			        }
			    }
			};
			
			// start the purchase flow for this city on click
			final Button upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
			upgradeBtn.setText(city.price);
			upgradeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String payload = "dfsksdjh3r44hjk";
					String prodId = city.iapProductId;
					// The listener defined above receives the purchase outcome for this city's
					// product id.
					app.mHelper.launchPurchaseFlow(UpgradeCityViewActivity.this, prodId, 10001,
							mPurchaseFinishedListener, payload);
				}
				
			});
		}
	}
	
	/**
	 * Pager adapter that builds all four promotional fragments up front and returns the same
	 * instances for each position. TEXTS and BTN_TEXTS are parallel arrays and must stay the same
	 * length, because the loop indexes both up to the length of TEXTS.
	 */
	@SuppressWarnings("deprecation")
	public class FBAdapter extends FragmentPagerAdapter {
		final private int[] TEXTS = { R.string.fb_title_1, R.string.fb_title_2, R.string.fb_title_3, R.string.fb_title_4};
		final private int[] BTN_TEXTS = { R.string.fb_btn_1, R.string.fb_btn_2, R.string.fb_btn_3, R.string.fb_btn_4};

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		
		public FBAdapter(FragmentManager fm) {
			super(fm);
			
			for (int i = 0; i < TEXTS.length; i++) {
				FBFragment fragment = new FBFragment();
				Bundle bundle = new Bundle(4);
				bundle.putInt("FbText", TEXTS[i]);
				bundle.putInt("FbBtn", BTN_TEXTS[i]);
				// Only the first page gets the alternative text.
				if (i == 0) {
					bundle.putInt("FbTextAlt", R.string.fb_alt_text_1);
				}
				// Flags the last page; with four texts that is index 3.
				bundle.putBoolean("isLast", i == TEXTS.length - 1);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}
		}
		
		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
