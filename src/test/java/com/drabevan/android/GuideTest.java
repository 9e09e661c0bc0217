/*
 * Robolectric checks of the city guide, CityActivity, and of screens it reaches: the place list
 * with its headers and rows, author details on reused rows, the side menu's category entries, the
 * subcategory dropdown and the open-or-closed selector, favourites, the GPS prompt, settings with
 * the FAQ, and the places table's menu. Each test builds Tartu's data in setUp, opens the guide
 * for city 1 through openGuide, and waits in rows until the list, which fills in the background,
 * holds the expected count. Side-menu entries are picked by position with menuEntry: entry 0
 * leaves the guide, 1 shows places near you, 2 favourites, 3 Eating, 4 Nightlife and 8 settings.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.hours;
import static com.drabevan.android.TestData.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevan.android.helpers.AppHelper;
import com.drabevan.android.helpers.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends DeviceTest {

    /** Six places in three categories; the clock stands at Thursday 00:00, when the bar is open and the shop closed. */
    @Before
    public void setUp() {
        // Every place and the author belong to city 1, the city openGuide asks for.
        TestData.city(1, "Tartu");
        TestData.author(1, 1, "Anna Berg", 34);
        // The last two numbers group the places the way the filters below expect: 2 for Cheap
        // Eats, Fine Dining and Bistro, 3 for Night Bar and Club One, 4 for Closed Shop, and 9 is
        // the Restaurant subcategory that Fine Dining and Bistro share.
        place(1, 1, "Cheap Eats", true, 2, 8);
        place(2, 1, "Fine Dining", true, 2, 9);
        place(3, 1, "Night Bar", false, 3, 16);
        place(4, 1, "Club One", true, 3, 18);
        place(5, 1, "Closed Shop", false, 4, 7);
        place(6, 1, "Bistro", true, 2, 9);
        for (int day = 0; day < 7; day++) {
            // Hours are minutes after midnight, so Night Bar (place 3) gets, on each of the seven
            // days, a span from 1320 (22:00) to 120 (02:00); the span wraps past midnight, which
            // is what puts Thursday 00:00 inside it.
            hours("business_hours_strict", 3, day, 22 * 60, 2 * 60);
        }
    }


    @After
    public void tearDown() {
        // The spinner test turns on real spinner selection through a system property; clearing it
        // keeps every later test on the default.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static ActivityController<CityActivity> openGuide() {
        Intent intent = new Intent(TestData.app(), CityActivity.class).putExtra("cityId", 1);
        // setup takes the guide through create, start, resume and visible, so the list has begun
        // to load when a test gets it.
        return Robolectric.buildActivity(CityActivity.class, intent).setup();
    }

    static CityViewAdapter adapter(CityActivity guide) {
        return (CityViewAdapter) ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getAdapter();
    }

    /** The names of the place rows, once the list has been filled (its first two rows are the map and the selector). */
    static List<String> rows(CityActivity guide, int expected) throws Exception {
        final CityViewAdapter adapter = adapter(guide);
        // Polls until the count equals the expected places plus the map and selector rows, e.g. 7
        // for five places; the names are then sorted so the checks do not depend on the list's
        // order.
        TestData.waitFor(() -> adapter.getCount() == expected + 2);
        List<String> names = new ArrayList<String>();
        for (int i = 2; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).name);
        }
        Collections.sort(names);
        return names;
    }

    /** Where the named place stands in the list. */
    private static int position(CityViewAdapter adapter, String name) {
        int position = 2;
        // The name must be in the list; the search starts past the map and selector rows.
        while (!adapter.getItem(position).name.equals(name)) {
            position++;
        }
        return position;
    }

    private static void menuEntry(CityActivity guide, int position) {
        ListView menu = (ListView) guide.findViewById(android.R.id.list);
        // The click goes to a freshly built entry view, not through the ListView, so it relies on
        // each entry handling its own click.
        menu.getAdapter().getView(position, null, menu).performClick();
    }

    @Test
    public void guideListsOpenPlacesWithHeadersAndRows() throws Exception {
        CityActivity guide = openGuide().get();
        // Closed Shop is left out at the test's time, and the list opens on places near you.
        assertEquals("[Bistro, Cheap Eats, Club One, Fine Dining, Night Bar]", rows(guide, 5).toString());
        assertEquals(guide.getString(R.string.places_near_you), ((TextView) guide.findViewById(R.id.city_header_title)).getText());

        CityViewAdapter adapter = adapter(guide);
        // Night Bar is checked in detail: its header carries the place's name and its category's
        // type name, coloured with place_type_3.
        int position = position(adapter, "Night Bar");
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        View header = adapter.getHeaderView(position, null, parent);
        assertEquals("Night Bar", ((TextView) header.findViewById(R.id.placeDetailName)).getText());
        TextView type = (TextView) header.findViewById(R.id.place_type_name);
        assertEquals("Bar", type.getText());
        assertEquals(guide.getResources().getColor(R.color.place_type_3), type.getCurrentTextColor());
        View row = adapter.getView(position, null, parent);
        // Slogan and description are the ones TestData writes for the place, and the author shown
        // is Anna Berg, author 1.
        assertEquals("Slogan Night Bar", ((TextView) row.findViewById(R.id.placeSlogan)).getText());
        assertEquals("Visit Night Bar", ((TextView) row.findViewById(R.id.placeDesc)).getText());
        assertEquals("Anna Berg", ((TextView) row.findViewById(R.id.placeAdvisedBy)).getText());

        // A tap on the row opens the place detail for place 3, and a tap on the author block opens
        // the author's page.
        row.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(PlaceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(3, detail.intent.getIntExtra("placeId", 0));
        row.findViewById(R.id.placeAuthorLayout).performClick();
        assertEquals(AuthorDetailActivity.class.getName(),
                shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A tap on a place's header in the list opens that place.
        int shown = 2 - parent.getFirstVisiblePosition();
        // shown starts at the child that holds adapter position 2, the first place, since children
        // are counted from the first visible position; with nothing scrolled that is child 2, and
        // it moves down until a child carries a header.
        while (!((WrapperView) parent.getChildAt(shown)).hasHeader()) {
            shown++;
        }
        ((WrapperView) parent.getChildAt(shown)).getHeader().performClick();
        detail = shadowOf(guide).getNextStartedActivityForResult();
        // The tapped child's adapter position is found by adding the first visible position back,
        // and its place id must match the started detail.
        assertEquals(adapter.getItem(shown + parent.getFirstVisiblePosition()).placeId, detail.intent.getIntExtra("placeId", 0));
    }

    @Test
    public void reusedRowShowsOnlyItsOwnAuthorsPicture() throws Exception {
        // Night Bar gets its own author, Ben Ode, who has no thumbnail; only author 1 gets
        // a1_thumb.png in the author-image folder.
        TestData.author(2, 1, "Ben Ode", 40);
        TestData.sql("UPDATE place SET author_id = 2 WHERE id = 3");
        File thumb = new File(AppHelper.getPathForType(AppHelper.TYPE_AUTHOR_IMAGE), "a1_thumb.png");
        thumb.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/category_icon.png").toPath(), thumb.toPath());
        CityActivity guide = openGuide().get();
        rows(guide, 5);
        CityViewAdapter adapter = adapter(guide);
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        int byBen = position(adapter, "Night Bar");
        // A row for another place, at position 3 if Night Bar is at 2 and at 2 otherwise, is by
        // Anna Berg and shows her thumbnail.
        View row = adapter.getView(byBen == 2 ? 3 : 2, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.placeAuthorImg).getVisibility());
        // The same view handed back as convertView for Night Bar must hide the picture, so a
        // reused row keeps no earlier author's image.
        row = adapter.getView(byBen, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.placeAuthorImg).getVisibility());
    }

    @Test
    public void placeByAnAuthorOfAnotherCityIsListedWithoutAuthor() throws Exception {
        // No author with id 9 is written in setUp, so Cheap Eats points at an author the guide has
        // no data for.
        TestData.sql("UPDATE place SET author_id = 9 WHERE id = 1");
        CityActivity guide = openGuide().get();
        // The place is still listed with all the others.
        assertEquals("[Bistro, Cheap Eats, Club One, Fine Dining, Night Bar]", rows(guide, 5).toString());
        CityViewAdapter adapter = adapter(guide);
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        View row = adapter.getView(position(adapter, "Cheap Eats"), null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.placeAuthorLayout).getVisibility());
        // The row that hid the author for Cheap Eats, reused for Bistro, shows the author block
        // again.
        assertEquals(View.VISIBLE, adapter.getView(position(adapter, "Bistro"), row, parent)
                .findViewById(R.id.placeAuthorLayout).getVisibility());
        // The detail screen still opens the place and hides its author block too.
        PlaceDetailActivity detail = TestData.open(PlaceDetailActivity.class, "placeId", 1);
        assertEquals("Cheap Eats", ((TextView) detail.findViewById(R.id.detailTitle)).getText());
        assertEquals(View.GONE, detail.findViewById(R.id.placeAuthorLayout).getVisibility());
    }

    @Test
    public void closedGuideLeavesTheUpdatesAndAGuideWithoutCityClosesQuietly() throws Exception {
        ActivityController<CityActivity> controller = openGuide();
        CityViewAdapter adapter = adapter(controller.get());
        rows(controller.get(), 5);
        // The guide goes through pause, stop and destroy before the adapter is emptied, so any
        // reload after this would show up as rows.
        controller.pause().stop().destroy();
        adapter.clear();
        // This is the broadcast the update service sends for city 1; a destroyed guide must not
        // react to it, so the count stays 0.
        TestData.app().sendBroadcast(new Intent("com.drabevan.android.service.CITY_UPDATED").putExtra("CityId", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());

        // A guide started without a cityId extra must get through a second of posted work and its
        // teardown without throwing.
        ActivityController<CityActivity> empty = Robolectric.buildActivity(CityActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        empty.pause().stop().destroy();
    }

    @Test
    public void sideMenuOpensItselfAndFiltersByCategory() throws Exception {
        CityActivity guide = openGuide().get();
        View menu = guide.findViewById(R.id.simple_menu);
        assertFalse(menu.isShown());
        // The side menu opens itself after a delay, within a second of the guide being shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isShown());
        assertEquals("Tartu", ((TextView) guide.findViewById(R.id.menu_title)).getText());
        // Nine entries, with the city's name as the menu's title.
        assertEquals(9, ((ListView) guide.findViewById(android.R.id.list)).getAdapter().getCount());

        menuEntry(guide, 3);
        // Picking an entry closes the menu, and the list header names the chosen category.
        assertFalse(menu.isShown());
        assertEquals("Eating", ((TextView) guide.findViewById(R.id.city_header_title)).getText());
        assertEquals("[Bistro, Cheap Eats, Fine Dining]", rows(guide, 3).toString());
        // The header's menu button opens the menu again.
        guide.findViewById(R.id.city_header_menu_btn).performClick();
        assertTrue(menu.isShown());
        menuEntry(guide, 4);
        assertFalse(menu.isShown());
        assertEquals("[Club One, Night Bar]", rows(guide, 2).toString());
        // A second choice before the first list is filled shows only the second.
        menuEntry(guide, 3);
        // rows then waits for two rows, which would fail if Eating's three places landed after
        // Nightlife's.
        menuEntry(guide, 4);
        assertEquals("[Club One, Night Bar]", rows(guide, 2).toString());

        // Entry 8 starts settings with a plain start, not for result; entry 0 finishes the guide.
        menuEntry(guide, 8);
        assertEquals(SettingsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        menuEntry(guide, 0);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void spinnerAndSelectorFilterSubcategoryAndClosedPlaces() throws Exception {
        // The dropdown tells its listener at the next layout, as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CityActivity guide = openGuide().get();
        menuEntry(guide, 3);
        rows(guide, 3);
        Spinner spinner = (Spinner) guide.findViewById(R.id.subcategory_spinner);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            entries.add((String) spinner.getItemAtPosition(i));
        }
        // Eating's two subcategories may come in either order, with Show all last.
        assertEquals(3, entries.size());
        assertTrue(entries.containsAll(List.of("Budget Meal", "Restaurant")));
        assertEquals("Show all", entries.get(2));

        // Choosing Restaurant narrows the list to the two places of subcategory 9.
        spinner.setSelection(entries.indexOf("Restaurant"));
        assertEquals("[Bistro, Fine Dining]", rows(guide, 2).toString());

        // Places near you offers Restaurant and keeps it; Nightlife does not, and shows all.
        menuEntry(guide, 1);
        assertEquals("[Bistro, Fine Dining]", rows(guide, 2).toString());
        assertEquals("Restaurant", spinner.getSelectedItem());
        menuEntry(guide, 4);
        assertEquals("[Club One, Night Bar]", rows(guide, 2).toString());
        assertEquals("Show all", spinner.getSelectedItem());

        // Entry 5 holds only Closed Shop, which the default open view hides.
        menuEntry(guide, 5);
        assertEquals("[]", rows(guide, 0).toString());
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        // The open-or-closed selector sits in adapter row 1; switching it to its second button
        // lists Closed Shop.
        RadioGroup selector = (RadioGroup) adapter(guide).getView(1, null, parent).findViewById(R.id.segment_text);
        selector.check(R.id.button_two);
        assertEquals("[Closed Shop]", rows(guide, 1).toString());
    }

    @Test
    public void favouritesAreSavedListedAndKeptAfterARestart() throws Exception {
        ActivityController<CityActivity> controller = openGuide();
        CityActivity guide = controller.get();
        rows(guide, 5);
        CityViewAdapter adapter = adapter(guide);
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        // The first pass ticks every place but Night Bar: Bistro, Cheap Eats, Club One and Fine
        // Dining.
        for (int i = 2; i < adapter.getCount(); i++) {
            if (!adapter.getItem(i).name.equals("Night Bar")) {
                ((CheckBox) adapter.getView(i, null, parent).findViewById(R.id.favoritesCheckbox)).performClick();
            }
        }
        // The second pass clicks all but Club One and Night Bar again, which unticks three of them
        // and leaves Club One as the only favourite.
        for (int i = 2; i < adapter.getCount(); i++) {
            if (!adapter.getItem(i).name.equals("Club One") && !adapter.getItem(i).name.equals("Night Bar")) {
                ((CheckBox) adapter.getView(i, null, parent).findViewById(R.id.favoritesCheckbox)).performClick();
            }
        }
        // Entry 2 lists the favourites.
        menuEntry(guide, 2);
        assertEquals("[Club One]", rows(guide, 1).toString());
        controller.pause().stop().destroy();

        // A new guide reads the same favourite back, so it was stored beyond the destroyed
        // activity.
        CityActivity again = openGuide().get();
        menuEntry(again, 2);
        assertEquals("[Club One]", rows(again, 1).toString());
    }

    @Test
    public void gpsOffOffersTheLocationSettings() {
        LocationManager lm = (LocationManager) TestData.app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the guide asks on opening whether to show the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CityActivity guide = openGuide().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guide.getString(R.string.gps_disabled), shadowOf(dialog).getMessage().toString());
        // Cancel starts nothing and leaves the guide open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(guide).getNextStartedActivityForResult());
        assertFalse(guide.isFinishing());

        CityActivity second = openGuide().get();
        // Yes starts the location settings for result with request code 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(5, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
    }

    @Test
    public void settingsOpenTheFaqWithItsLink() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settings_faq).performClick();
        // The FAQ is started for result, and the shadow also records it as the next started
        // activity.
        Intent faqIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaqViewActivity.class.getName(), faqIntent.getComponent().getClassName());

        FaqViewActivity faq = Robolectric.buildActivity(FaqViewActivity.class, faqIntent).setup().get();
        // The fourth FAQ entry's text carries a URL span whose first link points at a loopback
        // address.
        CharSequence text = ((TextView) faq.findViewById(R.id.faq_4)).getText();
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://127.0.0.1:8089/faq", links[0].getURL());
        // Its header's back button closes the FAQ.
        faq.findViewById(R.id.city_back_btn).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void placesTableShowsItsOptionsMenu() {
        // PlacesTableActivity opens without extras, and its options menu must be filled with a
        // settings item.
        PlacesTableActivity table = Robolectric.setupActivity(PlacesTableActivity.class);
        Menu menu = new RoboMenu(table);
        assertTrue(table.onCreateOptionsMenu(menu));
        assertEquals(table.getString(R.string.settings), menu.findItem(R.id.action_settings).getTitle());
    }
}
