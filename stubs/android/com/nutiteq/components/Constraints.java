/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.components;

public class Constraints {
    private Bounds mapBounds;
    private Range zoomRange;
    private Range tiltRange;
    private boolean rotatable = true;

    public void setMapBounds(Bounds mapBounds) {
        this.mapBounds = mapBounds;
    }

    public Bounds getMapBounds() {
        return mapBounds;
    }

    public void setZoomRange(Range zoomRange) {
        this.zoomRange = zoomRange;
    }

    public void setTiltRange(Range tiltRange) {
        this.tiltRange = tiltRange;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }
}
