/* Part of the billing stand-in (see IabHelper): a paid product. */
package com.drabevan.android.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
