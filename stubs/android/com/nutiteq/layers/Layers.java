/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.layers;

import java.util.ArrayList;
import java.util.List;

public class Layers {
    private Layer baseLayer;
    private final List<Layer> layers = new ArrayList<Layer>();

    public void setBaseLayer(Layer baseLayer) {
        this.baseLayer = baseLayer;
    }

    public Layer getBaseLayer() {
        return baseLayer;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public void removeLayer(Layer layer) {
        layers.remove(layer);
    }

    public List<Layer> getLayers() {
        return layers;
    }
}
