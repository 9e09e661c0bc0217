/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.projections;

import com.nutiteq.components.MapPos;

/** Spherical Web Mercator, in metres. */
public class EPSG3857 extends Projection {
    private static final double EARTH_RADIUS = 6378137.0;

    @Override
    public MapPos fromWgs84(double longitude, double latitude) {
        double x = Math.toRadians(longitude) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) * EARTH_RADIUS;
        return new MapPos(x, y);
    }
}
