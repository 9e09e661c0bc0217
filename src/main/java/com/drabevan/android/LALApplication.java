package com.drabevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.drabevan.android.helpers.AppHelper;
import com.drabevan.android.helpers.MyLocation;
import com.drabevan.android.util.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application: it holds the city list, the paths of the databases, the billing helper and the
 * plain HTTP calls to the guide's content server.
 */
public class LALApplication extends Application {
	public static final String PACKAGE_NAME = "com.drabevan.android";
	/** Shows the reset-trial and restore-purchases buttons on the city list. */
	public static boolean DEVELOPER_MODE = false;
	private static final String DATABASE_NAME = "lal.db";

	private static LALApplication instance;
	public IabHelper mHelper;
	private Cities cities;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static LALApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The bundled database is copied out of the assets the first time its path is asked for.
	 */
	public String getLALDBPath() {
		File db = getDatabasePath(DATABASE_NAME);
		if (!db.exists()) {
			db.getParentFile().mkdirs();
			try {
				AppHelper.copyFileToPath(db.getPath(), getAssets().open(DATABASE_NAME));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return db.getPath();
	}

	/**
	 * Each city keeps its favourites in a database file of its own.
	 */
	public String getFavoritesPath(int cityId) {
		File db = getDatabasePath("favorites_" + cityId + ".db");
		db.getParentFile().mkdirs();
		return db.getPath();
	}

	public Cities getCities() {
		if (cities == null) {
			cities = new Cities();
		}
		return cities;
	}

	public City getCity(int cityId) {
		return getCities().getCity(cityId);
	}

	public String HTTPQuery(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			AppHelper.copyFileContents(connection.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes the answer to filePath; the file is replaced only once the whole body has arrived, so a
	 * failed download leaves what was there.
	 */
	public boolean HTTPDownload(String filePath, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File part = new File(filePath + ".part");
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			try {
				AppHelper.copyFileContents(in, out);
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(new File(filePath));
		} finally {
			connection.disconnect();
		}
	}

	public void ping(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	public void loadAppStore() {
		mHelper = new IabHelper();
	}

	/**
	 * With the GPS off, offers the location settings; they answer to request code 5.
	 */
	public void checkForGPS(final Activity activity) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(activity)
				.setMessage(R.string.gps_disabled)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
		}
	}

	public MyLocation getLocation() {
		return new MyLocation();
	}

	/**
	 * Opens the city list in place of the calling screen, once: a finishing screen opens none.
	 */
	public void toCityList(Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		activity.startActivity(new Intent(activity, CityListActivity.class));
		activity.finish();
	}
}
