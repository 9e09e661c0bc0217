package com.drabevan.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Brings a city up to date off the main thread: map file, missing tiles and the list of missing
 * pictures. When the map was updated it tells the screens with the CITY_UPDATED broadcast; the
 * picture downloads start either way.
 */
public class LALCityUpdates extends Service {
	public static final String CITY_UPDATED = "com.drabevan.android.service.CITY_UPDATED";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final City city = LALApplication.getInstance().getCity(intent.getIntExtra("cityId", -1));
		if (city == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean mapUpdated = city.checkForUpdates();
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (mapUpdated) {
							Intent updated = new Intent(CITY_UPDATED);
							updated.putExtra("CityId", city.cityId());
							sendBroadcast(updated);
						}
						city.startDownloadingAuthorImage();
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
