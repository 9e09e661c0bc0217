/*
 * Loads one city's guide content from a shared read-only SQLite database into linked arrays,
 * tracks the user's favourite places in a per-city database, queues and downloads missing images,
 * and works out trial or purchase status from shared preferences. Content is loaded on demand
 * through loadCityData, which runs the loaders in a fixed order: authors, then neighborhoods,
 * places and tours, then the per-place business hours, types and deals, then transport categories
 * before their transports, and favorites last. Places and tours are linked both ways to their
 * author and neighborhood. checkForUpdates fills the two image lists, and
 * startDownloadingAuthorImage then drains them one image at a time through chained async tasks.
 */
package com.drabevan.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.drabevan.android.helpers.AppHelper;
import com.drabevan.android.helpers.Author;
import com.drabevan.android.helpers.BusinessHours;
import com.drabevan.android.helpers.DownloadImagesTask;
import com.drabevan.android.helpers.GoodToKnow;
import com.drabevan.android.helpers.MbCachedTilesDatabase;
import com.drabevan.android.helpers.Neighborhood;
import com.drabevan.android.helpers.Place;
import com.drabevan.android.helpers.PlaceDeal;
import com.drabevan.android.helpers.PlaceType;
import com.drabevan.android.helpers.Tour;
import com.drabevan.android.helpers.Transport;
import com.drabevan.android.helpers.TransportCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * This is the City class and it holds the city data for an individual city. 
 *
 */
public class City {
	/**
	 * City type codes. loadCity ignores the type passed in and uses CITY_TYPE_DOWNLOADED whenever
	 * the local map tiles database already exists.
	 */
	static final int CITY_TYPE_DOWNLOADED = 1;
	static final int CITY_TYPE_AVAILABLE = 2;
	static final int CITY_TYPE_SOON = 3;
	private static final String TAG = "com.drabevan.android.City";
	/**
	 * Database id of the city. Every content query filters on it, and it forms part of the
	 * shared-preference keys for trial data and the path of the favorites database.
	 */
	private int cityId;
	/**
	 * Lowercased with the English locale in loadCity, so the stored id does not depend on the
	 * device's locale rules.
	 */
	public String iapProductId;
	public String name;
	public int cityType;
	String imageName;
	
	private MbCachedTilesDatabase mbTilesDatabase;
	/**
	 * Flags for all content reads. modifyFavoriteOnDatabase opens the favorites database with its
	 * own read-write, create-if-necessary flags instead.
	 */
	static final int databaseFlags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
	/**
	 * Stays null until loadPlacesFromDatabase runs. loadCityData treats null as "not loaded yet",
	 * and getPlaceWithDatabaseId returns null while it is.
	 */
	public Place[] places = null;
	public Neighborhood[] neighborhoods;
	public Author[] authors;
	public GoodToKnow[] goodToKnows;
	public Tour[] tours;
	public TransportCategory[] transportCategories;
	/**
	 * Filled by checkForUpdates with image names missing on disk. The download tasks always take
	 * and remove index 0, so the list works as a first-in, first-out queue.
	 */
	private ArrayList<String> imagesNeededToDownload;
	private ArrayList<String> authorImagesNeededToDownload;
	/**
	 * Cached status. purchasedState(Context) returns early from this field only when it is
	 * Purchased; any other value is recomputed from preferences on each call.
	 */
	private PurchasedState purchasedState = PurchasedState.NeverOpened;
	public String price = "...";
	/**
	 * Ids of places the user marked as favorites. loadFavoritesFromDatabase replaces it with a new
	 * set read from the per-city favorites database.
	 */
	private HashSet<Integer> favorites;
	public static enum PurchasedState {
	    NeverOpened,
	    TrialInProgress,
	    TrialExpired,
	    Purchased
	}	
	/**
	 * Guards checkForUpdates. A call made while another is still building the lists returns false
	 * instead of recreating them.
	 */
	private boolean cityDataLoading = false;


	/**
	 * Constructor.
	 * @param row cursor positioned on one city row
	 * @param type CITY_TYPE_DOWNLOADED, CITY_TYPE_AVAILABLE or CITY_TYPE_SOON.
	 */
	public City(final Cursor row, final int type) {
		// Created here so isFavorite and the add and remove methods work before loadCityData has
		// run. The initial capacity is the cursor's row count.
		favorites = new HashSet<Integer>(row.getCount());
		loadCity(row, type);
	}
	
