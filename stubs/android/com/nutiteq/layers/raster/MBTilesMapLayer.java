/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.layers.raster;

import android.content.Context;

import com.nutiteq.layers.Layer;
import com.nutiteq.projections.Projection;

import java.io.File;
import java.io.IOException;

/** A base layer over an MBTiles file; its tiles are never drawn. */
public class MBTilesMapLayer extends Layer {
    private final MbTilesDatabase database;

    public MBTilesMapLayer(Projection projection, int minZoom, int maxZoom, int id, String path, Context context)
            throws IOException {
        super(projection);
        if (!new File(path).isFile()) {
            throw new IOException("No tile file at " + path);
        }
        database = new MbTilesDatabase(path);
    }

    public MbTilesDatabase getDatabase() {
        return database;
    }
}
