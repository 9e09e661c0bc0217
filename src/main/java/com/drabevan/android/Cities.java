/*
 * Loads the city catalogue from the app's SQLite database when the object is constructed.
 * Available cities are loaded first, then coming-soon cities if their table exists. `allCities`
 * joins the two lists, available ones first, and the place types are loaded last. Every load opens
 * and closes its own read-only connection, and each caught exception is only printed. `getCity`
 * searches available cities only and loads the match's data before returning it;
 * `getPlaceTypeWithId` scans the loaded types.
 */
package com.drabevan.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabevan.android.helpers.PlaceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Cities {
    public ArrayList<City> cities;
    public ArrayList<City> comingSoonCities;
    public ArrayList<City> allCities;
    /**
     * Holds one entry per row of the `type` table; it stays null until
     * `loadPlaceTypesFromDatabase` gets past its query.
     */
    private PlaceType [] types;
    public Cities() {
        cities = new ArrayList<City>();
        comingSoonCities = new ArrayList<City>();
        allCities = new ArrayList<City>();
        // Both lists must be filled before `allCities` is built from them.
        readCitiesFromDatabase(true);
        readCitiesFromDatabase(false);

        allCities.addAll(cities);
        allCities.addAll(comingSoonCities);

        loadPlaceTypesFromDatabase();
    }

    public void readCitiesFromDatabase(boolean existingCities) {
        SQLiteDatabase checkDB = null;
        try {
            // Opened read-only without locale collators; `ORDER BY name` fixes the initial order
            // of each list.
            checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String query = (existingCities)?"select id, name, IAP_product_id, lat, long, image, sales_text from city ORDER BY name":"select id, name, IAP_product_id, lat, long, image, sales_text from coming_soon_city ORDER BY name";
            Cursor c;
            // For coming-soon cities, `sqlite_master` is checked first, so a database without that
            // table leaves the list empty instead of failing on the select.
            if(!existingCities) {
                query = "SELECT name FROM sqlite_master WHERE type='table' AND name='coming_soon_city'";

                c = checkDB.rawQuery(query, null);
                if (c.getCount() == 0) {
                    //Table does not exist, nothing to read.
                    c.close();
                    checkDB.close();
                    return;
                }
                c.close();
                query = "select id, name, IAP_product_id, lat, long, image, sales_text from coming_soon_city ORDER BY name";
            }

            c = checkDB.rawQuery(query, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each cursor row becomes a `City` tagged with the constant for its source table.
                City city = new City(c, (existingCities)?City.CITY_TYPE_AVAILABLE:City.CITY_TYPE_SOON);
                if(existingCities)
                    cities.add(city);
                else
                    comingSoonCities.add(city);

                c.moveToNext();
            }
            c.close();
            // `Collections.sort` is stable, so after grouping by `cityType`, cities of the same
            // type keep the name order from the query.
            if(existingCities)
                Collections.sort(cities, new Comparator<City>() {
                    @Override
                    public int compare(City a, City b) {
                        return a.cityType - b.cityType ;
                    }
                });
        }
        catch (Exception e) { e.printStackTrace(); }

        // This close also runs when an exception was caught above; the lists keep whatever rows
        // were read before the failure.
        if (checkDB != null) checkDB.close();
    }

    /**
     * Coming-soon cities are not searched; returns null when no id matches, and calls
     * `loadCityData` on each successful lookup.
     */
    public City getCity(int cityId) {
        City ret = null;
        for(City city : cities) {
            if(city.cityId() == cityId) {
                ret = city;
                ret.loadCityData();
                break;
            }
        }
        return ret;
    }

    public PlaceType getPlaceTypeWithId(int typeId) {
        PlaceType ret = null;
        // Returns the first type whose `dbId` matches, or null when none does.
        for(PlaceType type : types) {
            if(type.dbId == typeId) {
                ret = type;
                break;
            }
        }
        return ret;
    }

    public void loadPlaceTypesFromDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String query = "SELECT id, name, parent_id FROM type";
            Cursor c = checkDB.rawQuery(query, null);
            c.moveToFirst();
            // The array is sized from the cursor count, so the loop fills exactly one slot per
            // row.
            types = new PlaceType[c.getCount()];
            int i=0;
            while(!c.isAfterLast()) {
                PlaceType type = new PlaceType(c);
                types[i] = type;
                c.moveToNext();
                i++;
            }
            c.close();
        }
        catch (Exception e) { e.printStackTrace(); }
        if (checkDB != null) checkDB.close();
    }
}
