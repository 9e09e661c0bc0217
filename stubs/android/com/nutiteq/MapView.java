/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nutiteq.components.Components;
import com.nutiteq.components.Constraints;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.Options;
import com.nutiteq.layers.Layers;

public class MapView extends View {
    private final Layers layers = new Layers();
    private final Constraints constraints = new Constraints();
    private final Options options = new Options();
    private Components components;
    private MapPos focusPoint;
    private float zoom;
    private float tilt;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The licence check: this stand-in holds no licence and always refuses. */
    public static boolean registerLicense(String licenseKey, Context context) {
        return false;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    public Layers getLayers() {
        return layers;
    }

    public void setFocusPoint(MapPos focusPoint) {
        this.focusPoint = focusPoint;
    }

    public MapPos getFocusPoint() {
        return focusPoint;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    public Options getOptions() {
        return options;
    }

    public void startMapping() {
    }

    public void stopMapping() {
    }
}
