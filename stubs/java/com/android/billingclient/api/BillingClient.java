/*
 * Stand-in for Google Play Billing: there is no Play Store here, so it answers unpaid. No SKU is
 * subscribed and a purchase ends unpaid, unless a test's own call to setSubscribed marks that SKU paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {

    private static final Set<String> subscribed = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public static BillingClient newInstance(Context context) {
        return new BillingClient();
    }

    /** For tests only: marks a SKU paid (or unpaid) in the store's place. */
    public static synchronized void setSubscribed(String sku, boolean paid) {
        if (paid) subscribed.add(sku); else subscribed.remove(sku);
    }

    public synchronized boolean isSubscribed(String sku) {
        return subscribed.contains(sku);
    }

    /** Answers on the main thread, as the store's purchase screen would when it closes. */
    public void launchBillingFlow(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean paid = isSubscribed(sku);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, paid);
            }
        });
    }
}
