/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.layers;

import com.nutiteq.projections.Projection;

public abstract class Layer {
    private final Projection projection;

    protected Layer(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }
}
