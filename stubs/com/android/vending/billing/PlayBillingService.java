// Stand-in for the Google Play billing service, which can't be had here. Nothing is sold: every
// purchase answers unpaid (RESULT_ERROR), unless a test's own call to setPaidForTest(true) has
// set it to pay, and then it hands back a new order id.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class PlayBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    private static boolean paidForTest = false;

    public interface PurchaseListener {
        void onPurchaseFinished(int response, String orderId);
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        if (paidForTest) {
            listener.onPurchaseFinished(RESULT_OK, "GPA." + UUID.randomUUID());
        } else {
            listener.onPurchaseFinished(RESULT_ERROR, null);
        }
    }

    /**
     * The purchase flow answers at once, so there is no activity result to finish.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
