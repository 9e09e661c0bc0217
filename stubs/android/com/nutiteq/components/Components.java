/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.components;

public class Components {
}
