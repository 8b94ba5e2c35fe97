// Stand-in for the in-app billing v3 library (anjlab android-inapp-billing-v3, kept in package
// util): BillingProcessor. Google Play's billing service can't be had here, so the processor
// initialises but stays UNPAID: purchase() fails with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
// and nothing is ever owned (isPurchased false). No Play purchase flow is ever started, so
// handleActivityResult takes no result. Only a test's own call to setPaidForTests(true) makes
// purchases complete (and the products owned).
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    private static final String TAG = "BillingProcessor";

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_ERROR_LOST_CONTEXT = 103;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Set only by tests: purchases then complete without Google Play. */
    private static boolean paidForTests;
    /** The products bought (in test-paid mode) and not yet consumed, for the whole process. */
    private static final Set<String> OWNED = new LinkedHashSet<>();

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(() -> {
            if (!released) {
                handler.onBillingInitialized();
            }
        });
    }

    /**
     * For tests only: true makes purchase() complete at once and own the product; false (the
     * default) restores the unpaid stand-in and forgets every owned product.
     */
    public static synchronized void setPaidForTests(boolean paid) {
        paidForTests = paid;
        if (!paid) {
            OWNED.clear();
        }
    }

    public boolean purchase(Activity activity, String productId) {
        if (released || activity == null) {
            handler.onBillingError(BILLING_ERROR_LOST_CONTEXT, null);
            return false;
        }
        synchronized (BillingProcessor.class) {
            if (paidForTests) {
                OWNED.add(productId);
            } else {
                Log.d(TAG, "Google Play billing is not available: " + productId + " not bought");
            }
        }
        if (!isPurchased(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        // Here onProductPurchased runs before purchase returns; the library calls it only from
        // handleActivityResult, after the Play flow.
        handler.onProductPurchased(productId, new TransactionDetails());
        return true;
    }

    public boolean isPurchased(String productId) {
        synchronized (BillingProcessor.class) {
            return OWNED.contains(productId);
        }
    }

    /** Uses up an owned product so it can be bought again; false if it is not owned. */
    public boolean consumePurchase(String productId) {
        synchronized (BillingProcessor.class) {
            return !released && OWNED.remove(productId);
        }
    }

    public List<String> listOwnedProducts() {
        synchronized (BillingProcessor.class) {
            return new ArrayList<>(OWNED);
        }
    }

    /** No subscriptions are sold through this processor. */
    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    /** False: the stand-in never starts the Play purchase flow, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
