/*
 * Shows the FAQ layout under a custom action bar holding a title and a back button. Back finishes
 * the screen with a slide animation, and web addresses in one FAQ text become tappable links.
 * Returning from any screen started here plays the reverse slide.
 */
package com.drabevan.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class FaqViewActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_view);
        ActionBar ab = getSupportActionBar();
        // The default home, title and logo are hidden so only the custom header view shows.
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        // The header layout is shared with another screen, and its title and button text are set
        // here.
        View view = getLayoutInflater().inflate(R.layout.buy_city_header, null);
        ab.setCustomView(view);
        TextView title = (TextView) view.findViewById(R.id.city_buy_title);
        title.setText(R.string.faq);
        Button backBtn = (Button) view.findViewById(R.id.city_back_btn);
        backBtn.setText(R.string.back);
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the closing screen uses this slide pair.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        TextView faqText = (TextView) findViewById(R.id.faq_4);
        // Only web addresses in this TextView become links.
        Linkify.addLinks(faqText, Linkify.WEB_URLS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, and only sets the return animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
