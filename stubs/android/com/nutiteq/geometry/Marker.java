/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.geometry;

import com.nutiteq.components.MapPos;
import com.nutiteq.style.MarkerStyle;
import com.nutiteq.ui.Label;
import com.nutiteq.vectorlayers.MarkerLayer;

public class Marker {
    public final MapPos mapPos;
    public final Label label;
    public final MarkerStyle style;

    public Marker(MapPos mapPos, Label label, MarkerStyle style, MarkerLayer layer) {
        this.mapPos = mapPos;
        this.label = label;
        this.style = style;
    }
}
