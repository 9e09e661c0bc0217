/*
 * Robolectric tests for the place detail screen, the opening-hours text, the open-now check, the
 * one-shot location helper and the author screen, all reading rows that setUp writes into the
 * app's database. Screens are opened through TestData.open with a cityId of 1 plus the place or
 * author id. Location and time are driven by the LocationManager shadow and SystemClock, with the
 * main looper idled so queued callbacks reach the screen before each assertion.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.app;
import static com.drabevan.android.TestData.open;
import static com.drabevan.android.TestData.hours;
import static com.drabevan.android.TestData.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.android.helpers.MyLocation;
import com.drabevan.android.helpers.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DeviceTest, so each test runs on the device setup it provides; setUp's rows are what
 * each test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceAuthorTest extends DeviceTest {

    /** Place 1 has every field and hours split over Monday and across Tuesday midnight; place 2 only a name and address. */
    @Before
    public void setUp() {
        TestData.city(1, "Tartu");
        // Age 0 for Anna Berg, so her description line carries only the occupation "Chef" with no
        // age.
        TestData.author(1, 1, "Anna Berg", 0);
        // Age 40 and no questions or links, so the author screen shows "Chef, 40" and hides the
        // rows those would fill.
        TestData.author(2, 1, "Ben", 40);
        sql("INSERT INTO place (id, city_id, name, long, lat, short_description, visit_reason, love_reason, special_tip,"
                + " address, phone_number, direct_www, author_id, image, image_copyright) VALUES (1, 1, 'Cheap Eats', 24.5,"
                + " 58.4, 'Tasty', 'Soup', 'Bread', 'Go early', 'Main St 1', '+372 1', 'http://eats.ee', 1, 'eats.png', 'Photo: Ann')");
        sql("INSERT INTO place (id, city_id, name, long, lat, address, author_id) VALUES (2, 1, 'Bare', 24.5, 58.4, 'Side St 2', 2)");
        // Place 1's types are 2 and 8; the screen shows it as "Budget Meal" in the place_type_2
        // colour.
        sql("INSERT INTO place_type (place_id, type_id) VALUES (1, 2), (1, 8), (2, 4), (2, 7)");
        // Arguments are table, place, day, open and close, with times in minutes from midnight, so
        // 9 * 60 is 09:00.
        hours("business_hours", 1, 0, 9 * 60, 12 * 60);
        hours("business_hours", 1, 0, 12 * 60, 18 * 60);
        // A close time of 02:00 that is earlier than the 22:00 open means the slot runs past
        // midnight into the next day.
        hours("business_hours", 1, 1, 22 * 60, 2 * 60);
        // Inserted with order_no 2 before order_no 1, so the screen must sort by order_no to show
        // "First?" first.
        sql("INSERT INTO author_question (author_id, question, answer, order_no) VALUES (1, 'Second?', 'B', 2), (1, 'First?', 'A', 1)");
        sql("INSERT INTO author_www (author_id, title, www) VALUES (1, 'Blog', 'http://blog.ee'), (1, 'Photos', 'http://photos.ee')");
    }



    /**
     * Reads the text of the TextView with the given id as a String, so assertions compare plain
     * text and not spans.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void placeScreenShowsEveryFieldItHas() {
        // A map file (version 1, no tiles) for city 1 makes the map view visible; the test for
        // place 2 writes none and expects it gone.
        TestData.writeMap(TestData.mapFile(1), 1, 0, 0);
        PlaceDetailActivity detail = open(PlaceDetailActivity.class, "placeId", 1);
        assertEquals("Cheap Eats", text(detail, R.id.detailTitle));
        assertEquals("Budget Meal", text(detail, R.id.placeDetailTypeName));
        assertEquals(detail.getResources().getColor(R.color.place_type_2),
                ((TextView) detail.findViewById(R.id.placeDetailTypeName)).getCurrentTextColor());
        assertEquals("Tasty", text(detail, R.id.placeDetailSlogan));
        assertEquals("Anna Berg", text(detail, R.id.placeDetailAdvisedBy));
        assertEquals("Soup", text(detail, R.id.visitReasonText));
        assertEquals("Bread", text(detail, R.id.loveReasonText));
        assertEquals("Go early", text(detail, R.id.specialTipText));
        assertEquals("Main St 1", text(detail, R.id.placeAddressText));
        assertEquals("+372 1", text(detail, R.id.placePhoneText));
        assertEquals("http://eats.ee", text(detail, R.id.placeWebsiteText));
        assertEquals("Photo: Ann", text(detail, R.id.placeImageText));
        // Two Monday slots, 09:00-12:00 and 12:00-18:00, meet at noon and merge into one line;
        // every day's line ends in a newline.
        assertEquals("Mon: 09:00-18:00\nTue: 22:00-02:00\n", text(detail, R.id.placeOpenText));
        assertEquals("More Budget Meal places nearby", text(detail, R.id.otherPlacesText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mapView).getVisibility());
        // Before any location fix arrives the distance reads "0 m".
        assertEquals("0 m", text(detail, R.id.placeDetailDistance));

        // A fix 0.01 degrees of latitude north of the place, which is about 1112 m, so the
        // distance text must read between 1100 and 1199 m.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(58.41);
        here.setLongitude(24.5);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        // Idling the main looper delivers the simulated fix to the screen's listener before the
        // distance is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(detail, R.id.placeDetailDistance).matches("11\\d\\d m"));

        ((CheckBox) detail.findViewById(R.id.favoritesPlaceDetailCheckbox)).performClick();
        // A fresh Cities reads the favourite back, so the checkbox click must have stored it and
        // not only changed the view.
        assertTrue(new Cities().getCity(1).isFavorite(1));
        // Tapping the author row must start AuthorDetailActivity with the place's author_id as the
        // authorId extra.
        detail.findViewById(R.id.placeAuthorLayout).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(1, author.getIntExtra("authorId", 0));
    }

    @Test
    public void placeScreenHidesTheRowsItHasNoValueFor() {
        // Place 2 has only a name and address, so every optional row and its spacer must be GONE
        // while the address row stays visible.
        PlaceDetailActivity detail = open(PlaceDetailActivity.class, "placeId", 2);
        assertEquals("Side St 2", text(detail, R.id.placeAddressText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.placeAddressRow).getVisibility());
        for (int id : new int[] {R.id.visitReason, R.id.visitReasonText, R.id.loveReason, R.id.loveReasonText,
                R.id.specialTip, R.id.specialTipText, R.id.placePhoneRow, R.id.placePhoneSpacer, R.id.placeWebsiteRow,
                R.id.placeWebsiteSpacer, R.id.placeImageRow, R.id.placeImageSpacer, R.id.placeOpenRow, R.id.placeOpenSpacer}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        // This test writes no map file, so the map view is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void openingHoursMergeAdjoiningSlotsAndLeaveTheStoredHours() {
        Place place = new Cities().getCity(1).getPlaceWithDatabaseId(1);
        // Calling openingHours twice must give the same text, so the merging of adjoining slots
        // works on a copy and leaves the stored hours as they were.
        String once = place.openingHours();
        assertEquals("Mon: 09:00-18:00\nTue: 22:00-02:00\n", once);
        assertEquals(once, place.openingHours());
    }

    @Test
    public void hoursOfEveryDayCountForOpenNow() {
        // The strict table is what the open-now check reads; place 2 gets a single day-0 slot of
        // 10:00-12:00.
        hours("business_hours_strict", 2, 0, 10 * 60, 12 * 60);
        // The clock starts on Thursday 1 January 1970, 00:00; Sunday 11:00 is three days and eleven hours on.
        SystemClock.setCurrentTimeMillis((3 * 24 + 11) * 3600 * 1000L);
        assertTrue(new Cities().getCity(1).getPlaceWithDatabaseId(2).isOpen());
    }

    @Test
    public void locationGoesToTheResultOnceOrNullWithoutProviders() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        final List<Location> got = new ArrayList<Location>();
        MyLocation.LocationResult result = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                got.add(location);
            }
        };
        // getLocation returns true while a provider is enabled and answers later through the
        // callback.
        assertTrue(new MyLocation().getLocation(app(), result));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(fix);
        // A second fix arrives after the first; the result must still have been called only once,
        // with the first fix's time.
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(fix.getTime(), got.get(0).getTime());

        // With GPS disabled getLocation returns false and hands null to the result at once, a
        // single time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        got.clear();
        assertFalse(new MyLocation().getLocation(app(), result));
        assertEquals(1, got.size());
        assertNull(got.get(0));
    }

    @Test
    public void authorScreenShowsProfileQuestionsLinksAndAsk() {
        AuthorDetailActivity author = open(AuthorDetailActivity.class, "authorId", 1);
        assertEquals("Anna Berg", text(author, R.id.detailTitle));
        // The author's type line names the city the author is linked to through author_city.
        assertEquals("Local in Tartu", text(author, R.id.authorTypeName));
        assertEquals("Chef", text(author, R.id.nameDesc));
        LinearLayout list = (LinearLayout) author.findViewById(R.id.listMiddle);
        int count = list.getChildCount();
        // Questions sit near the end of listMiddle: the first question's row is fourth from the
        // end and the second's answer third from the end.
        assertEquals("First?", ((TextView) list.getChildAt(count - 4).findViewById(R.id.question)).getText());
        assertEquals("B", ((TextView) list.getChildAt(count - 3).findViewById(R.id.answer)).getText());
        TextView links = (TextView) author.findViewById(R.id.my_links_text);
        // Each author_www row becomes one URLSpan, in insertion order, and LinkMovementMethod
        // makes those spans clickable.
        URLSpan[] anchors = ((Spanned) links.getText()).getSpans(0, links.getText().length(), URLSpan.class);
        assertEquals("http://blog.ee", anchors[0].getURL());
        assertEquals("http://photos.ee", anchors[1].getURL());
        assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);

        // The ask button wraps an email intent in a chooser; the address comes from
        // R.string.local_email and the subject names the author and city.
        author.findViewById(R.id.askBtn).performClick();
        Intent chooser = shadowOf(author).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(author.getString(R.string.local_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Question for Anna Berg about Tartu", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        AuthorDetailActivity plain = open(AuthorDetailActivity.class, "authorId", 2);
        assertEquals("Chef, 40", text(plain, R.id.nameDesc));
        // Author 2 has no links, so the whole links block is GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.my_links).getVisibility());
        // With no questions, listMiddle has two fewer children than author 1's, one row per
        // question.
        assertEquals(count - 2, ((LinearLayout) plain.findViewById(R.id.listMiddle)).getChildCount());
    }
}
