/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.ui;

/** What the app hands the map to hear of its events; this stand-in raises none. */
public abstract class MapListener {
}
