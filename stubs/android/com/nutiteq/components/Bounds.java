/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.components;

public class Bounds {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public Bounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
