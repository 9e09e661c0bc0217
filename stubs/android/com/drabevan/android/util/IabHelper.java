/*
 * Stand-in for the in-app billing helper: it reaches no store. Every purchase answers unpaid, except
 * a product that a test's own call of answerPaidForTest has named.
 */
package com.drabevan.android.util;

import android.app.Activity;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private String paidSkuForTest;

    /** For tests only: the next purchases of this product answer paid. */
    public void answerPaidForTest(String sku) {
        paidSkuForTest = sku;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (sku.equals(paidSkuForTest)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Paid"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"), null);
        }
    }
}
