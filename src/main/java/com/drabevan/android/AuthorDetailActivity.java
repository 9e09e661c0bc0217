/*
 * Shows a profile screen for one author of a city, using the `authorId` and `cityId` passed as
 * intent extras. The city is fetched through the application singleton, and the author is looked
 * up in that city. A custom action-bar header is filled with the author's name and a back button.
 * The layout gets the author's details, question-and-answer rows and an HTML list of website
 * links. An ask button opens an email chooser addressed from string resources.
 */
package com.drabevan.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.drabevan.android.helpers.Author;

public class AuthorDetailActivity extends SherlockActivity {
    /**
     * Set once in `onCreate` and read by the ask-button listener; it stays null when the intent
     * has no extras.
     */
    public Author author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_author_detail);
        Bundle extras = getIntent().getExtras();
        // Without extras the bare layout is shown, and the action-bar setup below is skipped too.
        if(extras == null) return;
        int authorId = extras.getInt("authorId");
        int cityId = extras.getInt("cityId");

        // The city supplies the author lookup as well as the name used in the subtitle and in the
        // email subject.
        City city = LALApplication.getInstance().getCity(cityId);
        author = city.getAuthorById(authorId);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        // Turns off the default home, title and logo so that only the custom header view appears.
        ab.setDisplayShowCustomEnabled(true);

        View view = this.getLayoutInflater().inflate(R.layout.place_detail_header, null);
        ab.setCustomView(view);
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.detailBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AuthorDetailActivity.this.finish();
                // Called after `finish` so that this animation is used for leaving the screen.
                AuthorDetailActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Everything below depends on the author; when the lookup gives null, only the header's
        // back button is wired.
        if(author != null) {
            TextView placeTitle = (TextView) view.findViewById(R.id.detailTitle);
            placeTitle.setText(author.name);

            TextView authorName = (TextView) findViewById(R.id.authorName);
            authorName.setText(author.name);
            TextView authorTypeName = (TextView) findViewById(R.id.authorTypeName);
            // The `%s` placeholder is replaced by plain `String.replace`, not `format`, so other
            // format markers in the string stay as typed.
            authorTypeName.setText(getString(R.string.local_in).replace("%s", city.name));

            ImageView imageView = (ImageView) findViewById(R.id.authorImg);
            author.getAuthorImage(imageView);

            TextView nameDesc = (TextView) findViewById(R.id.nameDesc);
            // An age of 0 is treated as no age: occupation "Chef" with age 34 shows "Chef, 34",
            // while age 0 shows just "Chef".
            nameDesc.setText((author.age != 0) ? author.occupation + ", " + author.age : author.occupation);

            TextView authorDesc = (TextView) findViewById(R.id.authorDesc);
            authorDesc.setText(author.description);

            // The font is loaded from assets once and shared by the other-places text and the ask
            // button.
            final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CoconOT-Regular.otf");

            RelativeLayout otherPlaceLayout = (RelativeLayout) findViewById(R.id.otherPlaceLayout);
            otherPlaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            TextView otherPlacesText = (TextView) findViewById(R.id.otherPlacesText);
            // The template gets the author's first name (the text before the first space, so "Ana
            // Lee" gives "Ana"), and `%color` is replaced by the color resource read as a string;
            // the result is rendered as HTML.
            otherPlacesText.setText(Html.fromHtml(getString(R.string.more_reviews).replace("%s", author.name.split(" ")[0]).replace("%color", getString(R.color.local_color))));
            otherPlacesText.setTypeface(tf);

            TextView askBtn = (TextView) findViewById(R.id.askBtn);
            askBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The `message/rfc822` type makes the chooser offer mail apps; recipient,
                    // subject and body all come from string resources, with `%author` and `%city`
                    // replaced in the subject.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.local_email) });
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject).replace("%author", author.name).replace("%city", city.name));
                    i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.email_body));
                    // When no app can take the intent, `startActivity` throws
                    // `ActivityNotFoundException`, which is caught and reported with a short
                    // toast.
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(AuthorDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            askBtn.setText(getString(R.string.ask_from).replace("%s", author.name));
            askBtn.setTypeface(tf);

            if (author.questions.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                LinearLayout middleView = (LinearLayout) findViewById(R.id.listMiddle);
                // The insert index is recomputed after each add, so rows keep question order: with
                // children [A, B, C] the first row goes before B, and the second goes after that
                // row and still before B.
                for (Author.AuthorQuestion question : author.questions) {
                    LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.author_question, null);

                    TextView q =  (TextView) rowView.findViewById(R.id.question);
                    TextView a =  (TextView) rowView.findViewById(R.id.answer);

                    q.setText(question.question);
                    a.setText(question.answer);

                    // Insert the row before the last two children of the list.
                    middleView.addView(rowView, middleView.getChildCount() - 2);
                }
            }
            // The links heading and text are made visible only when at least one website exists.
            if(author.websites.size() > 0) {
                TextView myLinks = (TextView) findViewById(R.id.my_links);
                myLinks.setVisibility(View.VISIBLE);
                TextView myLinksText = (TextView) findViewById(R.id.my_links_text);
                String links = "";
                for(int i=0; i<author.websites.size(); i++) {
                    Author.AuthorWww web = author.websites.get(i);
                    // Links are joined with `<br>`, so two sites produce `<a
                    // href="u1">t1</a><br><a href="u2">t2</a>`.
                    links += ((i>0)?"<br>":"") + "<a href=\"" + web.www + "\">" + web.title + "</a>";
                }
                myLinksText.setText(Html.fromHtml(links));
                // The paint flag underlines all text in the view; `LinkMovementMethod` below makes
                // the anchor spans respond to taps.
                myLinksText.setPaintFlags(myLinksText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                myLinksText.setMovementMethod(LinkMovementMethod.getInstance());
                myLinksText.setVisibility(View.VISIBLE);
            }
        }
    }
}
