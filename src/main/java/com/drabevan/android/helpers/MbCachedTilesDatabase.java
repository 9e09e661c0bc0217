/*
 * Keeps one city's local MBTiles file up to date. It compares the file's metadata version with a
 * version number reported by a web service, downloads a whole new file when the server's is
 * higher, and then fills in missing tiles. A tile is missing when its id appears in the "map"
 * table but has no row in "images"; these are fetched in chunks of 80, base64-decoded and
 * inserted. checkForMBTileDatabaseUpdate sets the URL that updateIfNeeded reads, and
 * startDownloadTiles sets the counter that hasAllMapTiles reads.
 */
package com.drabevan.android.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.drabevan.android.LALApplication;
import com.drabevan.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbCachedTilesDatabase {

	/**
	 * Full file path, built from the city id in setCityId.
	 */
	public String mbTilesPath;
	private String mbTilesFilename;
	/**
	 * Null means no newer file is known. checkForMBTileDatabaseUpdate sets it, and a successful
	 * download clears it.
	 */
	private String lastKnownMBTilesDatabaseUrl = null;
    private static final String TAG = "com.drabevan.android.MbCachedTilesDatabase";
	private int cityId = 0;
	/**
	 * Set to the number of missing tiles, then reduced by each chunk's size until the loop ends at
	 * zero.
	 */
	private int numTilesToDownload = 0;
	
	/**
	 * For example, city id 7 gives the file name "7.mbtiles" in the external-or-internal
	 * directory.
	 */
	public MbCachedTilesDatabase(int cityId) {
		this.setCityId(cityId);
	}

	/**
	 * Any exception from the check is printed and the result is false.
	 */
	public boolean doesLocalMbTilesDatabaseExist() {
		boolean ret = false;

		try {
			ret = AppHelper.fileExists("", this.mbTilesFilename, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void setCityId(int cityId) {
		this.cityId = cityId;
		this.mbTilesFilename = cityId + ".mbtiles";
		this.mbTilesPath = AppHelper.getExternalOrInternalDir() + "/" + mbTilesFilename;
	}

	/**
	 * Returns the metadata row named "version" as an int. The result is 0 when the file is
	 * missing, the row is absent, or any error occurs; the database is closed in every case.
	 */
	public int localMBTilesDatabaseVersion() {
		int version = 0;

		SQLiteDatabase checkDb = null;

		try {
			if (this.doesLocalMbTilesDatabaseExist()) {
				// Open database holding map tiles, in read-only mode
				checkDb = SQLiteDatabase.openDatabase(mbTilesPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				
				// Get version number
				String query = "SELECT value FROM metadata WHERE name=\"version\"";
				Cursor c = checkDb.rawQuery(query, null);
				if (c != null) {
					if (c.moveToFirst()) {
						version = c.getInt(0);
					}
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (checkDb != null) {
			checkDb.close();
		}

		return version;
	}

	/**
	 * Expects JSON with an int "version" and a string "url". For example, server 5 and local 3
	 * stores the URL, while server 3 and local 3 leaves it null. Any failure leaves it null,
	 * because it was reset above.
	 */
	public void checkForMBTileDatabaseUpdate() {
		// Check the webcache to find out if there is an updated .db available.
		this.lastKnownMBTilesDatabaseUrl = null;

		String url = LALApplication.getContext().getString(R.string.mbtiles_file_version_webserver_url);
		url = url.replace("%city_id", cityId + "");

		try {
			String result = LALApplication.getInstance().HTTPQuery(url);

			JSONObject jsonObject = new JSONObject(result);

			int dbVersion = jsonObject.getInt("version");
			int localDbVersion = localMBTilesDatabaseVersion();

			Log.d(TAG, "MBTILES server version: " + String.valueOf(dbVersion));

			if (dbVersion > localDbVersion) {
				lastKnownMBTilesDatabaseUrl = jsonObject.getString("url");
			} else {
				lastKnownMBTilesDatabaseUrl = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a local file and no newer URL, only missing tiles are fetched. Otherwise the whole file
	 * is downloaded over mbTilesPath first. If HTTPDownload returns false, no tiles are fetched
	 * and the result is false.
	 */
	public boolean updateIfNeeded() {
	    // Returns true if any tiles were or are downloading.
		int tilesDownloading = 0;

		if (this.doesLocalMbTilesDatabaseExist() && (lastKnownMBTilesDatabaseUrl == null)) {
			// There is no update to download
			// Let's see if any map tiles are missing.
			tilesDownloading = startDownloadTiles();
		} else {
			// Download any map update
			try {
                if (LALApplication.getInstance().HTTPDownload(mbTilesPath, lastKnownMBTilesDatabaseUrl)) {
                    lastKnownMBTilesDatabaseUrl = null;
                    // Download any new tiles
                    tilesDownloading = startDownloadTiles();
                }
			} catch (IOException e) {
				Log.d(TAG, "ERROR: Could not download map database from " + lastKnownMBTilesDatabaseUrl);
			}
		}
		
		return tilesDownloading > 0;
	}
	
	public int startDownloadTiles() {
	    // Note: this function takes some time to execute.

	    // Returns the number of tiles being downloaded.
		this.numTilesToDownload = 0;
		ArrayList<String> downloadTileIds = new ArrayList<String>();

		boolean mbTilesDatabaseExists = doesLocalMbTilesDatabaseExist();
		int localDatabaseVersion = 0;

		// Find which map tiles are missing, if a map exists
		if (mbTilesDatabaseExists) {
			SQLiteDatabase checkDb = null;

			try {
				// find any map tiles not in the tiles database
				checkDb = SQLiteDatabase.openDatabase(mbTilesPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				// find tiles in the "map" table not also in the "images" table
				String query = "SELECT tile_id FROM map WHERE tile_id NOT IN (SELECT tile_id FROM images)";

				Cursor c = checkDb.rawQuery(query, null);
				// On an empty result the cursor is already after the last row, so the loop body
				// never runs.
				c.moveToFirst();

				while (!c.isAfterLast()) {
					downloadTileIds.add(c.getString(0));
					c.moveToNext();
				}

				c.close();

				// The local version is put into the tile request URL in place of %version.
				localDatabaseVersion = localMBTilesDatabaseVersion();

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (checkDb != null) {
				checkDb.close();
			}
		}

		this.numTilesToDownload = downloadTileIds.size();
		int numTilesDownloaded = 0;
		
		// For example, 200 missing tiles are fetched as chunks of 80, 80 and 40.
		int downloadChunkSize = 80;
		
		if (this.numTilesToDownload > 0) {

			while(numTilesToDownload > 0) {
				// Work out how many tiles to download in this chunk
				int numInChunk = Math.min(numTilesToDownload, downloadChunkSize);
				
				Log.d(TAG, "There are " + numTilesToDownload + " tiles missing from map " + cityId + ". Downloading " + numInChunk + "...");
	
				String url = LALApplication.getContext().getString(R.string.mbtiles_webserver_url);
				url = url.replace("%city_id", cityId + "");
				url = url.replace("%version", localDatabaseVersion + "");
				
				// subList is a view, so clearing it removes these ids from downloadTileIds and the
				// next chunk again starts at index 0.
				List<String> subset = downloadTileIds.subList(0, numInChunk);
				
				// Build query parameters
				for (String tileId : subset) {
					url += "&tile_id[]=" + tileId;
				}
				
				// Remove these tiles from the list
				subset.clear();
				
				ArrayList<HashMap<String, String>> tiles = new ArrayList<HashMap<String, String>>();
	
				try {
					String result = LALApplication.getInstance().HTTPQuery(url);
	
					// Expects a JSON array of objects that map a tile id to base64 tile data. Each
					// pair becomes its own single-entry map.
					JSONArray jsonArray = new JSONArray(result);
	
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
	
						for (@SuppressWarnings("unchecked")
						Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
							String key = iter.next();
	
							try {
								String tile = jsonObject.getString(key);
								HashMap<String, String> map = new HashMap<String, String>();
	
								map.put(key, tile);
								tiles.add(map);
	
							} catch (JSONException e) {
								// Skip tiles that can't be read
							}
						}
					}
	
				} catch (Exception e) {
					// A failed request leaves tiles empty or partial, yet the counters below still
					// advance by the full chunk.
					e.printStackTrace();
				}

				if (this.doesLocalMbTilesDatabaseExist()) {
					addMBTiles(tiles);
				}
				
                numTilesToDownload -= numInChunk;
                numTilesDownloaded += numInChunk;
			}
			

		} else {
		    // We have all the tiles, download complete!
			Log.d(TAG, "We have all the tiles for this map.");
			// Reached when nothing is missing or no local file exists; the method then returns 0.
			try {
				LALApplication.getInstance().ping(LALApplication.getInstance().getString(R.string.mbtiles_downloaded_ping_url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return numTilesDownloaded;
	}

	/**
	 * Opens the file read-write and inserts each tile into "images". Any exception, such as
	 * invalid base64 from Base64.decode, stops the remaining inserts, and the database is still
	 * closed afterwards.
	 */
	private void addMBTiles(ArrayList<HashMap<String, String>> tiles) {
		SQLiteDatabase checkDb = null;

		try {
			if (this.doesLocalMbTilesDatabaseExist()) {
				// Open database holding map tiles, in read-write mode
				checkDb = SQLiteDatabase.openDatabase(mbTilesPath, null, SQLiteDatabase.OPEN_READWRITE);

				for (HashMap<String, String> tile : tiles) {
					String key = "";
					String value = "";

					// Each map holds one entry, so this loop just takes that pair.
					for (Map.Entry<String, String> mapEntry : tile.entrySet()) {
						key = mapEntry.getKey();
						value = mapEntry.getValue();
					}

					ContentValues values = new ContentValues();
					byte[] decoded = Base64.decode(value, Base64.DEFAULT);
					values.put("tile_data", decoded);
					values.put("tile_id", key);

					checkDb.insert("images", null, values);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (checkDb != null) {
			checkDb.close();
		}
	}

	/**
	 * True before any startDownloadTiles call, and after one finishes its loop or finds nothing
	 * missing.
	 */
	public boolean hasAllMapTiles() {
		return this.numTilesToDownload == 0;
	}

}
