/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.ui;

import com.nutiteq.style.LabelStyle;

public class DefaultLabel implements Label {
    private final String title;

    public DefaultLabel(String title, String description, LabelStyle style) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
