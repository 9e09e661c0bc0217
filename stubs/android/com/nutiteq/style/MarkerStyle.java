/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.style;

import android.graphics.Bitmap;

public class MarkerStyle {
    public final Bitmap bitmap;

    private MarkerStyle(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setSize(float size) {
            return this;
        }

        public Builder setColor(int color) {
            return this;
        }

        public MarkerStyle build() {
            return new MarkerStyle(bitmap);
        }
    }
}
