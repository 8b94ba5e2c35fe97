// Stand-in for the Google Play in-app billing v2 helper classes ("Dungeons" sample style) the old
// screens use, package com.nornevik.inapppurchase: Transaction, the outcome of one purchase request.
package com.nornevik.inapppurchase;

public class Transaction {

    public enum PurchaseState {
        PURCHASED, CANCELED
    }

    public final String productId;
    public final PurchaseState purchaseState;

    Transaction(String productId, PurchaseState purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public boolean isPurchased() {
        return purchaseState == PurchaseState.PURCHASED;
    }
}