	/**
	 * Initializes the city object from the row.
	 * @param row database row with city object data.
	 * @param type City type (downloaded, not yet downloaded, or coming soon)
	 */
	public void loadCity(final Cursor row, final int type) {
		// Columns are read by position: id, name, in-app product id, two doubles, image name, and
		// one more string. The reads whose values are dropped still advance col, so the image name
		// is taken from the sixth column.
		int col = 0;
		cityId = row.getInt(col++);
		name = row.getString(col++);
		iapProductId = row.getString(col++).toLowerCase(Locale.ENGLISH);
		row.getDouble(col++);
		row.getDouble(col++);
		imageName = row.getString(col++);
		row.getString(col++);
		// Every City gets a tile database helper, downloaded or not. pathToTiles, hasAllMapTiles
		// and checkForUpdates dereference it.
		mbTilesDatabase = new MbCachedTilesDatabase(cityId());
		if (mbTilesDatabase.doesLocalMbTilesDatabaseExist()) {
			cityType = CITY_TYPE_DOWNLOADED;
		} else {
			cityType = type;
		}
	}	
	
	/**
	 * Loads place data from the database if it has not yet been loaded.
	 */
	public void loadCityData() {
		// places doubles as the loaded flag. Once it is set, later calls only log. freeData sets
		// it back to null, so the next call reloads every list.
		if (places != null) {
			Log.d(TAG, "We have already loaded this city data.");
		} else {
			loadAuthorsFromDatabase(); // must be loaded first, places need it on load	
			// Neighborhoods must be in place before places and tours, which look them up by id
			// while loading.
			loadNeighborhoodsFromDatabase(); 
			loadPlacesFromDatabase();
			loadToursFromDatabase();
			// Business hours, place types and deals attach to places found through
			// getPlaceWithDatabaseId, so these run only after places are loaded.
			loadBusinessHoursFromDatabase();
			loadDisplayBusinessHoursFromDatabase();
			loadPlaceTypesFromDatabase();
			loadPlaceDealsFromDatabase();
			loadGoodToKnowsFromDatabase();
			// Categories come first because each transport is attached to its category by id.
			loadTransportCategoriesFromDatabase();
			loadTransportsFromDatabase();
			loadFavoritesFromDatabase();
		}
	}
	
	/**
	 * Drops the loaded content so it can be reclaimed. Price, purchase state and the tile helper
	 * are kept. favorites is cleared as well, so loadCityData must run again before the favorite
	 * methods are used.
	 */
	public void freeData() {
		places = null;
		neighborhoods = null;
		authors = null;
		imagesNeededToDownload = null;
		authorImagesNeededToDownload = null;
		goodToKnows = null;
		tours = null;
		transportCategories = null;
		favorites = null;
	}
	
