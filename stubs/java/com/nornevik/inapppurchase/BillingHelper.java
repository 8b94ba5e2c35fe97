// Stand-in for the Google Play in-app billing v2 helper classes ("Dungeons" sample style) the old
// screens use, package com.nornevik.inapppurchase: BillingHelper. Billing is UNPAID here: it is not
// supported, and a purchase request ends CANCELED; the completed handler is told either way, after
// latestPurchase is set. Only a test's own call to setPaidForTests(true) makes billing supported and
// requests end PURCHASED.
package com.nornevik.inapppurchase;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

    /** The outcome of the last purchase request; null before the first. */
    public static Transaction latestPurchase;

    private static Handler completedHandler;
    private static boolean paidForTests;

    private BillingHelper() {
    }

    /** For tests only: true makes billing supported and purchases succeed; false is the default. */
    public static synchronized void setPaidForTests(boolean paid) {
        paidForTests = paid;
        if (!paid) {
            latestPurchase = null;
        }
    }

    public static synchronized void setCompletedHandler(Handler handler) {
        completedHandler = handler;
    }

    public static synchronized boolean isBillingSupported() {
        return paidForTests;
    }

    public static void requestPurchase(Context context, String productId) {
        Handler handler;
        synchronized (BillingHelper.class) {
            latestPurchase = new Transaction(productId, paidForTests
                    ? Transaction.PurchaseState.PURCHASED : Transaction.PurchaseState.CANCELED);
            handler = completedHandler;
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
