/*
 * Starts a Play billing purchase of the single clone-making product and reports the outcome to an
 * IPayListener. One lazily created shared instance remembers the request code of the latest pay()
 * call. The activity that launched the flow has to forward its activity results to handlerResult,
 * which passes on only results carrying that code to the billing service.
 */
package com.solvonex.dualparallel.util;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.solvonex.dualparallel.abs.IPayListener;

/**
 * The purchase of one clone build, through Google Play billing.
 */
public class PayHelper {
    private static final String SKU_MAKE = "make_one_clone";
    private static PayHelper instance;
    /**
     * Stays -1 until pay() runs, so handlerResult claims nothing before a purchase has been
     * started.
     */
    private int mRequestCode = -1;

    /**
     * The lock stops two threads that call this at the same time from each creating an instance.
     */
    public static synchronized PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    public void pay(Activity activity, int requestCode, final IPayListener listener) {
        // Saved before the flow starts. A later pay() with another code replaces it, so results
        // for the earlier code are no longer claimed.
        mRequestCode = requestCode;
        PlayBillingService.launchPurchaseFlow(activity, SKU_MAKE, requestCode, new PlayBillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(int response, String orderId) {
                // Only RESULT_OK counts as paid. Any other response code reaches onPayFail
                // unchanged.
                if (response == PlayBillingService.RESULT_OK) {
                    listener.onPaySuccess(orderId);
                } else {
                    listener.onPayFail(response);
                }
            }
        });
    }

    /**
     * Claims only the results of the purchase flow that pay() started.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        if (mRequestCode == -1 || requestCode != mRequestCode) {
            return false;
        }
        PlayBillingService.handleActivityResult(requestCode, resultCode, data);
        return true;
    }
}