	private void loadTransportsFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	// The join to transport_category limits the rows to this city's categories, since
        	// transport rows themselves hold only a category id.
        	String selectQuery = "SELECT transport.category_id, transport.name, transport.lat, transport.long FROM transport, transport_category" +
            		" WHERE transport.category_id = transport_category.id AND transport_category.city_id = " + this.cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	// The moveToFirst and isAfterLast loop is shared by all loaders. On an empty result
        	// isAfterLast is true at once and the loop body never runs.
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		Transport transport = new Transport(cursor);
        		TransportCategory category = getTransportCategoryWithId(transport.categoryId);
        		transport.category = category;
        		// Each transport is added to its category's list and keeps a reference back to
        		// that category.
        		category.transports.add(transport);
        		cursor.moveToNext();
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}
	
	/**
	 * Linear scan with no break. If ids repeat, the last matching category is returned; if none
	 * matches, null is returned.
	 */
	private TransportCategory getTransportCategoryWithId(final int categoryId) {
		TransportCategory foundCategory = null;
		for (int i = 0; i < transportCategories.length; i++) {
			if (transportCategories[i].id == categoryId) {
				foundCategory = transportCategories[i];
			}
		}
		return foundCategory;
	}
	
	private void loadFavoritesFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		// Rebuilt on every load. The favorites table is created only by the first add, so before
		// that the open or the query throws, the error is printed and the set stays empty.
		favorites = new HashSet<Integer>();
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getFavoritesPath(this.cityId()), null, databaseFlags);
        	String selectQuery = "SELECT id FROM favorites";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		this.favorites.add(cursor.getInt(0));
        		cursor.moveToNext();
        	}	
        } catch (Exception e) {
	        e.printStackTrace();
        } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
        }
	}
	
	private void loadTransportCategoriesFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "SELECT id, city_id, name, description, image, address, phone, www, uid FROM transport_category " +
        		"WHERE city_id = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	// The array is sized from the row count before the loop, giving each row exactly one
        	// slot.
        	transportCategories = new TransportCategory[cursor.getCount()];
        	int i = 0;
        	while (!cursor.isAfterLast()) {
        		transportCategories[i] = new TransportCategory(cursor);
        		cursor.moveToNext();
        		i++;
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}
	
	/**
	 * Returns author with specified ID.
	 * 
	 * @param id
	 *            Author ID.
	 * @return Returns author with specified ID or null.
	 */
	public Author findAuthorById(final int id) {
		Author foundAuthor = null;
		// Stops at the first match and assumes authors is loaded. getAuthorById checks authors for
		// null and keeps scanning to the last match.
		for (int i = 0; i < authors.length; i++) {
			if (authors[i].id == id) {
				foundAuthor = authors[i];
				break;
			}
		}
		return foundAuthor;
	}	
	
	/**
	 * Loads place deals from database.
	 */
	public void loadPlaceDealsFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "SELECT place_deal.place_id, place_deal.offer, place_deal.id FROM place_deal, place " + 
            		"WHERE place_deal.place_id = place.id AND place.city_id = " + this.cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		PlaceDeal pd = new PlaceDeal(cursor);
        		// Relies on places already being loaded. Each deal is linked to its place in both
        		// directions.
        		Place foundPlace = getPlaceWithDatabaseId(pd.placeId);
        		pd.place = foundPlace;
        		foundPlace.deals.add(pd);
        		cursor.moveToNext();
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}	
	
	/**
	 * Loads city tours from database.
	 */
	public void loadToursFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "select place.id, place.city_id, place.name, place.tour_description, place.long, " + 
        		"place.lat, place.tour_tip, place.image,  place.tour_duration, " +
        		"place.tour_price, place.tour_currency, place.address, place.phone_number, place.email, " +
        		"place.tour_start_time, place.share_www, place.direct_www, place.image_copyright, place.short_description, " +
        		"place.author_id, place.neighborhood_id " +
            	"FROM place, place_type " +
            	"where place_type.place_id = place.id AND place_type.type_id = 24 AND city_id = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	int count = 0;
        	this.tours = new Tour[cursor.getCount()];
        	while (!cursor.isAfterLast()) {
        		this.tours[count] = new Tour(cursor);
        		// Tours are added to the same places lists of their neighborhood and author that
        		// ordinary places use.
        		this.tours[count].neighborhood = getNeighborhoodWithId(this.tours[count].neighborhoodId);
        		this.tours[count].author = this.findAuthorById(this.tours[count].authorId);
        		// A tour whose author is not linked to this city keeps no author.
        		if (this.tours[count].author != null) {
        			this.tours[count].author.places.add(this.tours[count]);
        		}
        		if (this.tours[count].neighborhood != null) {
        			this.tours[count].neighborhood.places.add(this.tours[count]);
        		}
        		cursor.moveToNext();
        		count++;
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}
	
	/**
	 * Loads good to knows from database.
	 */
	public void loadGoodToKnowsFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "SELECT city_id, title, description, tip FROM goodtoknow WHERE city_id = " + this.cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	// One GoodToKnow per row, in the order the query returns them.
        	this.goodToKnows = new GoodToKnow[cursor.getCount()];
        	int count = 0;
        	while (!cursor.isAfterLast()) {
        		this.goodToKnows[count] = new GoodToKnow(cursor);
        		cursor.moveToNext();
        		count++;
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}	
	
	
	public void loadNeighborhoodsFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	final String selectQuery = "SELECT id, city_id, name, love_reason, visit_reason, special_tip, tip, image " + 
        			"FROM neighborhood WHERE city_id  = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	int count = 0;
        	// Neighborhood places lists start empty here and are filled later by
        	// loadPlacesFromDatabase and loadToursFromDatabase.
        	this.neighborhoods = new Neighborhood[cursor.getCount()];
        	while (!cursor.isAfterLast()) {
        		this.neighborhoods[count] = new Neighborhood(cursor);
        		cursor.moveToNext();
        		count++;
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}	

	public void loadAuthorsFromDatabase() {
		SQLiteDatabase checkDB = null;

		Cursor cursor = null;
        try {
        	// Collects the loaded author ids as a comma-separated list for the two IN clauses that
        	// follow.
        	String authorIdsList = "";
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "SELECT author.id, author.name, author.image, author.occupation, author.age, " +
        			"author.description from author, author_city WHERE author.id = author_city.author_id AND author_city.city_id = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	int count = 0;
        	this.authors = new Author[cursor.getCount()];
        	while (!cursor.isAfterLast()) {
        		this.authors[count] = new Author(cursor);
        		// No separator goes before the first id. For authors 3, 7 and 9 the loop builds
        		// "3", then "3, 7", then "3, 7, 9".
        		authorIdsList += (count == 0) ? this.authors[count].id : ", " + this.authors[count].id;
        		cursor.moveToNext();
        		count++;
        	}	
        	// The first cursor is closed here before the variable is reused. The finally block
        	// closes only the last cursor assigned.
        	cursor.close();
        	// ORDER BY author_id groups each author's rows together, so the loop below needs a new
        	// lookup only when the id changes.
        	selectQuery = "SELECT author_id, title, www from author_www where author_id IN (" + authorIdsList + ") ORDER BY author_id";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	Author selAuthor = null;
        	while (!cursor.isAfterLast()) {
        		int authorId = cursor.getInt(0);
        		// Caches the last author found. With sorted rows, for example ids 3, 3, 7,
        		// findAuthorById runs twice instead of three times.
        		if (selAuthor == null || selAuthor.id != authorId) {
        			selAuthor = this.findAuthorById(authorId);
        		}
        		selAuthor.addWww(cursor);
        		cursor.moveToNext();
        	}	
        	cursor.close();
        	// order_no keeps each author's questions in their stored order within the group for
        	// that author.
        	selectQuery = "SELECT author_id, question, answer from author_question where author_id IN (" + authorIdsList + ") ORDER BY author_id, order_no";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	selAuthor = null;
        	while (!cursor.isAfterLast()) {
        		int authorId = cursor.getInt(0);
        		if (selAuthor == null || selAuthor.id != authorId) {
        			selAuthor = this.findAuthorById(authorId);
        		}
        		selAuthor.addQuestion(cursor);
        		cursor.moveToNext();
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (checkDB != null) {
    			checkDB.close();
    		}
    	}
	}	

	public void loadPlacesFromDatabase() {
		SQLiteDatabase checkDB = null;

		Cursor cursor = null;
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	String selectQuery = "SELECT DISTINCT place.id, place.name, place.city_id, place.long, place.lat, place.short_description, " + 
        		"place.share_www,  place.visit_reason, place.love_reason, place.special_tip, " + 
        		"place.address, place.phone_number, place.direct_www, place.email, place.author_id, " + 
        		"place.image, place.neighborhood_id, place.is_always_open, place.image_copyright " +
            	"from place, place_type " + 
            	"WHERE place_type.place_id = place.id AND (place_type.type_id != 24" + 
            	" AND place_type.type_id != 6) AND city_id = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	// The row count taken after DISTINCT is the number of places, so each place gets one
        	// slot.
        	this.places = new Place[cursor.getCount()];
        	int count = 0;
        	while (!cursor.isAfterLast()) {
        		this.places[count] = new Place(cursor);
        		this.places[count].neighborhood = this.getNeighborhoodWithId(this.places[count].neighborhoodId);
        		this.places[count].author = this.findAuthorById(this.places[count].authorId);
        		// Requires authors to be loaded first. An author id not found here returns null:
        		// a place whose author is not linked to this city keeps no author.
        		if (this.places[count].author != null) {
        			this.places[count].author.places.add(this.places[count]);
        		}
        		if (this.places[count].neighborhood != null) {
        			this.places[count].neighborhood.places.add(this.places[count]);
        		}
        		cursor.moveToNext();
        		count++;
        	}	
    	} catch (Exception e) {
            e.printStackTrace();
    	}
		// Closing happens after the catch rather than in a finally block. Because the catch
		// handles every Exception, this code is still reached when a query fails.
		if (cursor != null) {
			cursor.close();
		}
		if (checkDB != null) {
			checkDB.close();
		}
	}	

	/**
	 * Returns null when authors is not loaded. It does not break, so with duplicate ids the last
	 * match wins.
	 */
	public Author getAuthorById(final int authorId) {
		Author foundAuthor = null;
		if (authors != null) {
			for (int i = 0; i < authors.length; i++) {
				if (authors[i].id == authorId) {
					foundAuthor = authors[i];
				}
			}
			return foundAuthor;
		} else {
			return null;
		}
	}	
	
	/**
	 * Expects neighborhoods to be loaded. It scans the whole array and returns the last match, or
	 * null for an unknown id.
	 */
	public Neighborhood getNeighborhoodWithId(final int neighborhoodId) {
		Neighborhood foundNeighborhood = null;
		for (int i = 0; i < neighborhoods.length; i++) {
			if (neighborhoods[i].id == neighborhoodId) {
				foundNeighborhood = neighborhoods[i];
			}
		}
		return foundNeighborhood;
	}	

	public void startTrial(final Activity activity) {
		SharedPreferences sharedPref = activity.getSharedPreferences("LALAppPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		// Saves the trial start as epoch milliseconds under a key that includes the city id.
		// purchasedState reads this key, and any value above zero means the trial has begun.
		edit.putLong("userTrialStartTimes:" + this.cityId(), System.currentTimeMillis());
		edit.commit();
	}	
	
	/**
	 * Must be called after checkForUpdates has filled the download lists.
	 */
	public void startDownloadingAuthorImage() {
		// Precondition: checkForUpdates has created both lists. Author images are fetched first;
		// once that queue is empty, the chain moves on to the place images.
		if (authorImagesNeededToDownload.size() > 0) {
			String image = authorImagesNeededToDownload.get(0);
        	new DownloadAuthorImageTask(AppHelper.TYPE_AUTHOR_IMAGE).execute(new String[]{image});
		} else {
			startDownloadingImage();
		}
	}	
	
	/**
	 * Must be called after checkForUpdates has filled the download lists.
	 */
	public void startDownloadingImage() {
		// Starts only the head of the queue. The next download begins from onPostExecute after a
		// success. A failed download leaves its name at the head and stops the chain.
		if (imagesNeededToDownload.size() > 0) {
			String image = imagesNeededToDownload.get(0);
        	new DownloadImageTask(AppHelper.TYPE_IMAGE).execute(new String[]{image});
		} 
	}
	
	public ArrayList<String> placesImageNames() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		ArrayList<String> names = new ArrayList<String>();
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	// UNION merges the image names of places, neighborhoods and transport categories and
        	// removes duplicates across the three tables.
        	String selectQuery = "SELECT image FROM place WHERE city_id = " + cityId() +
            	" UNION SELECT image FROM neighborhood WHERE city_id = " + cityId() +
            	" UNION SELECT image FROM transport_category WHERE city_id  = " + cityId();
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		String name = cursor.getString(0);
        		// Null and empty names are skipped, so only real file names reach the download
        		// queue.
        		if (name != null && name.length() > 0) {
        			names.add(name);
        		}
        		cursor.moveToNext();
        	}
        }  catch (Exception e) {
            e.printStackTrace();
        }
	    if (cursor != null) {
	    	cursor.close();
	    }
        if (checkDB != null) {
        	checkDB.close();
        }
		return names;
	}	
	
	public ArrayList<String> authorsImageNames() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		ArrayList<String> names = new ArrayList<String>();
        try {
        	checkDB = SQLiteDatabase.openDatabase(LALApplication.getInstance().getLALDBPath(), null, databaseFlags);
        	// Author images are selected through author_city, the same link
        	// loadAuthorsFromDatabase uses, so they match the authors that get loaded.
        	String selectQuery = "SELECT author.image FROM author, author_city WHERE author.id = author_city.author_id AND author_city.city_id = " + cityId();
        	Log.d(TAG, City.class.getName() + "city ID: " + cityId());
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		String name = cursor.getString(0);
        		if (name != null && name.length() > 0) {
        			names.add(name);
        		}
        		cursor.moveToNext();
        	}
        }  catch (Exception e) {
            e.printStackTrace();
        }
	    if (cursor != null) {
	    	cursor.close();
	    }
	    if (checkDB != null) {
	    	checkDB.close();
	    }
		return names;
	}		
	
	/**
	 * Displays city image inside city tableview
	 * @param holder the ImageView to show the image in
	 */
	public void getCityImage(final ImageView holder) {
		// An empty imageName shows nothing. A local file is shown straight from its path.
		// Otherwise the view is tagged with the image name and DownloadImagesTask fetches the file
		// to fullPath.
		if (imageName.length() > 0) {
			String fullPath = AppHelper.getPathForType(AppHelper.TYPE_IMAGE) + "/" + imageName;
			if (AppHelper.fileExists("images", imageName, true)) {
				holder.setImageURI(Uri.parse(fullPath));
			} else {
				holder.setTag(imageName);
				new DownloadImagesTask(fullPath).execute(new ImageView[]{holder});
			}
		}
	}

	
	/**
	 * Downloads city photo
	 * @return true if the image was downloaded with everything OK
	 */
	public boolean downloadCityImage() {
		boolean result = false;
		String fileUrl = LALApplication.getContext().getString(R.string.images_webserver_url);
		// The URL comes from a resource template whose $image placeholder is replaced by the file
		// name. For example, a template ending in /$image with cover.jpg gives a URL ending in
		// /cover.jpg.
		fileUrl = fileUrl.replace("$image", imageName);
			try {
				String path = AppHelper.getPathForType(AppHelper.TYPE_IMAGE);
				// The file is saved in the image directory under its own name. Any exception
				// leaves result false.
				result = LALApplication.getInstance().HTTPDownload(path + "/" + imageName, fileUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}		
	
	/**
	 * Checks the map tiles database for an update and collects the images
	 * that are missing locally.
	 * Returns the result of the map tiles update.
	 */
	public boolean checkForUpdates() {
		if (!cityDataLoading) {
			cityDataLoading = true;
			// Map tile update checks run first. Their result is what this method returns; the
			// image scan below does not affect it.
			mbTilesDatabase.checkForMBTileDatabaseUpdate();
			boolean updated = mbTilesDatabase.updateIfNeeded();
			// Both queues are recreated on every run, so images already fetched do not appear
			// again as long as the fileExists check finds them.
			imagesNeededToDownload = new ArrayList<String>();
			authorImagesNeededToDownload = new ArrayList<String>();
			ArrayList<String> images = placesImageNames();
			// The city's own cover image is queued along with the place, neighborhood and
			// transport images.
			images.add(imageName);
			for (String image : images) {
				if (!AppHelper.fileExists("images", image, true)) {
					imagesNeededToDownload.add(image);
				}
			}
			ArrayList<String> authorImages = authorsImageNames();
			for (String image : authorImages) {
				// Author images are checked in the "authors" directory and queued separately, so
				// they download with the author image type.
				if (!AppHelper.fileExists("authors", image, true)) {
					authorImagesNeededToDownload.add(image);
				}
			}
			cityDataLoading = false;
			return updated;
		} else {
			return false;
		}
	}	
	
	/**
	 * Async task that downloads one image and then continues with the next one.
	 *
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, String> {
		/**
		 * Passed to AppHelper.getPathForType to pick the directory the file is saved in.
		 */
		private int imageType;
		
		public DownloadImageTask(final int thisImageType) {
			this.imageType = thisImageType;
		}
		
		@Override
		protected String doInBackground(final String... names) {
			final String imageName = names[0];
			String fullPath = "";
			String fileUrl = LALApplication.getContext().getString(R.string.images_webserver_url);
			fileUrl = fileUrl.replace("$image", imageName).replace("$image", "");
			boolean res = false;
				try {
					fullPath = AppHelper.getPathForType(this.imageType) + "/" + imageName;
					res = LALApplication.getInstance().HTTPDownload(fullPath, fileUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the saved path on success and an empty string on failure. onPostExecute
				// uses the string's length as the success test.
				if (res) {
					return fullPath;
				} else {
					return "";
				}
		}
		
		@Override
		protected void onPostExecute(final String result) {
			// Runs on the UI thread. For a queue [a, b]: a succeeds, leaving [b], and b starts; b
			// succeeds, leaving [], and startDownloadingImage finds nothing to do.
			if (result.length() > 0) {
				imagesNeededToDownload.remove(0);
				startDownloadingImage();
			}
		}
	}	
	
	/**
	 * Async task that downloads one author image and then continues with the next one.
	 *
	 */
	public class DownloadAuthorImageTask extends DownloadImageTask {
		
		public DownloadAuthorImageTask(final int thisImageType) {
			super(thisImageType);
		}
		
		@Override
		protected void onPostExecute(final String result) {
			// Same chaining on the author queue. When it empties, startDownloadingAuthorImage
			// hands over to the place image queue.
			if (result.length() > 0) {
				authorImagesNeededToDownload.remove(0);
				startDownloadingAuthorImage();
			}
		}
	}	
	
	public void loadPlaceTypesFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		LALApplication app = LALApplication.getInstance();
        try {
        	checkDB = SQLiteDatabase.openDatabase(app.getLALDBPath(), null, databaseFlags);
        	// Reads type links for every city. The null check below skips rows whose place is not
        	// among this city's loaded places.
        	String selectQuery = "SELECT DISTINCT place_id, type_id FROM place_type";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		Place place = getPlaceWithDatabaseId(cursor.getInt(0));
        		if (place != null) {
	        		// PlaceType objects come from the application-wide cities list and are shared
	        		// rather than created per city. Unknown type ids are skipped.
	        		PlaceType type = app.getCities().getPlaceTypeWithId(cursor.getInt(1));
	        		if (type != null) {
	        			place.types.add(type);
	        		}
        		}
        		cursor.moveToNext();
        	}
        }  catch (Exception e) {
            e.printStackTrace();
        }
	    if (cursor != null) {
	    	cursor.close();
	    }
        if (checkDB != null) {
        	checkDB.close();
        }
	}	
	
	/**
	 * Linear search. The loaders call it once per row, so load time grows with the number of
	 * places multiplied by the number of rows.
	 */
	public Place getPlaceWithDatabaseId(final int databaseId) {
		if (places != null) {
			for (Place place : places) {
				if (place.placeId == databaseId) {
					return place;
				}
			}
		} else {
			Log.d("City", "Place not found for database ID - no places loaded." + databaseId);
			return null;
		}
		return null;
	}	
	
	public void loadBusinessHoursFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		LALApplication app = LALApplication.getInstance();
        try {
        	checkDB = SQLiteDatabase.openDatabase(app.getLALDBPath(), null, databaseFlags);
        	// The strict hours table fills place.hours. Sorting by day and then open time keeps
        	// each place's list in that order, because rows are appended as they are read.
        	String selectQuery = "SELECT place_id, day, open_time, close_time FROM business_hours_strict ORDER BY day, open_time";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		Place place = getPlaceWithDatabaseId(cursor.getInt(0));
        		if (place != null) {
        			BusinessHours hrs = new BusinessHours(cursor);
        			place.hours.add(hrs);
        		}
        		cursor.moveToNext();
        	}
        }  catch (Exception e) {
            e.printStackTrace();
        }
	    if (cursor != null) {
	    	cursor.close();
	    }
        if (checkDB != null) {
        	checkDB.close();
        }
	}	
	
	public void loadDisplayBusinessHoursFromDatabase() {
		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		LALApplication app = LALApplication.getInstance();
        try {
        	checkDB = SQLiteDatabase.openDatabase(app.getLALDBPath(), null, databaseFlags);
        	// Same as loadBusinessHoursFromDatabase, but it reads the business_hours table into
        	// the separate hoursDisplay list.
        	String selectQuery = "SELECT place_id, day, open_time, close_time FROM business_hours ORDER BY day, open_time";
        	cursor = checkDB.rawQuery(selectQuery, null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		Place place = getPlaceWithDatabaseId(cursor.getInt(0));
        		if (place != null) {
        			BusinessHours hrs = new BusinessHours(cursor);
        			place.hoursDisplay.add(hrs);
        		}
        		cursor.moveToNext();
        	}
        }  catch (Exception e) {
            e.printStackTrace();
        }
	    if (cursor != null) {
	    	cursor.close();
	    }
        if (checkDB != null) {
        	checkDB.close();
        }
	}	
	
	public String pathToTiles() {
		return mbTilesDatabase.mbTilesPath;
	}
	
	public boolean doesLocalMbTilesDatabaseExist() {
		return this.mbTilesDatabase.doesLocalMbTilesDatabaseExist();
	}
	
	/**
	 * Checks in this order: cached Purchased, the purchase flag in preferences, then the trial
	 * window. With no trial start stored it returns the cached value, which is NeverOpened for a
	 * new City.
	 */
	public PurchasedState purchasedState(final Context context) {
		if (purchasedState == PurchasedState.Purchased) {
		    return PurchasedState.Purchased;
		}
		final SharedPreferences sharedPref = context.getSharedPreferences("LALAppPreferences", Context.MODE_PRIVATE);
		// The purchase key uses the city name, while the trial keys use the city id.
		if (sharedPref.contains("purchasedCity" + this.name)) {
			return PurchasedState.Purchased;
		}
	    long currentTime = System.currentTimeMillis();
	    long startTime = sharedPref.getLong("userTrialStartTimes:" + cityId(), 0);
	    if (startTime > 0) {
	        // User has opened this city and not purchased it.
	        long trialTime = 60 * 60 * 6; 
	        if (sharedPref.getBoolean("userHasSharedSpecialLink:" + cityId(), false)) {
	        	trialTime += 60 * 60 * 6;
	        }
	        if (sharedPref.getBoolean("userHasLikedOnFacebook:" + cityId(), false)) {
	        	trialTime += 60 * 60 * 12;
	        }
	        if (sharedPref.getBoolean("userHasSignedUp:" + cityId(), false)) {
	        	trialTime += 60 * 60 * 12;
	        }
	        // Converted to milliseconds to match currentTimeMillis. For example, a trial started
	        // 10 hours ago with only the shared-link bonus has 12 hours, so it is still in
	        // progress.
	        trialTime *= 1000;
	        if (currentTime - startTime < trialTime) {
	            // Trial in progress.
	            purchasedState = PurchasedState.TrialInProgress;
	        } else {
	            // Trial expired.
	            purchasedState = PurchasedState.TrialExpired;
	        }
	    }
	    return purchasedState;
	}
	
	public void setPurchased(final Context context) {
	    // Sets both the cache and preferences, so this and later City instances report Purchased
	    // without recomputing.
	    purchasedState = PurchasedState.Purchased;
	    // Store it to the shared preferences.
	    final SharedPreferences sharedPref = context.getSharedPreferences("LALAppPreferences", Context.MODE_PRIVATE);
	    final SharedPreferences.Editor edit = sharedPref.edit();
	    edit.putBoolean("purchasedCity" + this.name, true);
	    edit.commit();
	}
	
	/**
	 * Returns true if city map downloaded and it contains all needed tiles
	 */
	public boolean hasAllMapTiles() {
		// Short-circuits, so the tile helper is not asked about tiles when the local database file
		// is missing.
		return this.doesLocalMbTilesDatabaseExist() && this.mbTilesDatabase.hasAllMapTiles();
	}
	
	public void addToFavorites(final int placeId) {
		// The in-memory set changes first. Database errors are only printed, so the set can differ
		// from what is stored.
		this.favorites.add(placeId);
		this.modifyFavoriteOnDatabase(placeId, true);
	}

	public void removeFromFavorites(final int placeId) {
		this.favorites.remove(placeId);
		this.modifyFavoriteOnDatabase(placeId, false);
	}
	
	public boolean isFavorite(final int placeId) {
		return this.favorites.contains(placeId);
	}
	
	/**
	 * Updates favorites database
	 * 
	 * @param placeId place's database id to add or remove
	 * @param add If true, will add to favorites. If false will remove
	 */
	private void modifyFavoriteOnDatabase(final int placeId, final boolean add) {
		SQLiteDatabase favoritesDatabase = null;
		try {
			favoritesDatabase = SQLiteDatabase.openDatabase(LALApplication.getInstance().getFavoritesPath(this.cityId()), null, 
        			SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (add) {
	            // The table is created on the first add. Because id is the primary key, adding an
	            // id already stored makes insert return -1 and leaves the row unchanged.
	            favoritesDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorites (id INTEGER NOT NULL PRIMARY KEY)");
			    final ContentValues values = new ContentValues();
			    values.put("id", placeId);
			    favoritesDatabase.insert("favorites", null, values);
			} else {
			    // Deletes by place id. If no favorite was ever added, the table is missing, the
			    // delete throws, and the error is printed.
			    favoritesDatabase.delete("favorites", "id=" + placeId, null);
			}
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
			if (favoritesDatabase != null) {
				favoritesDatabase.close();
			}
		}
	}

	public void setupFavoriteCheckbox(final CheckBox checkBox, final Place place) {
		// The old listener is removed before setChecked so that restoring the saved state does not
		// trigger it and add or remove a favorite.
		checkBox.setOnCheckedChangeListener(null);
	    final boolean isFavorite = isFavorite(place.placeId);
	    checkBox.setChecked(isFavorite);
	    // Each toggle writes straight to the set and the favorites database through addToFavorites
	    // or removeFromFavorites.
	    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	            if (isChecked){
	                addToFavorites(place.placeId);
	            } else {
	                removeFromFavorites(place.placeId);
	            }
	        }
	    });
	}
	
	public int cityId() {
		return this.cityId;
	}
}
