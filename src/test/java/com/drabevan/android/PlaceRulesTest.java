/*
 * Robolectric tests for how a place decides it is open from its strict hours, which type it shows
 * at a given hour, and which places a PlaceFilter lets through. setUp writes four places of city
 * 1, and each test then sets the clock with the at helpers before asking. Places 3 and 4 are
 * always open, so only places 1 and 2 depend on their hours.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.hours;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.drabevan.android.helpers.Place;
import com.drabevan.android.helpers.PlaceFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The rules the guide's list rests on; the clock starts on Thursday 1 January 1970, 00:00 UTC (weekday 4). */
@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest extends DeviceTest {
    /**
     * Loaded once per test after the rows exist, so places and favourites are read from this City.
     */
    private City city;

    @Before
    public void setUp() {
        TestData.city(1, "Tartu");
        TestData.author(1, 1, "Anna", 30);
        // Night Bar is not always open, so its only hours are the Thursday 22:00-02:00 slot below.
        TestData.place(1, 1, "Night Bar", false, 3, 16);
        TestData.place(2, 1, "Day Cafe", false, 2, 11);
        TestData.place(3, 1, "Pub And Grill", true, 2, 3, 8, 16);
        TestData.place(4, 1, "Restaurant Cafe", true, 2, 11, 9);
        hours("business_hours_strict", 1, 4, 22 * 60, 2 * 60);
        // A close time of 0 means open until midnight: Day Cafe runs from 10:00 until the end of
        // Thursday.
        hours("business_hours_strict", 2, 4, 10 * 60, 0);
        city = new Cities().getCity(1);
    }


    private Place place(int id) {
        return city.getPlaceWithDatabaseId(id);
    }

    /**
     * Sets a time on day 0, which is Thursday.
     */
    private static void at(int hour, int minute) {
        at(0, hour, minute);
    }

    private static void at(int daysOn, int hour, int minute) {
        // Minutes from the start of the clock times 60000 ms; for example at(1, 2, 0) is ((24 + 2)
        // * 60 + 0) * 60000 = 93,600,000 ms, Friday 02:00.
        SystemClock.setCurrentTimeMillis(((daysOn * 24 + hour) * 60 + minute) * 60 * 1000L);
    }

    @Test
    public void openAcrossMidnightAndUntilMidnight() {
        // Thursday's 22:00-02:00 opens on Thursday evening and runs into Friday morning.
        at(1, 59);
        // At Thursday 01:59 the 22:00 slot has not begun and there is no Wednesday slot to run
        // over, so both places are closed.
        assertFalse(place(1).isOpen());
        assertFalse(place(2).isOpen());
        at(12, 0);
        assertTrue(place(2).isOpen());
        at(21, 59);
        assertFalse(place(1).isOpen());
        at(22, 0);
        assertTrue(place(1).isOpen());
        at(23, 59);
        assertTrue(place(1).isOpen());
        // At 23:59 Day Cafe is still open, so a close time of 0 is read as midnight and not as
        // 00:00 that same morning.
        assertTrue(place(2).isOpen());
        at(1, 1, 59);
        assertTrue(place(1).isOpen());
        at(1, 2, 0);
        // Open at Friday 01:59 but closed at 02:00, so the close time is exclusive.
        assertFalse(place(1).isOpen());
    }

    @Test
    public void currentTypePrefersEatingByDayAndNightlifeByNight() {
        // With no clock set the time is Thursday 00:00, and place 4 still shows Restaurant.
        assertEquals("Restaurant", place(4).currentType().name);
        at(3, 0);
        assertEquals("Bar", place(3).currentType().name);
        at(12, 0);
        assertEquals("Budget Meal", place(3).currentType().name);
        at(20, 0);
        // 20:00 still counts as day and 22:00 as night, so the switch falls after 20:00.
        assertEquals("Budget Meal", place(3).currentType().name);
        at(22, 0);
        assertEquals("Bar", place(3).currentType().name);
    }

    @Test
    public void filterMatchesCategoryFavouritesSubcategoryAndOpenNow() {
        at(12, 0);
        assertTrue(new PlaceFilter(3, "").doesMatch(place(3), city));
        assertFalse(new PlaceFilter(3, "").doesMatch(place(4), city));
        // Subcategory "Cafe" does not match place 4 even though its name contains "Cafe", so the
        // subcategory is compared with the place's types, not its name.
        assertTrue(new PlaceFilter(-1, "Restaurant").doesMatch(place(4), city));
        assertFalse(new PlaceFilter(-1, "Cafe").doesMatch(place(4), city));

        // Category -2 matches only favourites, so place 4 passes once it is added to the city's
        // favourites.
        assertFalse(new PlaceFilter(-2, "").doesMatch(place(4), city));
        city.addToFavorites(4);
        assertTrue(new PlaceFilter(-2, "").doesMatch(place(4), city));

        PlaceFilter eating = new PlaceFilter(2, "");
        at(23, 0);
        assertTrue(eating.doesMatch(place(2), city));
        // 24 hours and one minute is Friday 00:01; Day Cafe has no Friday hours, so the category
        // filter drops it until showClosed is set.
        SystemClock.setCurrentTimeMillis(24 * 3600 * 1000L + 60 * 1000L);
        assertFalse(eating.doesMatch(place(2), city));
        eating.showClosed = true;
        assertTrue(eating.doesMatch(place(2), city));

        // A filter built from a place matches that place and not another one of the same city.
        assertTrue(new PlaceFilter(place(1)).doesMatch(place(1), city));
        assertFalse(new PlaceFilter(place(1)).doesMatch(place(3), city));
    }
}
