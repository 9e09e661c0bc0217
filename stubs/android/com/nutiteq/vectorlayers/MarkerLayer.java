/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.vectorlayers;

import com.nutiteq.geometry.Marker;
import com.nutiteq.layers.Layer;
import com.nutiteq.projections.Projection;

import java.util.ArrayList;
import java.util.List;

public class MarkerLayer extends Layer {
    private final List<Marker> markers = new ArrayList<Marker>();

    public MarkerLayer(Projection projection) {
        super(projection);
    }

    public void add(Marker marker) {
        markers.add(marker);
    }

    public void clear() {
        markers.clear();
    }

    public List<Marker> getAll() {
        return markers;
    }
}
