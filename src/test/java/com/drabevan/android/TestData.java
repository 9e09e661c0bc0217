package com.drabevan.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.drabevan.android.helpers.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Test data written into the app's own database, files and preferences, and the host's part of a device. */
final class TestData {
    private TestData() {
    }

    /** External storage mounted, as a phone has it, and the DownloadService bindable, as Android binds it. */
    static ServiceController<DownloadService> device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), service.get().onBind(null));
        return service;
    }

    /** Opens a screen of city 1 as the app does, with one more int extra where a screen needs it. */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, "cityId", 1);
    }

    static <T extends Activity> T open(Class<T> screen, String key, int id) {
        Intent intent = new Intent(app(), screen).putExtra("cityId", 1).putExtra(key, id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static LALApplication app() {
        return (LALApplication) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("LALAppPreferences", Context.MODE_PRIVATE);
    }

    static void sql(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getLALDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    static void city(int id, String name) {
        sql("INSERT INTO city (id, name, IAP_product_id, lat, long, image, sales_text) VALUES (?, ?, ?, 0, 0, ?, '')",
                id, name, "City_" + id, name.toLowerCase() + ".png");
    }

    static void author(int id, int cityId, String name, int age) {
        sql("INSERT INTO author (id, name, image, occupation, age, description) VALUES (?, ?, ?, 'Chef', ?, 'Cooks.')",
                id, name, "a" + id + ".png", age);
        sql("INSERT INTO author_city (author_id, city_id) VALUES (?, ?)", id, cityId);
    }

    /** A place with a slogan, reasons and the given types; always open unless hours are given. */
    static void place(int id, int cityId, String name, boolean alwaysOpen, int... types) {
        sql("INSERT INTO place (id, city_id, name, long, lat, short_description, visit_reason, love_reason, address, author_id,"
                + " is_always_open) VALUES (?, ?, ?, 24.5, 58.4, ?, ?, '', 'Main St 1', 1, ?)",
                id, cityId, name, "Slogan " + name, "Visit " + name, alwaysOpen ? 1 : 0);
        for (int type : types) {
            sql("INSERT INTO place_type (place_id, type_id) VALUES (?, ?)", id, type);
        }
    }

    static void hours(String table, int placeId, int day, int open, int close) {
        sql("INSERT INTO " + table + " (place_id, day, open_time, close_time) VALUES (?, ?, ?, ?)", placeId, day, open, close);
    }

    /** Where the app looks for a city's map file. */
    static File mapFile(int cityId) {
        return new File(AppHelper.getExternalOrInternalDir(), cityId + ".mbtiles");
    }

    /** An MBTiles file: metadata (version, bounds, center), every tile in map, the first `have` of them in images. */
    static void writeMap(File file, int version, int tiles, int have) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE map (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_id TEXT)");
        db.execSQL("CREATE TABLE images (tile_data BLOB, tile_id TEXT)");
        db.execSQL("INSERT INTO metadata VALUES ('version', ?), ('bounds', '24.6,58.3,24.8,58.5'), ('center', '24.7,58.4,14')",
                new Object[] {version});
        for (int i = 0; i < tiles; i++) {
            db.execSQL("INSERT INTO map VALUES (14, ?, 0, ?)", new Object[] {i, "t" + i});
            if (i < have) {
                db.execSQL("INSERT INTO images VALUES (?, ?)", new Object[] {new byte[] {1, 2}, "t" + i});
            }
        }
        db.close();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
