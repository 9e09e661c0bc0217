/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.layers.raster;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class MbTilesDatabase {
    private final String path;

    public MbTilesDatabase(String path) {
        this.path = path;
    }

    /** The name and value rows of the file's metadata table; throws SQLiteException without one. */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<String, String>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery("SELECT name, value FROM metadata", null);
            while (c.moveToNext()) {
                metadata.put(c.getString(0), c.getString(1));
            }
            c.close();
        } finally {
            db.close();
        }
        return metadata;
    }
}
