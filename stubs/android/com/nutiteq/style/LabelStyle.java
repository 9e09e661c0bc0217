/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.style;

import android.graphics.Typeface;

public class LabelStyle {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setBackgroundColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setTitleFont(Typeface typeface, int size) {
            return this;
        }

        public Builder setEdgePadding(int padding) {
            return this;
        }

        public LabelStyle build() {
            return new LabelStyle();
        }
    }
}
