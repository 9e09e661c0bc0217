/*
 * Builds the settings screen: a custom action-bar header with a title and its own back button, and
 * an FAQ entry that opens FaqViewActivity for a result. Leaving the screen plays a slide
 * animation, and coming back from the FAQ plays the reverse slide.
 */
package com.drabevan.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Settings, opened from the side menu: a back button and the entry that opens the FAQ.
 */
public class SettingsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Every standard action-bar part is switched off so that only the custom header view set
		// below is shown.
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		// The header reuses the buy_city_header layout; its title view gets the settings text and
		// its back button closes this screen.
		View view = getLayoutInflater().inflate(R.layout.buy_city_header, null);
		ab.setCustomView(view);
		TextView title = (TextView) view.findViewById(R.id.city_buy_title);
		title.setText(R.string.settings);
		Button backBtn = (Button) view.findViewById(R.id.city_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		findViewById(R.id.settings_faq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SettingsActivity.this, FaqViewActivity.class), 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs for any request code and any result, so every return from a screen started for
		// result slides back the other way.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
