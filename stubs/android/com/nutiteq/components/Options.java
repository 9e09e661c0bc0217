/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.components;

import android.graphics.Bitmap;

import com.nutiteq.ui.MapListener;

/** Drawing options are taken and dropped, as no map is drawn; the listener is kept. */
public class Options {
    private MapListener mapListener;

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public MapListener getMapListener() {
        return mapListener;
    }

    public void setPreloading(boolean preloading) {
    }

    public void setSeamlessHorizontalPan(boolean seamless) {
    }

    public void setTileFading(boolean fading) {
    }

    public void setKineticPanning(boolean kinetic) {
    }

    public void setDoubleClickZoomIn(boolean zoomIn) {
    }

    public void setDualClickZoomOut(boolean zoomOut) {
    }

    public void setBackgroundPlaneDrawMode(int mode) {
    }

    public void setBackgroundPlaneBitmap(Bitmap bitmap) {
    }

    public void setClearColor(int color) {
    }
}
