/*
 * Shows the purchase and preview screen for one city, chosen by the `cityId` intent extra and
 * fetched through the application singleton. The action-bar header carries the city name and a
 * back button. The body shows a title with the city's place count, the city image and up to five
 * author thumbnails. The try button acts on the city's purchased state at tap time: it opens the
 * city screen during a trial, opens the trial-ended map after expiry, and otherwise asks for
 * confirmation before starting a trial. Each pause records this class name as the last activity in
 * shared preferences.
 */
package com.drabevan.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.drabevan.android.helpers.Author;

import java.util.ArrayList;

public class BuyCityViewActivity extends SherlockActivity {
    /**
     * Assigned in `onCreate` and read later by the try-button listener and its dialog.
     */
    private City city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_buy_city_view);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is bound, including the custom action-bar header.
        if(extras == null) return;
        int cityId = extras.getInt("cityId");

        Log.d("this city", "" + cityId);
        city = LALApplication.getInstance().getCity(cityId);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        View view = this.getLayoutInflater().inflate(R.layout.buy_city_header, null);
        ab.setCustomView(view);

        TextView cityHeadTitle = (TextView) view.findViewById(R.id.city_buy_title);
        cityHeadTitle.setText(city.name);

        Button backBtn = (Button) view.findViewById(R.id.city_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BuyCityViewActivity.this.finish();
                BuyCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        TextView cityTitle = (TextView) findViewById(R.id.buyCityTitle);
        // `%s` becomes the city name and `%d` the length of `places` through plain text
        // replacement, so a city with 12 places puts "12" where `%d` stood.
        cityTitle.setText(getString(R.string.buy_view_title).replace("%s", city.name).replace("%d", "" + (city.places.length)));

        // The bold font is used for the title; a second font loaded below is used for the try
        // button.
        Typeface tf = Typeface.createFromAsset(LALApplication.getContext().getAssets(), "fonts/Helvetica-Bold.otf");
        cityTitle.setTypeface(tf);

        ImageView cityImage = (ImageView) findViewById(R.id.buyCityImage);
        city.getCityImage(cityImage);

        Button tryBtn = (Button) findViewById(R.id.try_btn);

        final Typeface tf2 = Typeface.createFromAsset(LALApplication.getContext().getAssets(), "fonts/CoconOT-Regular.otf");
        tryBtn.setTypeface(tf2);

        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read on every tap, so a trial started by an earlier tap changes
                // what the next tap does; it is final so the dialog listener can capture it.
                final City.PurchasedState state = city.purchasedState(getApplicationContext());
                switch (state) {
                    // All three launches use request code 500 and pass only the city id, except
                    // the new-trial path below.
                    case TrialInProgress:
                        Intent i = new Intent(getApplicationContext(), CityActivity.class);
                        i.putExtra("cityId", city.cityId());
                        BuyCityViewActivity.this.startActivityForResult(i, 500);
                        BuyCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Once the trial has expired, the tap goes straight to the trial-ended map
                    // screen and shows no dialog.
                    case TrialExpired:
                        Intent i2 = new Intent(getApplicationContext(), TrialEndedMapViewActivity.class);
                        i2.putExtra("cityId", city.cityId());
                        BuyCityViewActivity.this.startActivityForResult(i2, 500);
                        BuyCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    // Any other state first asks the user to confirm, with the city name filled
                    // into the dialog message.
                    default:
                        AlertDialog.Builder builder = new AlertDialog.Builder(BuyCityViewActivity.this);
                        String msg = getString(R.string.try_btn_dialog).replace("%s", city.name);
                        builder.setMessage(msg);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (state == City.PurchasedState.TrialExpired) {
                                    Intent i2 = new Intent(getApplicationContext(), TrialEndedMapViewActivity.class);
                                    i2.putExtra("cityId", city.cityId());
                                    BuyCityViewActivity.this.startActivityForResult(i2, 500);
                                    BuyCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    // The trial is started before `CityActivity` is launched, and
                                    // `downloadCity` is set to true in addition to the city id.
                                    city.startTrial(BuyCityViewActivity.this);
                                    Intent i = new Intent(getApplicationContext(), CityActivity.class);
                                    i.putExtra("cityId", city.cityId());
                                    i.putExtra("downloadCity", true);
                                    BuyCityViewActivity.this.startActivityForResult(i, 500);
                                    BuyCityViewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // Has no body of its own; the dialog closes on the button press.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // Create the AlertDialog object and show it
                        AlertDialog dialog = builder.create();
                        dialog.show();
                }
            }
        });


        // Only authors with an image name are candidates, taken in `city.authors` order.
        ArrayList<Author> authorsWithImage = new ArrayList<Author>();
        for(Author author : city.authors) {
            if(author.imageName != null) {
                authorsWithImage.add(author);
            }
        }
        // Caps the thumbnails at five: eight authors with images give five views, three give
        // three.
        int imageCount = (authorsWithImage.size()>5)?5:authorsWithImage.size();
        if(imageCount > 0) {
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow tr  = (TableRow) findViewById(R.id.authorsImages);
            for (int eachView = 0; eachView < imageCount; eachView++) {
                Author author = authorsWithImage.get(eachView);
                ImageView imageView = new ImageView(this);
                // Each view is added to the table row with shared wrap-content params before the
                // author's 106px image is loaded into it.
                tr.addView(imageView, layoutParams);
                author.getAuthorImage106px(imageView);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the private `LALAppPreferences` file, overwritten on every pause; `commit` writes
        // synchronously.
        SharedPreferences prefs = getSharedPreferences("LALAppPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastActivity", this.getClass().getName());
        editor.commit();
    }
}
